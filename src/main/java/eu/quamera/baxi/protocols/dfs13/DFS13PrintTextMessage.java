/*
 * Wraps a print-text frame. One constructor copies a received frame as-is. The other builds an
 * outgoing frame from the command byte, two spaces, '*' and the text. getPrintText reverses that
 * by passing the buffer through convertFromISOR646, decoding it to characters and dropping the
 * four header bytes.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13PrintTextMessage extends DFS13Message {


    private static final int PRINT_HEADER_LENGTH = 4; // B, SP, SP, *

    public DFS13PrintTextMessage(byte[] inFrame,int inLength) {
        super(Message.Type.DFS_13_FRAME);
        _dataLength = inLength;
        _data = new byte[_dataLength];
        _usrMsgType = Message.UsrMsgType.PRINT_TEXT;
        _cmd = Cmd.PRINT_TEXT;
        System.arraycopy(inFrame, 0, _data, 0, _dataLength);
    }


    public DFS13PrintTextMessage(String theText) {
        super(Message.Type.DFS_13_FRAME);
        //format: B, SP, SP, *, <printdata>
        _dataLength = PRINT_HEADER_LENGTH + theText.length();
        _data = new byte[_dataLength];
        _data[0]=Cmd.PRINT_TEXT;
        _data[1]=32; //SP
        _data[2]=32; //SP
        _data[3]=42; //*

        // The text bytes start right after the header at offset 4, so for "Hi" the buffer is 6
        // bytes with 'H' at 4 and 'i' at 5.
        System.arraycopy(Conversions.charArr2ByteArr(theText.toCharArray(), theText.length()), 0, _data, 4, theText.length());
        _usrMsgType = UsrMsgType.PRINT_TEXT;
        _cmd = Cmd.PRINT_TEXT;
    }


    @Override
    public String getPrintText()
    {
        convertFromISOR646(_data, _dataLength );

        String s = new String(Conversions.byteArr2CharArr(_data, _dataLength));
        // Assumes the buffer holds at least the four header bytes; what is left is the print data
        // alone.
        s = s.substring(PRINT_HEADER_LENGTH);
        return s;

    }

}
