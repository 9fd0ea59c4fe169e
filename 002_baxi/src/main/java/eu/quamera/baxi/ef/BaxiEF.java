/*
 * BaxiEF wraps the BaxiCtrl base with a three-state gate (IDLE, TRANSACTION, EFDATA) held in one
 * field. When card-info-all is on, a transferCardData call made in IDLE caches the card data,
 * switches to EFDATA and sends a TLD request for every card info tag, all before the base class
 * sees the card. While EFDATA holds, the public overrides reject most calls with EF_BUSY, except
 * that one transferAmount is cached and two administration codes pass. The package-private
 * getters, setters, sendTransferCardData and clearEFCache let other classes in this package read
 * the cached arguments, forward the card data and reset the state to IDLE.
 */
package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.AdministrationArgs;
import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.client.SendJsonArgs;
import eu.quamera.baxi.client.SendTldArgs;
import eu.quamera.baxi.client.TransferAmountArgs;
import eu.quamera.baxi.client.TransferCardDataArgs;
import eu.quamera.baxi.log.EnTraceLevel;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.util.EventListenerList;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

/**
 * Representation of a Extra Functionality Class.
 */
public class BaxiEF extends BaxiCtrl {

    static final int CARD_REQUEST = 1011;
    /**
     * Return values the overrides give when they answer a call themselves instead of delegating to
     * the base class.
     */
    static final int REJECTED = 0;
    static final int APPROVED = 1;

    /* Administration code for cancelling a transaction */
    static final int ADM_CANCEL = 12594;

    /* Administration code for finishing a certain procedure */
    static final int ADM_FINISH = 12603;

    /**
     * Starts as IDLE and close resets it to IDLE. transferAmount, administration, sendTLD and
     * sendJson set TRANSACTION whenever they delegate, and createCardInfoAllArgs is the only
     * method here that sets EFDATA.
     */
    private EFState state = EFState.IDLE;
    /**
     * The three caches are filled while EFDATA holds and are emptied together by clearEFCache.
     * close resets only the state, so they survive a close.
     */
    private TransferCardDataArgs transferCardDataArgs = null;
    private TransferAmountArgs cachedTAArgs = null;
    private CardInfoAllArgs cardInfoAllArgs = null;
    private BaxiEFEventDispatcher efEventDispatcher;

    /**
     * setCGIIssuerIDSet replaces this reference with the caller's set, so later add, remove and
     * clear calls change that set directly. The set must not be null for those calls.
     */
    Set<Integer> cgiIssuerIDSet = new HashSet<Integer>();

    /**
     * Constructor that create the BaxiEF instance
     */
    public BaxiEF() {
        super();

        efEventDispatcher = new BaxiEFEventDispatcher(new EventListenerList());
        // The base class fires its events through the inherited eventDispatcher, so base events
        // and EF events share one dispatcher and one listener list.
        eventDispatcher = efEventDispatcher;

    }

    /**
     * Send a Tag Length Device command to receive customer-specific
     * Information.
     */
    int sendCustomerInfo() {

        // All six commands go out in a single REQ TLD. The call uses super.sendTLD so it skips
        // this class's sendTLD override, which would reject in EFDATA and switch the state to
        // TRANSACTION.
        final TLDCommand[] commands = {TLDCommand.VASCustomerInfo, TLDCommand.PspCommand, TLDCommand.CustomerId, TLDCommand.InformationField1, TLDCommand.CardValidation, TLDCommand.PspVasIdCustomerInfo};
        final SendTldArgs args = new SendTldArgs();

        args.setTldType("REQ");

        try {
            args.setTldField(TLDCommand.getCommandListAsBytes(commands));
        } catch (UnsupportedEncodingException e) {
            // The fatal report does not stop the method: the request is still sent, with its TLD
            // field left unset.
            NetsError.getInstance().fatal("Extra Functionality could not understand TLD encoding");
        }

        return super.sendTLD(args);
    }

    /**
     * transferCardData calls this only after createCardInfoAllArgs has set EFDATA. super.sendTLD
     * is needed here, because the override would answer that state with EF_BUSY.
     */
    int sendCardInfoAllTags() {

        final TLDCommand command = TLDCommand.CardInfoAllTags;
        final SendTldArgs args = new SendTldArgs();

        args.setTldType("REQ");

        try {
            args.setTldField(command.getBytes());
        } catch (UnsupportedEncodingException e) {
            NetsError.getInstance().fatal("Extra Functionality could not understand TLD encoding");
        }

        return super.sendTLD(args);
    }

    /**
     * Forwards the cached TransferCardData arguments, if any, to the
     * BAXI controlling application.
     */
    void sendTransferCardData() {

        if (getTCDArgs() != null) {
            // super.transferCardData goes straight to the base class and does not pass through the
            // state switch of this class's transferCardData.
            super.transferCardData(getTCDArgs());
        }
    }

    @Override
    public int open() {
        // Only the first open builds the FileAccess, the message queue map and the
        // BaxiEFMsgListener. Later opens find the listener already set and reuse it. The listener
        // gets efEventDispatcher and this instance, so EF events and state changes can start from
        // incoming messages.
        if (super.getBaxiCtrlMsgListener() == null) {
            fileAccessBaxiCtrl = new FileAccess(this);
            _msgQueueMap = NetsMessageQueueMap.getInstance();
            _msgQueueMap.init(fileAccessBaxiCtrl);
            super.setBaxiCtrlMsgListener(new BaxiEFMsgListener(fileAccessBaxiCtrl, _msgQueueMap, efEventDispatcher, this));
        }
        return super.open();
    }

    @Override
    public int transferCardData(TransferCardDataArgs args) {

        int retVal = 0;

        // In TRANSACTION the call is forwarded as is, and in EFDATA it is refused with EF_BUSY. In
        // IDLE the track data is checked first: -1 means valid, and any other value is recorded as
        // the method reject code, with 0 returned. For example, in IDLE with card-info-all on, the
        // state becomes EFDATA, args is cached and the method returns whatever the CardInfoAllTags
        // request returns.
        switch (state) {
            case TRANSACTION:

                retVal = super.transferCardData(args);

                break;

            case IDLE:
                int rejectCode = _inputValidator.validateForTransferCardData(args.getTrackType(), args.getTrackData());
                if (rejectCode != -1) {
                    ctrlRejectMethodCall(rejectCode);
                    break;
                }
                // With card-info-all off, the card data is forwarded at once.
                if (super.getCardInfoAll()) {
                    // The state must be EFDATA before the tag request goes out.
                    createCardInfoAllArgs();
                    setTCDArgs(args);
                    retVal = sendCardInfoAllTags();
                } else {
                    retVal = super.transferCardData(args);
                }
                break;
            case EFDATA:

                ctrlRejectMethodCall(EFMethodReject.EF_BUSY);

                break;

            default:

                NetsError.getInstance().fatal("Non-existing state in BAXIEF TransferCardData");

                break;

        }


        return retVal;
    }

    /**
     * The state change comes first, so that CardInfoAllArgs is built while the instance is already
     * in EFDATA.
     */
    void createCardInfoAllArgs() {

        setState(EFState.EFDATA);
        setCIAArgs(new CardInfoAllArgs(this));

    }

    @Override
    protected void ctrlRejectMethodCall(int rejectCode) {

        String rejectText = "Method Reject:" + Integer.toString(rejectCode) + " " + EFMethodReject.getMethodRejectString(rejectCode);
        if (fileAccessBaxiCtrl != null) {
            fileAccessBaxiCtrl.writeToLog(EnTraceLevel.LOG_ERR, rejectText);
        }

        _MethodRejectCode = rejectCode;
        _MethodRejectInfo = EFMethodReject.getMethodRejectString(rejectCode);

    }

    @Override
    public int transferAmount(TransferAmountArgs args) {

        // The first transferAmount during EFDATA is only cached and reported APPROVED without
        // reaching the base class. A second one, made while the first is still cached, is rejected
        // with EF_BUSY.
        if (state == EFState.EFDATA) {

            if (getCachedTAArgs() != null) {
                ctrlRejectMethodCall(EFMethodReject.EF_BUSY);
                return REJECTED;
            } else {
                setCachedTAArgs(args);
                return APPROVED;
            }
        } else {

            state = EFState.TRANSACTION;
            return super.transferAmount(args);
        }
    }

    @Override
    public int administration(AdministrationArgs args) {

        // During EFDATA only ADM_CANCEL and ADM_FINISH get through, and they move the state to
        // TRANSACTION.
        if (state == EFState.EFDATA && args.AdmCode != ADM_CANCEL && args.AdmCode != ADM_FINISH) {

            ctrlRejectMethodCall(EFMethodReject.EF_BUSY);
            return REJECTED;
        } else {
            state = EFState.TRANSACTION;
            return super.administration(args);
        }
    }

    @Override
    public int close() {

        state = EFState.IDLE;
        return super.close();
    }

    @Override
    public int sendTLD(SendTldArgs args) {
        // sendTLD and sendJson share one rule: refused with EF_BUSY in EFDATA, and otherwise the
        // state becomes TRANSACTION before the base class handles the call.
        if (state == EFState.EFDATA) {

            ctrlRejectMethodCall(EFMethodReject.EF_BUSY);
            return REJECTED;
        } else {

            state = EFState.TRANSACTION;
            return super.sendTLD(args);
        }
    }

    @Override
    public int sendJson(SendJsonArgs args) {
        if (state == EFState.EFDATA) {

            ctrlRejectMethodCall(EFMethodReject.EF_BUSY);
            return REJECTED;
        } else {

            state = EFState.TRANSACTION;
            return super.sendJson(args);
        }
    }

    public void addBaxiEFListener(BaxiEFEventListener listener) {
        efEventDispatcher.addBaxiEFListener(listener);
    }

    public void removeBaxiEFListener(BaxiEFEventListener listener) {
        efEventDispatcher.removeBaxiEFListener(listener);
    }

    public void clearCGIIssuerIDSet() {

        cgiIssuerIDSet.clear();

    }

    public void setCGIIssuerIDSet(final Set<Integer> cgiSet) {

        cgiIssuerIDSet = cgiSet;

    }

    public Set<Integer> getCGIIssuerIDSet() {

        return cgiIssuerIDSet;
    }

    public void removeFromCGIIssuerIDSet(int issuerId) {
        // The int is boxed to Integer, so this removes by value and not by index.
        cgiIssuerIDSet.remove(issuerId);
    }

    public void addIntoCGIIssuerIDSet(int issuerId) {
        cgiIssuerIDSet.add(issuerId);
    }

    EFState getState() {
        return this.state;
    }

    void setState(EFState state) {
        this.state = state;
    }

    TransferCardDataArgs getTCDArgs() {
        return this.transferCardDataArgs;
    }

    void setTCDArgs(TransferCardDataArgs args) {
        this.transferCardDataArgs = args;
    }

    TransferAmountArgs getCachedTAArgs() {
        return this.cachedTAArgs;
    }

    void setCachedTAArgs(TransferAmountArgs args) {
        this.cachedTAArgs = args;
    }

    CardInfoAllArgs getCIAArgs() {
        return this.cardInfoAllArgs;
    }

    void setCIAArgs(CardInfoAllArgs args) {
        this.cardInfoAllArgs = args;
    }

    /*
     * This method is used for clear all EF Cache containd TransferAmount,
     * CardInfoAll & TransferCardData, and resets the state to IDLE
     */
    void clearEFCache() {

        setCachedTAArgs(null);
        setCIAArgs(null);
        setTCDArgs(null);
        setState(EFState.IDLE);

    }

    /**
     * These overrides only assign inherited fields. Declaring them in this package makes them
     * callable from the other classes in eu.quamera.baxi.ef.
     */
    @Override
    protected void setTerminalType(String terminalType) {

        _TerminalType = terminalType;

    }

    @Override
    protected void setTerminalDeviceDataTLD(byte[] terminalDeviceData) {

        _TerminalDeviceData_TLD = terminalDeviceData;

    }

    @Override
    protected void setSiteID(String siteID) {

        _SiteID = siteID;

    }

    @Override
    protected void setTerminalSwcVersion(String terminalSwcVersion) {

        _TerminalSwcVersion = terminalSwcVersion;

    }

    /**
     * As with the setters above, this override exists only so the package can reach ctrlError; it
     * adds no behaviour.
     */
    @Override
    protected void ctrlError(int errorCode) {

        super.ctrlError(errorCode);

    }
}
