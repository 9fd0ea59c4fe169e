/*
 * Holds a received status-request-response frame. Both accessors drop the first byte and treat the
 * rest as the TLD field. getTLDEntryAsString passes that field to TLDParser.getTLDTag and decodes
 * the entry it finds, while getTerminalDeviceData returns the field itself.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

class DFS13StatusRequestResponseTLD extends DFS13Message {

    public DFS13StatusRequestResponseTLD(byte[] inFrame,int inLength) {
        super(Message.Type.DFS_13_FRAME);
        _dataLength = inLength;
        _data = new byte[_dataLength];
        _usrMsgType = Message.UsrMsgType.SRR_TLD;
        _cmd = Cmd.STATUS_REQUEST_RESPONSE_TLD;
        System.arraycopy(inFrame, 0, _data, 0, _dataLength);
    }


    @Override
    public synchronized String getTLDEntryAsString(byte[] tldTag)
    {
        //skip first byte
        if(_dataLength < 1)
        {
            return null;
        }

        byte[] tldField = new byte[_dataLength-1];
        System.arraycopy(_data, 1, tldField, 0, _dataLength-1);

        byte[] entry = TLDParser.getTLDTag(tldTag, tldField);
        // A tag that TLDParser does not find gives null, the same as an empty frame.
        if(entry != null)
        {
            return new String(Conversions.byteArr2CharArr(entry, entry.length));
        }
        else
            return null;
    }

    @Override
    public byte[] getTerminalDeviceData()
    {
        // Here an empty frame gives an empty array rather than null.
        if(_dataLength < 1)
        {
            return new byte[0];
        }
        byte[] tldField = new byte[_dataLength-1];
        System.arraycopy(_data, 1, tldField, 0, _dataLength-1);
        return tldField;
    }

}
