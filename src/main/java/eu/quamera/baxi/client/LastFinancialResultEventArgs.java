/*
 * Carries the outcome of a finished payment as a listener event. Whoever raises it builds the
 * object with a source, fills the fields through the setters, and listeners read them back through
 * the matching getters. The setters only store values, with no checks and no link between fields,
 * so any field the producer skips reads as 0 for ints and null for strings. The only state the
 * class shares with its superclass is the event source.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

/**
 * Extending EventObject makes the event Serializable and gives it getSource; the superclass keeps
 * its source in a transient field, so a deserialized copy keeps every field declared here but has
 * a null source.
 */
public class LastFinancialResultEventArgs extends EventObject {

    /**
     * A fixed serialVersionUID lets serialized events still load after compatible edits to the
     * class; changing the number makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6698394093414172377L;

    /**
     * The whole result held as one string next to the separate fields; no method derives one from
     * the other, so they agree only when the producer sets both.
     */
    private String resultData;

    /**
     * EventObject throws IllegalArgumentException for a null source, so every instance has a
     * source; all other fields keep their defaults until a setter runs.
     */
    public LastFinancialResultEventArgs(Object source) {
        super(source);
    }

    /**
     * An int defaulting to 0, so a result that was never set reads the same as one set to 0; the
     * same holds for every int field below.
     */
    private int result;

    private int accumulatorUpdate;

    private int issuerId;

    private String truncatedPan;

    private String timestamp;

    private int verificationMethod;

    private String sessionNumber;

    private String stanAuth;

    private String sequenceNumber;

    /**
     * Total, tip and surcharge are separate ints; the class never sums or compares them, so
     * whether the total includes tip or surcharge is decided only by the code that fills them.
     */
    private int totalAmount;

    private int rejectionSource;

    private String rejectionReason;

    private int tipAmount;

    private int surchargeAmount;

    private String terminalID;

    private String acquirerMerchantID;

    private String cardIssuerName;

    private String responseCode;

    private String tcc;

    private String aid;

    private String tvr;

    private String tsi;

    private String atc;

    private String aed;

    private String iac;

    private String organisationNumber;

    private String bankAgent;

    private String encryptedPAN;

    private String accountType;

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getAccumulatorUpdate() {
        return accumulatorUpdate;
    }

    public void setAccumulatorUpdate(int accumulatorUpdate) {
        this.accumulatorUpdate = accumulatorUpdate;
    }

    public int getIssuerId() {
        return issuerId;
    }

    public void setIssuerId(int issuerId) {
        this.issuerId = issuerId;
    }

    public String getTruncatedPan() {
        return truncatedPan;
    }

    public void setTruncatedPan(String truncatedPan) {
        this.truncatedPan = truncatedPan;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getVerificationMethod() {
        return verificationMethod;
    }

    public void setVerificationMethod(int verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    public String getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(String sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public String getStanAuth() {
        return stanAuth;
    }

    public void setStanAuth(String stanAuth) {
        this.stanAuth = stanAuth;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getRejectionSource() {
        return rejectionSource;
    }

    public void setRejectionSource(int rejectionSource) {
        this.rejectionSource = rejectionSource;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    public int getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(int tipAmount) {
        this.tipAmount = tipAmount;
    }

    public int getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(int surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getAcquirerMerchantID() {
        return acquirerMerchantID;
    }

    public void setAcquirerMerchantID(String acquirerMerchantID) {
        this.acquirerMerchantID = acquirerMerchantID;
    }

    public String getCardIssuerName() {
        return cardIssuerName;
    }

    public void setCardIssuerName(String cardIssuerName) {
        this.cardIssuerName = cardIssuerName;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Accessors for the short fields use an all-capital suffix; JavaBeans introspection keeps a
     * name whose first two letters are capitals unchanged, so reflection-based tools see the
     * property as TCC rather than tcc, and likewise AID, TVR, TSI, ATC, AED and IAC.
     */
    public String getTCC() {
        return tcc;
    }

    public void setTCC(String tcc) {
        this.tcc = tcc;
    }

    public String getAID() {
        return aid;
    }

    public void setAID(String aid) {
        this.aid = aid;
    }

    public String getTVR() {
        return tvr;
    }

    public void setTVR(String tvr) {
        this.tvr = tvr;
    }

    public String getTSI() {
        return tsi;
    }

    public void setTSI(String tsi) {
        this.tsi = tsi;
    }

    public String getATC() {
        return atc;
    }

    public void setATC(String atc) {
        this.atc = atc;
    }

    public String getAED() {
        return aed;
    }

    public void setAED(String aed) {
        this.aed = aed;
    }

    public String getIAC() {
        return iac;
    }

    public void setIAC(String iac) {
        this.iac = iac;
    }

    public String getOrganisationNumber() {
        return organisationNumber;
    }

    public void setOrganisationNumber(String organisationNumber) {
        this.organisationNumber = organisationNumber;
    }

    public String getBankAgent() {
        return bankAgent;
    }

    public void setBankAgent(String bankAgent) {
        this.bankAgent = bankAgent;
    }

    /**
     * @return the encryptedPAN
     */
    public String getEncryptedPAN() {
        return encryptedPAN;
    }

    /**
     * @param encryptedPAN the encryptedPAN to set
     */
    public void setEncryptedPAN(String encryptedPAN) {
        // Stores the reference as given, null included; String is immutable, so a caller cannot
        // change the stored value afterwards, only replace it with another set call.
        this.encryptedPAN = encryptedPAN;
    }

    /**
     * @return the accountType
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * @param accountType the accountType to set
     */
    public void setAccountType(String accountType) {
        // Like every other setter, a second call overwrites the first, and nothing records whether
        // the field was ever set.
        this.accountType = accountType;
    }
}
