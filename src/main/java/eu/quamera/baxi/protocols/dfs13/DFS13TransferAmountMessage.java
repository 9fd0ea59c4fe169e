/*
 * Builds an outgoing transfer-amount frame from a GuiCommand when getByteArray is called; nothing
 * is encoded in the constructor. The frame is the command byte, 20 '0' bytes, the OperID, '0', and
 * three type-byte plus 11-character amount groups. After that come the optional Data and up to
 * three separator-led fields. The size is computed first from the same conditions, so the sizing
 * and writing branches must stay in step.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13TransferAmountMessage extends DFS13Message
{

    public DFS13TransferAmountMessage(GuiCommand gCmd)
    {
        super(Message.Type.DFS_13_FRAME);
        _GuiCmd = gCmd;
        _cmd = Cmd.TRANSFER_AMOUNT;
    }

    @Override
    public byte[] getByteArray()
    {
        int index = 0;

        boolean ArticleDetailsSeparator = false;
        boolean PaymentConditionCodeSeparator = false;
        boolean AuthCodeSeparator = false;

        // The fixed part adds up to 58 bytes: 1 command, 20 zeros, '0', and three groups of 1 type
        // byte plus 11 amount characters. The remaining 4 of 62 assume a 4-character OperID.
        int size = 62;

        if(_GuiCmd.Data != null)
        {
            size += _GuiCmd.Data.length();
        }

        if(_GuiCmd.ArticleDetails != null && _GuiCmd.ArticleDetails.length() > 0)
        {
            ArticleDetailsSeparator = true;
            size += _GuiCmd.ArticleDetails.length();
        }

        // A later optional field also switches on every earlier separator, so field positions stay
        // fixed. With only a 6-character AuthCode, the frame ends in three separators and then the
        // code, adding 9 bytes.
        if(_GuiCmd.PaymentConditionCode != null && _GuiCmd.PaymentConditionCode.length() > 0)
        {
            ArticleDetailsSeparator = true;
            PaymentConditionCodeSeparator = true;
            // The payment condition code always takes 3 bytes, whatever its length.
            size += 3;
        }

        if(_GuiCmd.AuthCode != null && _GuiCmd.AuthCode.length() > 0)
        {
            ArticleDetailsSeparator = true;
            PaymentConditionCodeSeparator = true;
            AuthCodeSeparator = true;
            size += _GuiCmd.AuthCode.length();
        }

        if(ArticleDetailsSeparator)
        {
            size++;
        }

        if(PaymentConditionCodeSeparator)
        {
            size++;
        }

        if(AuthCodeSeparator)
        {
            size++;
        }

        byte[] ByteArray = new byte[size];


        ByteArray[index++] = _cmd; //Q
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


        // Written at index 21, straight after the command byte and 20 zeros.
        System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.OperID.toCharArray(), _GuiCmd.OperID.length()), 0, ByteArray, index, _GuiCmd.OperID.length());
        index += _GuiCmd.OperID.length();

        ByteArray[index++] = '0';

        ByteArray[index++] = (byte)_GuiCmd.Type1;

        String s = getAmountString(_GuiCmd.Amount1);

        System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, ByteArray, index, s.length());
        index += s.length();

        ByteArray[index++] = (byte)_GuiCmd.Type2;

        // The second amount is written only when Type1 is 51; otherwise 11 spaces keep the field
        // width.
        if(_GuiCmd.Type1 == 51)
        {
            s = getAmountString(_GuiCmd.Amount2);
        }
        else
        {
            s = "           ";
        }

        System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, ByteArray, index, s.length());
        index += s.length();

        ByteArray[index++] = (byte)_GuiCmd.Type3;

        // The third amount depends on its own type byte; '0' leaves 11 spaces instead.
        if(_GuiCmd.Type3 != '0')
        {
            s = getAmountString(_GuiCmd.Amount3);
        }
        else
        {
            s = "           ";
        }


        System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, ByteArray, index, s.length());
        index += s.length();

        if(_GuiCmd.Data != null && _GuiCmd.Data.length() > 0)
        {
            System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.Data.toCharArray(), _GuiCmd.Data.length()), 0, ByteArray, index, _GuiCmd.Data.length());
            index += _GuiCmd.Data.length();
        }

        if(ArticleDetailsSeparator)
        {
            // Byte 28 marks where each optional field begins.
            ByteArray[index++] = 28;
        }

        if(_GuiCmd.ArticleDetails != null && _GuiCmd.ArticleDetails.length() > 0)
        {
            System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.ArticleDetails.toCharArray(), _GuiCmd.ArticleDetails.length()), 0, ByteArray, index, _GuiCmd.ArticleDetails.length());
            index += _GuiCmd.ArticleDetails.length();
        }

        if(PaymentConditionCodeSeparator)
        {
            ByteArray[index++] = 28;
        }

        if(_GuiCmd.PaymentConditionCode != null && _GuiCmd.PaymentConditionCode.length() > 0)
        {
            // payment condition code is padded with blanks to 3 characters
            char[] paddedPCC = new char[]{' ',' ',' '};
            // Left-aligned and blank-padded. "5" becomes "5  ", and a code longer than 3
            // characters would overrun the 3-slot array.
            for(int i=0; i<_GuiCmd.PaymentConditionCode.length(); i++)
            {
                paddedPCC[i] = _GuiCmd.PaymentConditionCode.charAt(i);
            }
            System.arraycopy(Conversions.charArr2ByteArr(paddedPCC, paddedPCC.length), 0, ByteArray, index, paddedPCC.length);
            index += paddedPCC.length;
        }

        if(AuthCodeSeparator)
        {
            ByteArray[index++] = 28;
        }

        if(_GuiCmd.AuthCode != null && _GuiCmd.AuthCode.length() > 0)
        {
            System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.AuthCode.toCharArray(), _GuiCmd.AuthCode.length()), 0, ByteArray, index, _GuiCmd.AuthCode.length());
            index += _GuiCmd.AuthCode.length();
        }

        return ByteArray;
    }

    /**
     * Left-pads with zeros to 11 characters: 1250 becomes "00000001250". A value with more than 11
     * characters would make the padding length negative.
     */
    private String getAmountString(int amount)
    {
        String s = "" + amount;
        int len = 11-s.length();
        char[] c = new char[len];
        for(int i=0; i<len; i++)
        {
            c[i] = '0';
        }
        s = new String(c);
        s += amount;
        return s;
    }

}
