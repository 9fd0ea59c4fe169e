/*
 * Holds a send-data frame whose payload starts with a two-character code, which setSendDataCode
 * maps through SendDataCode when the message is built from GUI data or a received frame.
 * getByteArray prefixes the payload with the SEND_DATA command byte. The static helpers and
 * createDataFromITUToHostSendBuffer bridge two formats. A host buffer with two leading bytes
 * becomes a reader frame behind the ten-byte hostToITUFrameHeader. A reader frame with the
 * DATA_FROM_ITU_TO_HOST code becomes a host buffer with a two-byte big-endian length.
 * createErrorCommandFromECRToITUFrame builds error frames that start with the '1','5' code.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13SendDataMessage extends DFS13Message {

    /**
     * Filled from the first two payload bytes by setSendDataCode, or taken as given by the
     * package-private constructor.
     */
    private SendDataCode _code;

    private static final int HEADER_SIZE = 1;   // command byte
    /**
     * getDataFieldInSendDataBuffer skips this many leading payload bytes, which include the two
     * code characters.
     */
    private static final int SEND_DATA_FIXED_FIELD_SIZE = 10;    // fixed prefix before the data field

    // Each value is the two ASCII characters of the code as a big-endian int
    public enum SendDataCode
    {
        /**
         * Returned for any unmapped two-character pair and for payloads shorter than two bytes.
         */
        UNDEFINED(0),
        REPORTS_DATA_HEADER(12337),                 // '01'
        REC_DATA_AMOUNTS(12338),                    // '02'
        TURNOVER_DATA_AMOUNTS(12339),               // '03'
        X_REPORT_DATA_AMOUNTS(12340),               // '04'
        Z_REPORT_DATA_AMOUNTS(12341),               // '05'
        NOT_USED(12342),                            // '06'
        INFO_FIELD(12343),                          // '07'
        REQ_ENCR_CARD_NUM(12344),                   // '08'
        ENCR_CARD_NUM(12345),                       // '09'
        REQ_ENCR_CARD_NUM_AND_ISSUER_ID(12346),     // '0:'
        ENCR_CARD_NUM_AND_ISSUER_ID(12347),         // '0;'
        DATA_FROM_ITU_TO_HOST(12592),   // '31' + '30'
        DATA_FROM_HOST_TO_ITU(12593),   // '31' + '31'
        DATA_PARAMS_FROM_ITU_TO_ECR(12594),      // '31' + '32'
        DATA_PARAMS_FROM_ECR_TO_ITU(12595),      // '31' + '33'
        HOST_DISCONNECT(12596),          // '31' + '34'
        ERROR_CMD_FROM_ECR_TO_ITU(12597),          // '31' + '35'
        B2B_FROM_ECR_TO_HOST_VIA_ITU(12598),    // '31' + '36'
        B2B_FROM_HOST_TO_ECR(12599),            // '31' + '37'
        TOPUP_DATA_FROM_ITU_TO_ECR(12600),
        TLD_REQUEST_FROM_ECR_TO_ITU(12601),
        TLD_RESPONSE_FROM_ITU_TO_ECR(12602),
        TLD_TERM_STAT_FROM_ITU_TO_ECR(12603),

        /**
         * 12605 is '1' * 256 + '=', that is 49 * 256 + 61. No constant has 12604, so a payload
         * starting "1<" maps to UNDEFINED.
         */
        TERMINAL_READY(12605)
        ;

        private int code;
        SendDataCode(int value)
        {
            this.code = value;
        }
        public int getValue()
        {
            return code;
        }

        /**
         * Each case returns exactly the constant's name. A null argument makes the enum switch
         * throw NullPointerException rather than fall to the default.
         */
        public static String toString(SendDataCode en)
        {
            String result = "UNDEFINED";
            switch(en)
            {
                case UNDEFINED:
                    result = "UNDEFINED";
                    break;
                case REPORTS_DATA_HEADER:
                    result = "REPORTS_DATA_HEADER";
                    break;
                case REC_DATA_AMOUNTS:
                    result = "REC_DATA_AMOUNTS";
                    break;
                case TURNOVER_DATA_AMOUNTS:
                    result = "TURNOVER_DATA_AMOUNTS";
                    break;
                case X_REPORT_DATA_AMOUNTS:
                    result = "X_REPORT_DATA_AMOUNTS";
                    break;
                case Z_REPORT_DATA_AMOUNTS:
                    result = "Z_REPORT_DATA_AMOUNTS";
                    break;
                case NOT_USED:
                    result = "NOT_USED";
                    break;
                case INFO_FIELD:
                    result = "INFO_FIELD";
                    break;
                case REQ_ENCR_CARD_NUM:
                    result = "REQ_ENCR_CARD_NUM";
                    break;
                case ENCR_CARD_NUM:
                    result = "ENCR_CARD_NUM";
                    break;
                case REQ_ENCR_CARD_NUM_AND_ISSUER_ID:
                    result = "REQ_ENCR_CARD_NUM_AND_ISSUER_ID";
                    break;
                case ENCR_CARD_NUM_AND_ISSUER_ID:
                    result = "ENCR_CARD_NUM_AND_ISSUER_ID";
                    break;
                case DATA_FROM_ITU_TO_HOST:
                    result = "DATA_FROM_ITU_TO_HOST";
                    break;
                case DATA_FROM_HOST_TO_ITU:
                    result = "DATA_FROM_HOST_TO_ITU";
                    break;
                case DATA_PARAMS_FROM_ITU_TO_ECR:
                    result = "DATA_PARAMS_FROM_ITU_TO_ECR";
                    break;
                case DATA_PARAMS_FROM_ECR_TO_ITU:
                    result = "DATA_PARAMS_FROM_ECR_TO_ITU";
                    break;
                case HOST_DISCONNECT:
                    result = "HOST_DISCONNECT";
                    break;
                case ERROR_CMD_FROM_ECR_TO_ITU:
                    result = "ERROR_CMD_FROM_ECR_TO_ITU";
                    break;
                case B2B_FROM_ECR_TO_HOST_VIA_ITU:
                    result = "B2B_FROM_ECR_TO_HOST_VIA_ITU";
                    break;
                case B2B_FROM_HOST_TO_ECR:
                    result = "B2B_FROM_HOST_TO_ECR";
                    break;
                case TOPUP_DATA_FROM_ITU_TO_ECR:
                    result = "TOPUP_DATA_FROM_ITU_TO_ECR";
                    break;
                case TLD_REQUEST_FROM_ECR_TO_ITU:
                    result = "TLD_REQUEST_FROM_ECR_TO_ITU";
                    break;
                case TLD_RESPONSE_FROM_ITU_TO_ECR:
                    result = "TLD_RESPONSE_FROM_ITU_TO_ECR";
                    break;
                case TLD_TERM_STAT_FROM_ITU_TO_ECR:
                    result = "TLD_TERM_STAT_FROM_ITU_TO_ECR";
                    break;
                case TERMINAL_READY:
                    result = "TERMINAL_READY";
                    break;
                default:
                    result = "UNKNOWN";
                    break;
            }
            return result;
        }

        /**
         * The first character is the high byte. For example, "05" is 48 * 256 + 53 = 12341, which
         * gives Z_REPORT_DATA_AMOUNTS. Every case label equals its constant's getValue, so passing
         * c.getValue() returns c for every constant. Any other value gives UNDEFINED.
         */
        public static SendDataCode getSendDataCodeEnumValue(int inVal)
        {

            switch(inVal)
            {
                case '0' * 256 + '1': return REPORTS_DATA_HEADER;
                case '0' * 256 + '2': return REC_DATA_AMOUNTS;
                case '0' * 256 + '3': return TURNOVER_DATA_AMOUNTS;
                case '0' * 256 + '4': return X_REPORT_DATA_AMOUNTS;
                case '0' * 256 + '5': return Z_REPORT_DATA_AMOUNTS;
                case '0' * 256 + '6': return NOT_USED;
                case '0' * 256 + '7': return INFO_FIELD;
                case '0' * 256 + '8': return REQ_ENCR_CARD_NUM;
                case '0' * 256 + '9': return ENCR_CARD_NUM;
                case '0' * 256 + ':': return REQ_ENCR_CARD_NUM_AND_ISSUER_ID;
                case '0' * 256 + ';': return ENCR_CARD_NUM_AND_ISSUER_ID;
                case '1' * 256 + '0': return DATA_FROM_ITU_TO_HOST;
                case '1' * 256 + '1': return DATA_FROM_HOST_TO_ITU;
                case '1' * 256 + '2': return DATA_PARAMS_FROM_ITU_TO_ECR;
                case '1' * 256 + '3': return DATA_PARAMS_FROM_ECR_TO_ITU;
                case '1' * 256 + '4': return HOST_DISCONNECT;
                case '1' * 256 + '5': return ERROR_CMD_FROM_ECR_TO_ITU;
                case '1' * 256 + '6': return B2B_FROM_ECR_TO_HOST_VIA_ITU;
                case '1' * 256 + '7': return B2B_FROM_HOST_TO_ECR;
                case '1' * 256 + '8': return TOPUP_DATA_FROM_ITU_TO_ECR;
                case '1' * 256 + '9': return TLD_REQUEST_FROM_ECR_TO_ITU;
                case '1' * 256 + ':': return TLD_RESPONSE_FROM_ITU_TO_ECR;
                case '1' * 256 + ';': return TLD_TERM_STAT_FROM_ITU_TO_ECR;
                case '1' * 256 + '=': return TERMINAL_READY;
                default: return UNDEFINED;
            }
        }

    }


    /**
     * Constructor building the message from the data of a GUI command.
     * @param gCmd
     */
    public DFS13SendDataMessage(GuiCommand gCmd) {
        super(Message.Type.DFS_13_FRAME);
        _GuiCmd = gCmd;
        // The GUI data string becomes the whole payload, so its first two characters decide the
        // code.
        _data = Conversions.charArr2ByteArr(_GuiCmd.Data.toCharArray(), _GuiCmd.Data.length());
        _dataLength = _data.length;
        _usrMsgType = Message.UsrMsgType.SEND_DATA;
        // Must run after _data is set, because it reads the first two payload bytes.
        setSendDataCode();
        _cmd = Cmd.SEND_DATA;
    }

    /**
     * Constructor for a received frame
     * @param inFrame
     * @param inLength
     */
    public DFS13SendDataMessage(byte[] inFrame,int inLength) {
        super(Message.Type.DFS_13_FRAME);
        _dataLength = inLength;
        _data = new byte[_dataLength];
        _cmd = Cmd.SEND_DATA;
        System.arraycopy(inFrame, 0, _data, 0, _dataLength);
        // Called only after the copy, so the code reflects the received bytes.
        setSendDataCode();
        _usrMsgType = Message.UsrMsgType.SEND_DATA;
        _GuiCmd = null;
    }

    /**
     * Constructor with an explicitly given SendData code
     * @param code
     * @param inFrame
     * @param inLength
     */
    DFS13SendDataMessage(SendDataCode code, byte[] inFrame,int inLength) {

        super(Message.Type.DFS_13_FRAME);
        // setSendDataCode is not called here, so the stored code need not match the first two
        // payload bytes.
        _code = code;
        _dataLength = inLength;
        _data = new byte[_dataLength];
        _cmd = Cmd.SEND_DATA;
        _usrMsgType = Message.UsrMsgType.SEND_DATA;
        System.arraycopy(inFrame, 0, _data, 0, _dataLength);
        _GuiCmd = null;
    }

    private void setSendDataCode()
    {
        if(_data == null || _data.length < 2)
        {
            _code = SendDataCode.UNDEFINED;
            return;
        }
        // Masking with 0xFF stops a byte at or above 0x80 from sign-extending into the combined
        // value.
        int t=(_data[0] & 0xFF)<< 8;
        t += _data[1] & 0xFF;
        _code = SendDataCode.getSendDataCodeEnumValue(t);
    }

    /**
     *
     * @return data field with the fixed prefix removed, or null if there is none
     */
    public byte[] getDataFieldInSendDataBuffer()
    {
        byte buf[]=null;
        // Returns null when the payload is ten bytes or fewer. A 14-byte payload gives a 4-byte
        // array copied from offset 10.
        if( _dataLength > SEND_DATA_FIXED_FIELD_SIZE )
        {
            int length = _dataLength - SEND_DATA_FIXED_FIELD_SIZE;
            buf = new byte[length];
            System.arraycopy(_data, SEND_DATA_FIXED_FIELD_SIZE, buf, 0, length);
        }
        return buf;
    }

    @Override
    public String getReceivedData()
    {
        // Decodes the whole payload, including the code and the fixed prefix.
        return new String(Conversions.byteArr2CharArr(_data, _dataLength));
    }


    @Override
    public byte[] getByteArray()
    {
        int i=0;
        // The stored payload starts with the code, not the command byte, so the output is one byte
        // longer than _dataLength, with SEND_DATA at index 0.
        byte[] ByteArray = new byte[HEADER_SIZE + _dataLength];
        ByteArray[i++] = Cmd.SEND_DATA;
        System.arraycopy(_data, 0, ByteArray, i, _dataLength);
        i += _dataLength;
        return ByteArray;
    }

    /**
     * @return the _code
     */
    public SendDataCode getSendDataCode() {
        return _code;
    }


    /**
     * Begins with '1','1', the DATA_FROM_HOST_TO_ITU code, so frames built from it decode to that
     * code.
     */
    static byte[] hostToITUFrameHeader = {'1','1','2','0','0','0','0','0','0','0'}; // received from Host => send to Reader
    /**
     * Begins with '1','5', the ERROR_CMD_FROM_ECR_TO_ITU code. The third byte is overwritten per
     * error in createErrorCommandFromECRToITUFrame.
     */
    static byte[] errorCommandFromECRToITUFrameHeader = {'1','5','2','0','0','0','0','0','0','0'};

    /**
     * Builds an error command frame: the fixed header, one separator byte and the
     * error message text.
     * @param ctrlCmd
     * @returns byte[] frame for the reader
     */
    public static byte[] createErrorCommandFromECRToITUFrame(ControlCommand.EnCommand ctrlCmd)
    {
        byte sendDataErrCmd;
        String errMessage;
        // Each control command chooses one error digit and one message. Any command not listed
        // falls back to digit '2' with its own message text.
        switch(ctrlCmd)
        {
            case HOST_SEND_FAIL:
                sendDataErrCmd = '2';
                errMessage = "Sending feilet";
                break;
            case HOST_NO_RESPONSE:
                sendDataErrCmd = '1';
                errMessage = "Mottak tidsavbrudd";
                break;
            case HOST_CONNECT_FAILED:
                sendDataErrCmd = '0';
                errMessage = "Oppkobling feilet";
                break;
            default:
                sendDataErrCmd = '2';
                errMessage = "Sending feilet 2";
                break;
        }
        // Header plus one separator plus the text. For HOST_NO_RESPONSE the 18-character message
        // gives 10 + 1 + 18 = 29 bytes. The separator at index 10 is never written, so it stays 0.
        byte[] frame = new byte[errorCommandFromECRToITUFrameHeader.length + 1 + errMessage.length()];
        System.arraycopy(errorCommandFromECRToITUFrameHeader, 0, frame, 0, errorCommandFromECRToITUFrameHeader.length);
        // Only the third header byte varies; the copied header's '2' is replaced.
        frame[2] = sendDataErrCmd; // 0=connected failed, 1=no response from host, 2=send failed to host
        //copy in fault message string
        char[] charMessage = errMessage.toCharArray();
        System.arraycopy(Conversions.charArr2ByteArr(charMessage, errMessage.length()), 0, frame, errorCommandFromECRToITUFrameHeader.length+1, errMessage.length());
        return frame;
    }

    public static byte[] createFromHostToITUSendDataFrame(byte[] receivedFromHostBuffer, int receivedFromHostLength)
    {
        // Drops the first two bytes of the host buffer and puts the header in front. A 52-byte
        // host buffer gives 50 + 10 = 60 bytes. receivedFromHostLength must be at least 2 and no
        // larger than the buffer.
        int sendDataFrameLength = receivedFromHostLength - 2 + hostToITUFrameHeader.length;
        byte[] buf = new byte[sendDataFrameLength];
        System.arraycopy(hostToITUFrameHeader, 0, buf, 0, hostToITUFrameHeader.length);
        System.arraycopy(receivedFromHostBuffer, 2, buf, hostToITUFrameHeader.length, receivedFromHostLength - 2);
        return buf;
    }
    
    /*
     *  Creates the host buffer from the frame received from the reader:
     *  two length bytes followed by the frame data after its 15-byte prefix.
     *  Returns null unless the code is DATA_FROM_ITU_TO_HOST and the frame holds the prefix.
     */
    public byte[] createDataFromITUToHostSendBuffer()
    {
        byte[] hostData = null;
        if(this.getSendDataCode() != SendDataCode.DATA_FROM_ITU_TO_HOST)
        {
            return null;
        }
        // Both checks return null before any allocation, so callers must handle null for
        // wrong-code or short frames.
        if(this.getData() == null || this.getData().length < 15)
        {
            return null;
        }
        // Uses the length of getData() rather than _dataLength. A 40-byte frame gives 25 data
        // bytes and a 27-byte buffer starting 0x00, 0x19.
        int hostDataLength = this.getData().length - 15; // data after the 15-byte prefix
        hostData = new byte[2 + hostDataLength]; //Host protocol
        // High byte first. Lengths above 65535 would lose bits here, because only two bytes are
        // written.
        hostData[0] = (byte)(hostDataLength >> 8);
        hostData[1] = (byte)(hostDataLength & 0xff);
        System.arraycopy(this.getData(), 15, hostData, 2, hostDataLength);
        return hostData;
    }
   
}
