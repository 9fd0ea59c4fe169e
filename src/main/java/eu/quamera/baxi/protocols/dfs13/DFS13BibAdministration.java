package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13BibAdministration extends DFS13Message {

    /**
     * Creates a new <code>DFS13BibAdministration</code> instance.
     */
    public DFS13BibAdministration(GuiCommand gCmd) {
        super(Message.Type.DFS_13_FRAME);
        _GuiCmd = gCmd;
        _cmd = Cmd.BIB;
    }

    /**
     * Builds the frame: command byte, a space, operator id and two-byte admin code.
     * 
     * @return a <code>byte[]</code> value
     */
    @Override
    public byte[] getByteArray() {
        int index = 0;
        // 10 bytes is 1 command byte, 1 space, the operator id and 2 code bytes, which fills the
        // array exactly when OperID has 6 characters. A longer id overflows the array, and a
        // shorter one leaves trailing zero bytes.
        byte ByteArray[] = new byte[10];
        ByteArray[index++] = _cmd;
        ByteArray[index++] = ' ';
        System.arraycopy(Conversions.charArr2ByteArr(this._GuiCmd.OperID.toCharArray(), this._GuiCmd.OperID.length()),
                0, ByteArray, index, _GuiCmd.OperID.length());
        index += this._GuiCmd.OperID.length();
        // The admin code is written high byte first, and this frame has no trailing separator.
        ByteArray[index++] = (byte) (this._GuiCmd.getAdminCode() >> 8);
        ByteArray[index++] = (byte) (this._GuiCmd.getAdminCode() & 0x000000FF);
        return ByteArray;
    }
}
