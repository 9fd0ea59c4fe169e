/*
 * Builds the outgoing DFS13 transfer-card-data frame from a GuiCommand, laid out as command byte,
 * revision byte, track type byte, then the track data characters as bytes.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13TransferCardDataMessage extends DFS13Message {

    public DFS13TransferCardDataMessage(GuiCommand gCmd) {
        super(Message.Type.DFS_13_FRAME);
        _GuiCmd = gCmd;
        _cmd = Cmd.TRANSFER_CARD_DATA;
    }

    @Override
    public byte[] getByteArray() {
        // Three header bytes come before the track data, so track data "AB" gives a 5-byte frame.
        byte[] ByteArray = new byte[_GuiCmd.TrackData.length() + 3];
        
        int index = 0;
        ByteArray[index++] = _cmd;
        
        ByteArray[index++] = 0x30; //Revision '0'
        
        ByteArray[index++] = _GuiCmd.TrackType;
        
        System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.TrackData.toCharArray(),_GuiCmd.TrackData.length()), 0, ByteArray, index, _GuiCmd.TrackData.length());
        index += _GuiCmd.TrackData.length();
        
        return ByteArray;
    }
    
}
