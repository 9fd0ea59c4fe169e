/*
 * Delivers terminal events to listeners registered under the BaxiEFEventListener.class key,
 * writing a trace line through the inherited fileAccessBaxiCtrl before any listener is called. The
 * EventListenerList is shared with the BaxiCtrlEventDispatcher parent, and the fire methods read
 * it as alternating class-key and listener entries. Each fire method walks that array in steps of
 * two and invokes its callback only where the key is BaxiEFEventListener.class. Most fire methods
 * build a fresh argument object for each matching listener, while fire_OnCardInfoAll passes along
 * the one instance its caller supplies.
 */
package eu.quamera.baxi.client.ef;

import eu.quamera.baxi.client.BaxiCtrlEventDispatcher;
import eu.quamera.baxi.client.BaxiErrorEventArgs;
import eu.quamera.baxi.client.DisplayTextEventArgs;
import eu.quamera.baxi.client.LastFinancialResultEventArgs;
import eu.quamera.baxi.client.LocalModeEventArgs;
import eu.quamera.baxi.client.PrintTextEventArgs;
import eu.quamera.baxi.client.StdRspReceivedEventArgs;
import eu.quamera.baxi.client.TLDReceivedEventArgs;
import eu.quamera.baxi.client.TerminalReadyEventArgs;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.util.EventListenerList;

public class BaxiEFEventDispatcher extends BaxiCtrlEventDispatcher {
	/**
	 * Holds the same list reference given to the parent constructor, so registrations made here
	 * and any made through the parent end up in one list.
	 */
	private EventListenerList baxiEFEventListenerList;

	public BaxiEFEventDispatcher(EventListenerList eventList) {
		super(eventList);
		baxiEFEventListenerList = eventList;
	}

	// keeps card data out of the trace log
	private static String maskCardData(String value) {
		// Any non-null value, even an empty string, becomes exactly four asterisks, which hides
		// both the digits and the length; null stays null and prints as "null" when concatenated.
		return value == null ? null : "****";
	}

	/**
	 * Non-null PAN and Track2 appear masked in the trace, and every other field appears as its
	 * getter returns it. A null args throws NullPointerException on the first getter, before
	 * anything is logged or delivered.
	 */
	void fire_OnCardInfoAll(CardInfoAllArgs args) {
		// Every field ends with a newline, so the trace entry spans seventeen lines inside the
		// parentheses.
		String message = "VAS: " + args.getVAS() + "\n";
		message += "Customer id: " + args.getCustomerId() + "\n";
		message += "Psp Command: " + args.getPspCommand() + "\n";
		message += "Status Code: " + args.getStatusCode() + "\n";
		message += "Information Field 1: " + args.getInformationField1() + "\n";
		message += "Information Field 2: " + args.getInformationField2() + "\n";
		message += "Psp Vas ID: " + args.getPspVasId() + "\n";
		message += "Card Validation: " + args.getCardValidation() + "\n";
		message += "ICC: " + args.getICCGroupId() + "\n";
		message += "PAN: " + maskCardData(args.getPAN()) + "\n";
		message += "Issuer ID: " + args.getIssuerId() + "\n";
		message += "Country Code: " + args.getCountryCode() + "\n";
		message += "Card Restrictions: " + args.getCardRestrictions() + "\n";
		message += "Card Fee: " + args.getCardFee() + "\n";
		message += "Track2: " + maskCardData(args.getTrack2()) + "\n";
		message += "TCC: " + args.getTCC() + "\n";
		message += "Bank Agent: " + args.getBankAgent() + "\n";

		// The message is fully built before writeToLog is called, so the string work is done
		// whatever level the logger is set to.
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnCardinfoAll   :: (" + message + ") ");
		// Entries come in pairs of class key then listener, so stepping by two visits only keys
		// and i + 1 is that key's listener; for example, a four-entry array gives i = 0 and i = 2.
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			// The identity test on the class key skips entries registered under any other key.
			if (listeners[i] == BaxiEFEventListener.class) {
				((BaxiEFEventListener) listeners[i + 1])
						.OnCardInfoAll(args);
			}
		}

	}

	/**
	 * Package-private, so only classes in this package can register; BaxiEFEventListener.class is
	 * the key that every fire method here checks.
	 */
	void addBaxiEFListener(BaxiEFEventListener listener) {
		baxiEFEventListenerList.add(BaxiEFEventListener.class, listener);

	}
	/**
	 * Removal uses the same key that registration uses.
	 */
	void removeBaxiEFListener(BaxiEFEventListener listener) {
		baxiEFEventListenerList.remove(BaxiEFEventListener.class, listener);

	}

	/**
	 * A new DisplayTextEventArgs is made inside the loop for each matching listener, so none is
	 * created when no listener matches. The text is traced in full.
	 */
	protected void fire_OnDisplayText(int displaytextSourceID,
			int displaytextID, String text) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnDisplayText   :: ("
				+ Integer.toString(displaytextSourceID) + ","
				+ Integer.toString(displaytextID) + ") " + text);
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				DisplayTextEventArgs displayTextEventArgs = new DisplayTextEventArgs(
						this, displaytextSourceID, displaytextID, text);
				((BaxiEFEventListener) listeners[i + 1])
						.OnDisplayText(displayTextEventArgs);
			}
		}
	}

	/**
	 * The event object carries only this dispatcher as its source.
	 */
	protected void fire_OnTerminalReady() {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnTerminalReady :: ");
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				TerminalReadyEventArgs terminalReadyEventArgs = new TerminalReadyEventArgs(
						this);
				((BaxiEFEventListener) listeners[i + 1])
						.OnTerminalReady(terminalReadyEventArgs);
			}
		}
	}

	/**
	 * The print text goes into the trace unmasked.
	 */
	protected void fire_OnPrintText(String text) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnPrintText :: "
				+ text);
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				PrintTextEventArgs printTextEventArgs = new PrintTextEventArgs(
						this, text);
				((BaxiEFEventListener) listeners[i + 1])
						.OnPrintText(printTextEventArgs);
			}
		}
	}

	/**
	 * Copies all thirty parameters one to one into a new LocalModeEventArgs for each listener, but
	 * only localModeResultData is traced. Callers must keep the argument order, because the
	 * compiler catches only a type mismatch: swapping tipAmount and surchargeAmount compiles
	 * without error.
	 */
	protected void fire_OnLocalMode(String localModeResultData, int result, int accumulatorUpdate, int issuerId, String truncatedPAN, String timestamp, int verificationMethod, String sessionNumber, String stanAuth, String sequenceNumber, int totalAmount, int rejectionSource, String rejectionReason, int tipAmount , int surchargeAmount, String terminalID, String acquirerMerchantID, String cardIssuerName, String responseCode, String TCC, String AID, String TVR, String TSI, String ATC, String AED, String IAC, String OrganisationNumber, String BankAgent, String EncryptedPAN, String AccountType) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnLocalMode     :: " + localModeResultData);
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				LocalModeEventArgs localModeEventArgs = new LocalModeEventArgs(
						this);
				localModeEventArgs.setResultData(localModeResultData);
				localModeEventArgs.setResult(result);
				localModeEventArgs.setAccumulatorUpdate(accumulatorUpdate);
				localModeEventArgs.setIssuerId(issuerId);
				localModeEventArgs.setTruncatedPan(truncatedPAN);
				localModeEventArgs.setTimestamp(timestamp);
				localModeEventArgs.setVerificationMethod(verificationMethod);
				localModeEventArgs.setSessionNumber(sessionNumber);
				localModeEventArgs.setStanAuth(stanAuth);
				localModeEventArgs.setSequenceNumber(sequenceNumber);
				localModeEventArgs.setTotalAmount(totalAmount);
				localModeEventArgs.setRejectionSource(rejectionSource);
				localModeEventArgs.setRejectionReason(rejectionReason);
				localModeEventArgs.setTipAmount(tipAmount);
				localModeEventArgs.setSurchargeAmount(surchargeAmount);
				localModeEventArgs.setTerminalID(terminalID);
				localModeEventArgs.setAcquirerMerchantID(acquirerMerchantID);
				localModeEventArgs.setCardIssuerName(cardIssuerName);
				localModeEventArgs.setResponseCode(responseCode);
				localModeEventArgs.setTCC(TCC);
				localModeEventArgs.setAID(AID);
				localModeEventArgs.setTVR(TVR);
				localModeEventArgs.setTSI(TSI);
				localModeEventArgs.setATC(ATC);
				localModeEventArgs.setAED(AED);
				localModeEventArgs.setIAC(IAC);
				localModeEventArgs.setOrganisationNumber(OrganisationNumber);
				localModeEventArgs.setBankAgent(BankAgent);
				localModeEventArgs.setEncryptedPAN(EncryptedPAN);
				localModeEventArgs.setAccountType(AccountType);
				((BaxiEFEventListener) listeners[i + 1])
						.OnLocalMode(localModeEventArgs);

			}
		}
	}

	/**
	 * Takes the same thirty parameters and does the same field-by-field copy as fire_OnLocalMode,
	 * but into LastFinancialResultEventArgs, delivered through OnLastFinancialResult. The first
	 * parameter becomes the result data and is the only value traced.
	 */
	protected void fire_OnLastFinancialResult(String localModeResultData, int result, int accumulatorUpdate, int issuerId, String truncatedPAN, String timestamp, int verificationMethod, String sessionNumber, String stanAuth, String sequenceNumber, int totalAmount, int rejectionSource, String rejectionReason, int tipAmount, int surchargeAmount, String terminalID, String acquirerMerchantID, String cardIssuerName, String responseCode, String TCC, String AID, String TVR, String TSI, String ATC, String AED, String IAC, String OrganisationNumber, String BankAgent, String EncryptedPAN, String AccountType) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnLastFinancialResult     :: " + localModeResultData);
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				LastFinancialResultEventArgs lastFinancialResultEventArgs = new LastFinancialResultEventArgs(this);
				lastFinancialResultEventArgs.setResultData(localModeResultData);
				lastFinancialResultEventArgs.setResult(result);
				lastFinancialResultEventArgs.setAccumulatorUpdate(accumulatorUpdate);
				lastFinancialResultEventArgs.setIssuerId(issuerId);
				lastFinancialResultEventArgs.setTruncatedPan(truncatedPAN);
				lastFinancialResultEventArgs.setTimestamp(timestamp);
				lastFinancialResultEventArgs.setVerificationMethod(verificationMethod);
				lastFinancialResultEventArgs.setSessionNumber(sessionNumber);
				lastFinancialResultEventArgs.setStanAuth(stanAuth);
				lastFinancialResultEventArgs.setSequenceNumber(sequenceNumber);
				lastFinancialResultEventArgs.setTotalAmount(totalAmount);
				lastFinancialResultEventArgs.setRejectionSource(rejectionSource);
				lastFinancialResultEventArgs.setRejectionReason(rejectionReason);
				lastFinancialResultEventArgs.setTipAmount(tipAmount);
				lastFinancialResultEventArgs.setSurchargeAmount(surchargeAmount);
				lastFinancialResultEventArgs.setTerminalID(terminalID);
				lastFinancialResultEventArgs.setAcquirerMerchantID(acquirerMerchantID);
				lastFinancialResultEventArgs.setCardIssuerName(cardIssuerName);
				lastFinancialResultEventArgs.setResponseCode(responseCode);
				lastFinancialResultEventArgs.setTCC(TCC);
				lastFinancialResultEventArgs.setAID(AID);
				lastFinancialResultEventArgs.setTVR(TVR);
				lastFinancialResultEventArgs.setTSI(TSI);
				lastFinancialResultEventArgs.setATC(ATC);
				lastFinancialResultEventArgs.setAED(AED);
				lastFinancialResultEventArgs.setIAC(IAC);
				lastFinancialResultEventArgs.setOrganisationNumber(OrganisationNumber);
				lastFinancialResultEventArgs.setBankAgent(BankAgent);
				lastFinancialResultEventArgs.setEncryptedPAN(EncryptedPAN);
				lastFinancialResultEventArgs.setAccountType(AccountType);
				((BaxiEFEventListener) listeners[i + 1]).OnLastFinancialResult(lastFinancialResultEventArgs);

			}
		}
	}

	/**
	 * Delivered through OnBaxiError, with the code traced as a decimal number.
	 */
	protected void fire_OnError(int errorCode, String errorString) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE,
				"Fire_OnError         :: errorCode = "
						+ Integer.toString(errorCode) + " " + errorString);
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				BaxiErrorEventArgs baxiErrorEventArgs = new BaxiErrorEventArgs(
						this, errorCode, errorString);
				((BaxiEFEventListener) listeners[i + 1])
						.OnBaxiError(baxiErrorEventArgs);
			}
		}
	}

	/**
	 * The response content is traced as received, before any listener is called.
	 */
	protected void fire_OnStdRsp(String respContent) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnStdRsp        :: respContent = "
				+ respContent);
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				StdRspReceivedEventArgs stdRspReceivedEventArgs = new StdRspReceivedEventArgs(
						this, respContent);
				((BaxiEFEventListener) listeners[i + 1])
						.OnStdRspReceived(stdRspReceivedEventArgs);
			}
		}
	}

	/**
	 * TLDParser.getTLDReadable formats the whole buffer for the trace before the loop runs, even
	 * when no listener is registered, and the type string is left out of the trace. Each listener
	 * gets its own TLDReceivedEventArgs built from the same type and buf.
	 */
	protected void fire_OnTLDReceived(String type, byte[] buf) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnTLDReceived   ::  \n"
				+ TLDParser.getTLDReadable(buf));
		Object[] listeners = baxiEFEventListenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiEFEventListener.class) {
				TLDReceivedEventArgs tldReceivedEventArgs = new TLDReceivedEventArgs(
						this, type, buf);
				((BaxiEFEventListener) listeners[i + 1])
						.OnTLDReceived(tldReceivedEventArgs);
			}
		}
	}
}
