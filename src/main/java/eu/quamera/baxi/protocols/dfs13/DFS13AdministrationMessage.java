/*
 * Serialises an administration request as a DFS13 frame: the constructor stores the GuiCommand and
 * sets the command byte, and getByteArray later reads that command's operator id and admin code
 * into a fixed 28-byte buffer.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13AdministrationMessage extends DFS13Message {

    /**
     * Creates a new <code>DFS13AdministrationMessage</code> instance.
     */
    public DFS13AdministrationMessage(GuiCommand gCmd) {
        super(Message.Type.DFS_13_FRAME);
        _GuiCmd = gCmd;
        _cmd = Cmd.ADMINISTRATION;
    }

    /**
     * Builds the frame: command byte, twenty '0' bytes, operator id,
     * two-byte admin code and a trailing 0x1C separator.
     * 
     * @return a <code>byte[]</code> value
     */
    @Override
    public byte[] getByteArray() {
        // 28 bytes hold the command byte, 20 filler bytes, 4 operator id bytes, 2 code bytes and
        // the separator; a shorter id leaves trailing zero bytes, a longer one throws
        // ArrayIndexOutOfBoundsException.
        byte ByteArray[] = new byte[28];
        int index = 0;
        ByteArray[index++] = _cmd;
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        ByteArray[index++] = '0';
        System.arraycopy(Conversions.charArr2ByteArr(this._GuiCmd.OperID.toCharArray(), this._GuiCmd.OperID.length()),
                0, ByteArray, index, _GuiCmd.OperID.length());
        index += this._GuiCmd.OperID.length();
        // High byte first: admin code 0x0102 yields 0x01 then 0x02; bits above sixteen are
        // dropped.
        ByteArray[index++] = (byte) (this._GuiCmd.getAdminCode() >> 8);
        ByteArray[index++] = (byte) (this._GuiCmd.getAdminCode() & 0x000000FF);
        ByteArray[index++] = 0x1C;
        return ByteArray;
    }
}
