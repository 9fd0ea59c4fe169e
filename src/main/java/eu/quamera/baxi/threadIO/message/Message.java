/*
 * Forms the common base for everything passed through a NetsMessageQueue. Each message has a
 * queue-level Type given at construction and a finer UsrMsgType that starts as UNKNOWN. Apart from
 * getName, isFormatOK and the type accessors, each accessor here throws
 * UnsupportedOperationException or NotImplementedException. Only subclasses that override one
 * supply its value, so a receiver must check the type before calling it. A plain Message with
 * Type.TIMEOUT is what NetsMessageQueueHandler.receive returns when nothing arrives in time.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.threadIO.NotImplementedException;

public class Message {

    /**
     * NetsMessageQueueHandler uses this for every trace line and to recognise DATA messages, so
     * subclasses override it; a bare Message such as a TIMEOUT reports this fixed text.
     */
    public String getName() {
        return "virtual Message";
    }

    public String getReceivedData() {
        throw new UnsupportedOperationException();
    }

    public String getPrintText() {
        throw new UnsupportedOperationException();
    }

    public String getDisplayText() {
        throw new UnsupportedOperationException();
    }

    public int getDisplayTextSourceID() {
        throw new UnsupportedOperationException();
    }

    public int getDisplayTextID() {
        throw new UnsupportedOperationException();
    }

    /**
     * Defaults to true, so only subclasses that validate their content can report a malformed
     * message.
     */
    public boolean isFormatOK() {
        return true;
    }

    /**
     * The getLM accessors below throw unless a subclass overrides them, so a caller must know
     * which subclass it holds before calling one.
     */
    public int getLMResult() {
        throw new UnsupportedOperationException();
    }

    public int getLMAckUpdate() {
        throw new UnsupportedOperationException();
    }

    public int getLMIssuer() {
        throw new UnsupportedOperationException();
    }

    public String getLMResultData() {
        throw new UnsupportedOperationException();
    }

    public String getLMTruncatedPan() {
        throw new UnsupportedOperationException();
    }

    public String getLMTimeStamp() {
        throw new UnsupportedOperationException();
    }

    public int getLMVerificationMethod() {
        throw new UnsupportedOperationException();
    }

    public String getLMSessionNumber() {
        throw new UnsupportedOperationException();
    }

    public String getLMStanAuth() {
        throw new UnsupportedOperationException();
    }

    public String getLMSequenceNumber() {
        throw new UnsupportedOperationException();
    }

    public int getLMTotalAmount() {
        throw new NotImplementedException();
    }

    public int getLMRejectionSource() {
        throw new NotImplementedException();
    }

    public String getLMRejectionReason() {
        throw new UnsupportedOperationException();
    }

    public int getLMTipAmount() {
        throw new NotImplementedException();
    }

    public int getLMSurchargeAmount() {
        throw new NotImplementedException();
    }

    public String getLM_TerminalID() {
        throw new NotImplementedException();
    }

    public String getLM_AcquirerMerchantID() {
        throw new NotImplementedException();
    }

    public String getLM_CardIssuerName() {
        throw new NotImplementedException();
    }

    public String getLM_ResponseCode() {
        throw new NotImplementedException();
    }

    public String getLM_TCC() {
        throw new NotImplementedException();
    }

    public String getLM_AID() {
        throw new NotImplementedException();
    }

    public String getLM_TVR() {
        throw new NotImplementedException();
    }

    public String getLM_TSI() {
        throw new NotImplementedException();
    }

    public String getLM_ATC() {
        throw new NotImplementedException();
    }

    public String getLM_AED() {
        throw new NotImplementedException();
    }

    public String getLM_IAC() {
        throw new NotImplementedException();
    }

    public String getLM_OrganisationNumber() {
        throw new NotImplementedException();
    }

    public String getLM_BankAgent() {
        throw new NotImplementedException();
    }

    public String getLM_EncryptedPAN() {
        throw new NotImplementedException();
    }

    public String getLM_AccountType() {
        throw new NotImplementedException();
    }

    public byte[] getTerminalDeviceData() {
        throw new NotImplementedException();
    }

    /**
     * Throws here; only a subclass that keeps tagged fields can answer it.
     */
    public String getTLDEntryAsString(byte[] tldTag) {
        throw new NotImplementedException();
    }

    public String getStdRspCodeString() {
        throw new NotImplementedException();
    }

    public String getLogText() {
        throw new NotImplementedException();
    }

    /**
     * Queue-level kind of message; receive in NetsMessageQueueHandler creates TIMEOUT, and
     * GuiCommand always passes GUI_COMMAND.
     */
    public enum Type {

        TIMEOUT,
        DATA,
        DFS_13_FRAME,
        GUI_COMMAND,
        GUI_COMMAND_RESP,
        CONTROL_COMMAND,
        LOG_COMMAND,
        LINK_LAYER_CONTROL,
        LINK_LAYER_ERROR;
    }

    /**
     * Finer classification set after construction through setUserMessageType; the backing field is
     * protected so subclasses can also assign it directly.
     */
    public enum UsrMsgType {

        UNKNOWN,
        PRINT_TEXT,
        DISPLAY_TEXT,
        LOCAL_MODE,
        SEND_DATA,
        SRR_TLD,
        SRR,
        STANDARD_RESPONSE,
        TERMINAL_READY,
        ERROR,
        LAST_FINANCIAL_RESULT,
        SOCKET_CLIENT_CONNECTED
    }
    private Type _msgType;

    protected UsrMsgType _usrMsgType = UsrMsgType.UNKNOWN;

    /**
     * There is no no-argument constructor, so every subclass must pass a Type to super, as
     * GuiCommand does.
     */
    public Message(Type type) {
        this._msgType = type;
    }

    public UsrMsgType getUserMessageType() {
        return _usrMsgType;
    }

    public void setUserMessageType(UsrMsgType value) {
        _usrMsgType = value;
    }

    public Type getMsgType() {
        return _msgType;
    }

    /**
     * Lets a message's Type change after creation, so getMsgType reports the latest assignment
     * rather than the constructor argument.
     */
    public void setMsgType(Type value) {
        _msgType = value;
    }
}
