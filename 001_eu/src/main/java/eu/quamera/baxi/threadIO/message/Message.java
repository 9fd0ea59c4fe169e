/*
 * Base message passed between threads, holding only a Type for the kind of message and a
 * UsrMsgType that starts as UNKNOWN. Every payload getter here throws by default: the received
 * data, print and display text, last financial result fields, device data, TLD entries, log and
 * barcode text. So a caller must know the concrete class before reading a payload. The getters
 * that return values here are getName, isFormatOK, getUserMessageType and getMsgType.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.threadIO.NotImplementedException;

public class Message
{
    /**
     * Kind chosen at construction. setMsgType can replace it later, so it is not fixed for the
     * life of the object.
     */
    public enum Type
    {
        TIMEOUT, DATA, DFS_13_FRAME, GUI_COMMAND, GUI_COMMAND_RESP, CONTROL_COMMAND, LOG_COMMAND, LINK_LAYER_CONTROL, LINK_LAYER_ERROR, CLOSE
    }

    /**
     * Kept separately from Type; nothing in this class ties a UsrMsgType value to a particular
     * Type.
     */
    public enum UsrMsgType       // To identify specific messages from GUI
    {
        UNKNOWN, PRINT_TEXT, DISPLAY_TEXT, LOCAL_MODE, SEND_DATA, SRR_TLD, SRR, STANDARD_RESPONSE, TERMINAL_READY, ERROR, LAST_FINANCIAL_RESULT, SOCKET_CLIENT_CONNECTED, SOCKET_CLIENT_DISCONNECTED, BARCODE_READER_TEXT, CLOSE
    }

    private Type _msgType;
    /**
     * Protected, so a subclass can assign it directly. Every new message begins as UNKNOWN until
     * setUserMessageType or a subclass changes it.
     */
    protected UsrMsgType _usrMsgType = UsrMsgType.UNKNOWN;

    public Message(Type msgType)
    {
        _msgType = msgType;
    }

    public String getName()
    {
        // Placeholder name returned when a class supplies no name of its own.
        return "virtual Message";
    }

    // Getters for messages to terminal
    public String getReceivedData()
    {
        throw new UnsupportedOperationException();
    }

    public String getPrintText()
    {
        throw new UnsupportedOperationException();
    }

    public String getDisplayText()
    {
        throw new UnsupportedOperationException();
    }

    public int getDisplayTextSourceID()
    {
        throw new UnsupportedOperationException();
    }

    public int getDisplayTextID()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Defaults to true, so a message with no format check of its own counts as well-formed.
     */
    public boolean isFormatOK()
    {
        return true;
    }

    // Getters for last financial result
    public int getLMResult()
    {
        throw new UnsupportedOperationException();
    }

    public int getLMAckUpdate()
    {
        throw new UnsupportedOperationException();
    }

    public int getLMIssuer()
    {
        throw new UnsupportedOperationException();
    }

    public String getLMResultData()
    {
        throw new UnsupportedOperationException();
    }

    public String getLMTruncatedPan()
    {
        throw new UnsupportedOperationException();
    }

    public String getLMTimeStamp()
    {
        throw new UnsupportedOperationException();
    }

    public int getLMVerificationMethod()
    {
        throw new UnsupportedOperationException();
    }

    public String getLMSessionNumber()
    {
        throw new UnsupportedOperationException();
    }

    public String getLMStanAuth()
    {
        throw new UnsupportedOperationException();
    }

    public String getLMSequenceNumber()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * From here on most getters throw NotImplementedException instead; getLMRejectionReason goes
     * back to UnsupportedOperationException. A caller handling these failures therefore has to
     * deal with both exception types.
     */
    public int getLMTotalAmount()
    {
        throw new NotImplementedException();
    }

    public int getLMRejectionSource()
    {
        throw new NotImplementedException();
    }

    public String getLMRejectionReason()
    {
        throw new UnsupportedOperationException();
    }

    public int getLMTipAmount()
    {
        throw new NotImplementedException();
    }

    public int getLMSurchargeAmount()
    {
        throw new NotImplementedException();
    }

    public String getLM_TerminalID()
    {
        throw new NotImplementedException();
    }

    public String getLM_AcquirerMerchantID()
    {
        throw new NotImplementedException();
    }

    public String getLM_CardIssuerName()
    {
        throw new NotImplementedException();
    }

    public String getLM_ResponseCode()
    {
        throw new NotImplementedException();
    }

    public String getLM_TCC()
    {
        throw new NotImplementedException();
    }

    public String getLM_AID()
    {
        throw new NotImplementedException();
    }

    public String getLM_TVR()
    {
        throw new NotImplementedException();
    }

    public String getLM_TSI()
    {
        throw new NotImplementedException();
    }

    public String getLM_ATC()
    {
        throw new NotImplementedException();
    }

    public String getLM_AED()
    {
        throw new NotImplementedException();
    }

    public String getLM_IAC()
    {
        throw new NotImplementedException();
    }

    public String getLM_OrganisationNumber()
    {
        throw new NotImplementedException();
    }

    public String getLM_BankAgent()
    {
        throw new NotImplementedException();
    }

    public String getLM_EncryptedPAN()
    {
        throw new NotImplementedException();
    }

    public String getLM_AccountType()
    {
        throw new NotImplementedException();
    }

    public String getLM_OptionalData()
    {
        throw new NotImplementedException();
    }

    public byte[] getTerminalDeviceData()
    {
        throw new NotImplementedException();
    }

    /**
     * Takes a raw tag as a byte array, but the base class throws without looking at it.
     */
    public String getTLDEntryAsString(byte[] tldTag)
    {
        throw new NotImplementedException();
    }

    public String getStdRspCodeString()
    {
        throw new NotImplementedException();
    }

    /**
     * Null only if setUserMessageType was given null, since the field starts as UNKNOWN.
     */
    public UsrMsgType getUserMessageType()
    {
        return _usrMsgType;
    }

    public void setUserMessageType(UsrMsgType usrMsg)
    {
        _usrMsgType = usrMsg;
    }

    public String getLogText()
    {
        throw new NotImplementedException();
    }

    public String getBarcodeReaderText()
    {
        throw new NotImplementedException();
    }

    /**
     * Returns whatever the constructor or the latest setMsgType stored.
     */
    public Type getMsgType()
    {
        return _msgType;
    }

    public void setMsgType(Type msgType)
    {
        _msgType = msgType;
    }
}
