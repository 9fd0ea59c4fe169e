/*
 * The dispatcher extends the base control dispatcher with two card events and shares the base
 * class's listener list, so one EventListenerList holds both kinds of listener. Each card event
 * first writes a trace summary of its arguments and then calls a single BaxiEFEventListener, the
 * first one registered under that class key, or no one if none is registered. In the card info
 * summary, the PAN is cut to its last four characters and the Track2 data never appears. The
 * remaining overrides only delegate to the base class, widening access to this package, and
 * getListener narrows the listener type for these events.
 */
package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.BaxiCtrlEventDispatcher;
import eu.quamera.baxi.log.EnTraceLevel;
import eu.quamera.baxi.util.EventListenerList;

public class BaxiEFEventDispatcher extends BaxiCtrlEventDispatcher {

    /**
     * This is the same list object passed to super, so adding or removing here changes the list
     * the base class reads.
     */
    private EventListenerList baxiEFEventListenerList;

    public BaxiEFEventDispatcher(EventListenerList eventList) {
        super(eventList);

        this.baxiEFEventListenerList = eventList;
    }

    void fire_OnCardInfoAll(CardInfoAllArgs args) {
        String str = "VAS: " + args.getVAS() + "\n";
        str = str + "Customer id: " + args.getCustomerId() + "\n";
        str = str + "Psp Command: " + args.getPspCommand() + "\n";
        str = str + "Status Code: " + args.getStatusCode() + "\n";
        str = str + "Information Field 1: " + args.getInformationField1() + "\n";
        str = str + "Information Field 2: " + args.getInformationField2() + "\n";
        str = str + "Psp Vas ID: " + args.getPspVasId() + "\n";
        str = str + "Card Validation: " + args.getCardValidation() + "\n";
        str = str + "ICC: " + args.getICCGroupId() + "\n";
        str = str + "PAN: " + maskPAN(args.getPAN()) + "\n";
        str = str + "Issuer ID: " + args.getIssuerId() + "\n";
        str = str + "Country Code: " + args.getCountryCode() + "\n";
        str = str + "Card Restrictions: " + args.getCardRestrictions() + "\n";
        str = str + "Card Fee: " + args.getCardFee() + "\n";
        // The log shows "null" when no Track2 is present and "****" otherwise, never the track
        // content.
        str = str + "Track2: " + (args.getTrack2() == null ? null : "****") + "\n";
        str = str + "TCC: " + args.getTCC() + "\n";
        str = str + "Bank Agent: " + args.getBankAgent() + "\n";
        fileAccessBaxiCtrl.writeToLog(EnTraceLevel.LOG_TRACE, "fire_OnCardinfoAll   :: (" + str + ") ");

        // Only the first registered BaxiEFEventListener is notified, even if several were added.
        BaxiEFEventListener listener = getListener();
        if (listener != null) {
            listener.OnCardInfoAll(args);
        }
    }

    /* Keeps only the last four characters of card data written to the log */
    private static String maskPAN(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        if (text.length() <= 4) {
            return "****";
        }
        return "****" + text.substring(text.length() - 4);
    }

    void fire_OnCard(CardEventArgs args) {
        String str = "IssuerID: " + args.getIssuerID() + "\n";
        // The status appears twice in the log: once by name and once by its numeric value in
        // brackets.
        str = str + "CardStatus: " + args.getCardStatus() + "(" + args.getCardStatus().getValue() + ")\n";
        fileAccessBaxiCtrl.writeToLog(EnTraceLevel.LOG_TRACE, "fire_OnCard   :: (" + str + ") ");

        BaxiEFEventListener listener = getListener();
        if (listener != null) {
            listener.OnCard(args);
        }
    }

    void addBaxiEFListener(BaxiEFEventListener listener) {
        // The BaxiEFEventListener.class key is the one getListener matches, so a listener added
        // here is found there.
        baxiEFEventListenerList.add(BaxiEFEventListener.class, listener);
    }

    void removeBaxiEFListener(BaxiEFEventListener listener) {
        baxiEFEventListenerList.remove(BaxiEFEventListener.class, listener);
    }

    /**
     * These overrides only delegate to the base class. Declaring them here lets other classes in
     * eu.quamera.baxi.ef call the protected fire methods.
     */
    @Override
    protected void fire_OnDisplayText(int displaytextSourceID, int displaytextID, String text) {
        super.fire_OnDisplayText(displaytextSourceID, displaytextID, text);
    }

    @Override
    protected void fire_OnTerminalReady() {
        super.fire_OnTerminalReady();
    }

    @Override
    protected void fire_OnPrintText(String text) {
        super.fire_OnPrintText(text);
    }

    @Override
    protected void fire_OnLocalMode(String localModeResultData, int result, int accumulatorUpdate, int issuerId,
            String truncatedPAN, String timestamp, int verificationMethod, String sessionNumber, String stanAuth,
            String sequenceNumber, int totalAmount, int rejectionSource, String rejectionReason, int tipAmount,
            int surchargeAmount, String terminalID, String acquirerMerchantID, String cardIssuerName,
            String responseCode, String TCC, String AID, String TVR, String TSI, String ATC, String AED, String IAC,
            String OrganisationNumber, String BankAgent, String EncryptedPAN, String AccountType,
            String optionalData, String XZCounter) {
        super.fire_OnLocalMode(localModeResultData, result, accumulatorUpdate, issuerId, truncatedPAN, timestamp,
                verificationMethod, sessionNumber, stanAuth, sequenceNumber, totalAmount, rejectionSource,
                rejectionReason, tipAmount, surchargeAmount, terminalID, acquirerMerchantID, cardIssuerName,
                responseCode, TCC, AID, TVR, TSI, ATC, AED, IAC, OrganisationNumber, BankAgent, EncryptedPAN,
                AccountType, optionalData, XZCounter);
    }

    @Override
    protected void fire_OnLastFinancialResult(String localModeResultData, int result, int accumulatorUpdate,
            int issuerId, String truncatedPAN, String timestamp, int verificationMethod, String sessionNumber,
            String stanAuth, String sequenceNumber, int totalAmount, int rejectionSource, String rejectionReason,
            int tipAmount, int surchargeAmount, String terminalID, String acquirerMerchantID, String cardIssuerName,
            String responseCode, String TCC, String AID, String TVR, String TSI, String ATC, String AED, String IAC,
            String OrganisationNumber, String BankAgent, String EncryptedPAN, String AccountType,
            String optionalData) {
        super.fire_OnLastFinancialResult(localModeResultData, result, accumulatorUpdate, issuerId, truncatedPAN,
                timestamp, verificationMethod, sessionNumber, stanAuth, sequenceNumber, totalAmount,
                rejectionSource, rejectionReason, tipAmount, surchargeAmount, terminalID, acquirerMerchantID,
                cardIssuerName, responseCode, TCC, AID, TVR, TSI, ATC, AED, IAC, OrganisationNumber, BankAgent,
                EncryptedPAN, AccountType, optionalData);
    }

    @Override
    protected void fire_OnError(int errorCode, String errorString) {
        super.fire_OnError(errorCode, errorString);
    }

    @Override
    protected void fire_OnStdRsp(String respContent) {
        super.fire_OnStdRsp(respContent);
    }

    @Override
    protected void fire_OnTLDReceived(String type, byte[] buf) {
        super.fire_OnTLDReceived(type, buf);
    }

    @Override
    protected void fire_OnConnected() {
        super.fire_OnConnected();
    }

    @Override
    protected void fire_OnDisconnected() {
        super.fire_OnDisconnected();
    }

    @Override
    protected void fire_OnJsonReceived(String jsonData) {
        super.fire_OnJsonReceived(jsonData);
    }

    @Override
    protected void fire_OnBarcodeReader(String barcodeReaderText) {
        super.fire_OnBarcodeReader(barcodeReaderText);
    }

    @Override
    protected BaxiEFEventListener getListener() {

        BaxiEFEventListener listener = null;

        // The loop reads the array as class and listener pairs, stepping by two. For example, in
        // [X.class, a, BaxiEFEventListener.class, b] the first pair is skipped and b is returned.
        // With no matching pair the method returns null.
        final Object[] listeners = baxiEFEventListenerList.getListenerList();

        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == BaxiEFEventListener.class) {
                listener = (BaxiEFEventListener) listeners[i + 1];
                break;
            }
        }

        return listener;
    }

}
