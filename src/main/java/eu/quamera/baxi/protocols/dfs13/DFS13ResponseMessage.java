/*
 * Models the four-byte standard response. An outgoing response is built from a boolean, and
 * getByteArray serializes it as "[00]" for OK or "[03]" otherwise. A received response keeps its
 * frame bytes so that getStdRspCodeString can read the two code characters.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13ResponseMessage extends DFS13Message {

    private boolean bRespOk;
    @Override
    public byte[] getByteArray()
    {
        int index = 0;
        byte[] ByteArray = new byte[4];

        ByteArray[index++] = '[';

        ByteArray[index++] = '0';

        // bRespOk is set only by the boolean constructor, so a message built from a received frame
        // keeps the default false and would serialize as "[03]".
        if(bRespOk) {
            ByteArray[index++] = '0';
        }
        else {
            ByteArray[index++] = '3';
        }
        ByteArray[index++] = ']';
        return ByteArray;
    }


    public DFS13ResponseMessage(byte[] inFrame,int inLength) {
        super(Message.Type.DFS_13_FRAME);
        _dataLength = inLength;
        _data = new byte[_dataLength];
        _usrMsgType = Message.UsrMsgType.STANDARD_RESPONSE;
        _cmd = Cmd.STANDARD_RESP;
        System.arraycopy(inFrame, 0, _data, 0, _dataLength);
    }


    public DFS13ResponseMessage(boolean bOk) {
        super(Message.Type.DFS_13_FRAME);
        _usrMsgType = UsrMsgType.STANDARD_RESPONSE;
        _cmd = Cmd.STANDARD_RESP;
        bRespOk = bOk;
    }


    @Override
    public String getStdRspCodeString()
    {
        byte[] respCodeByteField = new byte[2]; // [00] is OK, [03] is system error

        // Only a four-byte frame yields a code: "[03]" gives "03", and any other length returns
        // null.
        if(_data.length == 4)
        {
            System.arraycopy(_data, 1, respCodeByteField, 0, 2);
            return new String(Conversions.byteArr2CharArr(respCodeByteField, 2));
        }
        else
        {
            return null;
        }
    }


}
