/*
 * Carries local-mode transaction data as a listener event, with the same accessor names and types
 * as the financial-result event, and listener code can read both the same way. A producer builds
 * it with a source, fills it through the setters and hands it on; listeners read it through the
 * getters. Setters only store values, so unset ints read 0 and unset strings null. The two event
 * classes share no type below EventObject, so code that handles both must accept each class
 * separately.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

/**
 * Being an EventObject, it is Serializable; the superclass source is transient, so only the fields
 * declared here survive serialization.
 */
public class LocalModeEventArgs extends EventObject {

    /**
     * Its own fixed serialVersionUID, distinct from the other event class; keep it unchanged
     * across compatible edits or older serialized events will not load.
     */
    private static final long serialVersionUID = -874656783590940312L;

    /**
     * The field is named LocalModeResultData but is reached through getResultData and
     * setResultData, so bean tools and callers know it only as the property resultData.
     */
    private String LocalModeResultData;

    /**
     * A null source makes the EventObject constructor throw IllegalArgumentException before any
     * field can be set.
     */
    public LocalModeEventArgs(Object source) {
        super(source);
    }

    /**
     * Fields start with capitals, unlike the other event class; property names come from the
     * accessor names, not the fields, so introspection still reports result, totalAmount and the
     * rest exactly as for the other class.
     */
    private int Result;

    private int AccumulatorUpdate;

    private int IssuerId;

    private String TruncatedPan;

    private String Timestamp;

    private int VerificationMethod;

    private String SessionNumber;

    private String StanAuth;

    private String SequenceNumber;

    private int TotalAmount;

    private int RejectionSource;

    private String RejectionReason;

    private int TipAmount;

    private int SurchargeAmount;

    private String TerminalID;

    private String AcquirerMerchantID;

    private String CardIssuerName;

    private String ResponseCode;

    private String TCC;

    private String AID;

    private String TVR;

    private String TSI;

    private String ATC;

    private String AED;

    private String IAC;

    private String OrganisationNumber;

    private String BankAgent;

    private String EncryptedPAN;

    private String AccountType;

    public String getResultData() {
        return LocalModeResultData;
    }

    /**
     * Each parameter has the field's own name and hides it, so the this. qualifier is what makes
     * the assignment reach the field; without it the setter would assign the parameter to itself
     * and the field would stay at its default.
     */
    public void setResultData(String LocalModeResultData) {
        this.LocalModeResultData = LocalModeResultData;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public int getAccumulatorUpdate() {
        return AccumulatorUpdate;
    }

    public void setAccumulatorUpdate(int AccumulatorUpdate) {
        this.AccumulatorUpdate = AccumulatorUpdate;
    }

    public int getIssuerId() {
        return IssuerId;
    }

    public void setIssuerId(int IssuerId) {
        this.IssuerId = IssuerId;
    }

    public String getTruncatedPan() {
        return TruncatedPan;
    }

    public void setTruncatedPan(String TruncatedPan) {
        this.TruncatedPan = TruncatedPan;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public int getVerificationMethod() {
        return VerificationMethod;
    }

    public void setVerificationMethod(int VerificationMethod) {
        this.VerificationMethod = VerificationMethod;
    }

    public String getSessionNumber() {
        return SessionNumber;
    }

    public void setSessionNumber(String SessionNumber) {
        this.SessionNumber = SessionNumber;
    }

    public String getStanAuth() {
        return StanAuth;
    }

    public void setStanAuth(String StanAuth) {
        this.StanAuth = StanAuth;
    }

    public String getSequenceNumber() {
        return SequenceNumber;
    }

    public void setSequenceNumber(String SequenceNumber) {
        this.SequenceNumber = SequenceNumber;
    }

    public int getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(int TotalAmount) {
        // Amounts are plain ints with no range or sign check; a negative value from the producer
        // is stored unchanged.
        this.TotalAmount = TotalAmount;
    }

    public int getRejectionSource() {
        return RejectionSource;
    }

    public void setRejectionSource(int RejectionSource) {
        this.RejectionSource = RejectionSource;
    }

    public String getRejectionReason() {
        return RejectionReason;
    }

    public void setRejectionReason(String RejectionReason) {
        this.RejectionReason = RejectionReason;
    }

    public int getTipAmount() {
        return TipAmount;
    }

    public void setTipAmount(int TipAmount) {
        this.TipAmount = TipAmount;
    }

    public int getSurchargeAmount() {
        return SurchargeAmount;
    }

    public void setSurchargeAmount(int SurchargeAmount) {
        this.SurchargeAmount = SurchargeAmount;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public void setTerminalID(String TerminalID) {
        this.TerminalID = TerminalID;
    }

    public String getAcquirerMerchantID() {
        return AcquirerMerchantID;
    }

    public void setAcquirerMerchantID(String AcquirerMerchantID) {
        this.AcquirerMerchantID = AcquirerMerchantID;
    }

    public String getCardIssuerName() {
        return CardIssuerName;
    }

    public void setCardIssuerName(String CardIssuerName) {
        this.CardIssuerName = CardIssuerName;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    /**
     * The getter suffix TCC starts with two capitals, so JavaBeans keeps TCC as the property name,
     * matching the field; the same applies to AID through IAC.
     */
    public String getTCC() {
        return TCC;
    }

    public void setTCC(String TCC) {
        this.TCC = TCC;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getTVR() {
        return TVR;
    }

    public void setTVR(String TVR) {
        this.TVR = TVR;
    }

    public String getTSI() {
        return TSI;
    }

    public void setTSI(String TSI) {
        this.TSI = TSI;
    }

    public String getATC() {
        return ATC;
    }

    public void setATC(String ATC) {
        this.ATC = ATC;
    }

    public String getAED() {
        return AED;
    }

    public void setAED(String AED) {
        this.AED = AED;
    }

    public String getIAC() {
        return IAC;
    }

    public void setIAC(String IAC) {
        this.IAC = IAC;
    }

    public String getOrganisationNumber() {
        return OrganisationNumber;
    }

    public void setOrganisationNumber(String OrganisationNumber) {
        this.OrganisationNumber = OrganisationNumber;
    }

    public String getBankAgent() {
        return BankAgent;
    }

    public void setBankAgent(String BankAgent) {
        this.BankAgent = BankAgent;
    }

    /**
     * @return the EncryptedPAN
     */
    public String getEncryptedPAN() {
        return EncryptedPAN;
    }

    /**
     * @param EncryptedPAN the EncryptedPAN to set
     */
    public void setEncryptedPAN(String EncryptedPAN) {
        // Accepts null and any length; nothing ties this value to TruncatedPan, and each is stored
        // only as the producer sets it.
        this.EncryptedPAN = EncryptedPAN;
    }

    /**
     * @return the AccountType
     */
    public String getAccountType() {
        return AccountType;
    }

    /**
     * @param AccountType the AccountType to set
     */
    public void setAccountType(String AccountType) {
        // As with every setter here, a later call replaces the earlier value and no flag records
        // whether the field was ever set.
        this.AccountType = AccountType;
    }
}
