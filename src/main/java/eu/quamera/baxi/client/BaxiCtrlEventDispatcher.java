package eu.quamera.baxi.client;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.util.EventListenerList;

/**
 * The Class BaxiCtrlEventDispatcher is called by BaxiCrtl to dispatch all 
 * events from BAXI to registered subscribers. 
 */
public class BaxiCtrlEventDispatcher {
	/**
	 * This must be set through setFileAccessBaxiCtrl before any fire_ method runs. Each of them
	 * writes a trace line here first with no null check, so an unset field throws
	 * NullPointerException before any listener is notified.
	 */
	protected FileAccess fileAccessBaxiCtrl;
	
	/**
	 * Listener list and relevant methods. This is used to notify clients
	 * of asynchronous event
	 */
	private EventListenerList baxiEventListenerList;

	/**
	 * Instantiates a new BaxiCtrl EventDispatcher.
	 *
	 * @param eventList the event list
	 */
	public BaxiCtrlEventDispatcher(EventListenerList eventList) {
		// Stores the caller's list object itself, so registrations made on that list elsewhere
		// also reach this dispatcher.
		baxiEventListenerList = eventList;
	}

	/**
	 * Subscribes to the Baxi event.
	 *
	 * @param baxiCtrlEventListener Instance of class that implements the interface BaxiCtrlEventListener.
	 */
	void addBaxiCtrlEventListener (BaxiCtrlEventListener baxiCtrlEventListener) {
		// Registers under the BaxiCtrlEventListener.class key. The fire_ methods only call entries
		// stored under exactly that key.
		baxiEventListenerList.add (BaxiCtrlEventListener.class, baxiCtrlEventListener);
	}

	/**
	 * Unsubscribes from the Baxi event.
	 *
	 * @param baxiCtrlEventListener Instance of class that implements the interface BaxiCtrlEventListener.
	 */
	void removeBaxiCtrlEventListener (BaxiCtrlEventListener baxiCtrlEventListener) {
		// Passes the same key as add, so removal matches the pair that add stored.
		baxiEventListenerList.remove (BaxiCtrlEventListener.class, baxiCtrlEventListener);
	}
	
	/**
	 * Sets the object responsible for logging debug info.
	 *
	 * @param fileAccessBaxiCtrl the new file access object
	 */
	public void setFileAccessBaxiCtrl(FileAccess fileAccessBaxiCtrl) {
		this.fileAccessBaxiCtrl = fileAccessBaxiCtrl;
	}

	
	/**
	 * fire_OnDisplayText is call-back function for display text events.
	 *
	 * @param displaytextSourceID Id the id of source of the display text. This can be either BaxiCtrlConstants.DT_SOURCE_TERMINAL or
	 * BaxiCtrlConstants.DT_SOURCE_SERVICE_CENTER
	 * @param displaytextID ID of the predefined text to be displayed
	 * @param text is the string containing the message to be displayed on the display or written to the log file
	 */
	protected void fire_OnDisplayText(int displaytextSourceID, int displaytextID, String text) {
		// Logged before dispatch, so the trace shows the event even when no listener is registered
		// or a listener throws.
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnDisplayText   :: (" + Integer.toString(displaytextSourceID) + 
				"," + Integer.toString(displaytextID) + ") " + text);

		// Guaranteed to return a non-null array 
		Object[] listeners = baxiEventListenerList.getListenerList ();
		// Notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			// The array holds flat pairs: the even index is the key class and the next index is
			// the listener, hence the step of 2 and the cast of i + 1. Keys are compared by
			// identity.
			if (listeners[i] == BaxiCtrlEventListener.class) {
				// Each listener gets its own args instance. Calls run synchronously in list order,
				// and an exception from one listener leaves the remaining ones uncalled.
				DisplayTextEventArgs displayTextEventArgs = new DisplayTextEventArgs(this, displaytextSourceID, displaytextID, text);
				((BaxiCtrlEventListener) listeners[i + 1]).OnDisplayText(displayTextEventArgs);			
			}        
		}	 	
	}

	/**
	 * fire_OnTerminalReady is call-back function for terminal ready message
	 * received from BAXI.
	 */
	protected void fire_OnTerminalReady() {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnTerminalReady :: ");
		// Guaranteed to return a non-null array
		Object[] listeners = baxiEventListenerList.getListenerList ();
		// Notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {				
				// Built with only the dispatcher as source; the call itself is the signal.
				TerminalReadyEventArgs terminalReadyEventArgs = new TerminalReadyEventArgs(this);				
				((BaxiCtrlEventListener) listeners[i + 1]).OnTerminalReady(terminalReadyEventArgs);				
			}        
		}
	}

	/**
	 * fire_OnPrintText is call-back function for print text data to printer.
	 *
	 * @param text is the string containing the message to be printed on the receipt printer
	 */

	protected void fire_OnPrintText(String text) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "fire_OnPrintText :: " + text);
		// Guaranteed to return a non-null array
		Object[] listeners = baxiEventListenerList.getListenerList ();
		// Notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {				
				// The text is forwarded unchanged, and the full receipt text also goes to the log
				// at trace level.
				PrintTextEventArgs printTextEventArgs = new PrintTextEventArgs(this, text);				
				((BaxiCtrlEventListener) listeners[i + 1]).OnPrintText(printTextEventArgs);				
			}        
		}
	}

	/**
	 * fire_OnLocalMode is call-back function for local mode message.
	 * 
	 * @param timestamp 
	 */
	protected void fire_OnLocalMode(String localModeResultData, int result, int accumulatorUpdate, 
			int issuerId, String truncatedPAN, String timestamp, int verificationMethod, 
			String sessionNumber, String stanAuth, String sequenceNumber, int totalAmount, 
			int rejectionSource, String rejectionReason, int tipAmount, int surchargeAmount, 
			String terminalID, String acquirerMerchantID, String cardIssuerName, String responseCode, 
			String TCC, String AID, String TVR, String TSI, String ATC, String AED, 
			String IAC, String OrganisationNumber, String BankAgent, String EncryptedPAN, String AccountType) {

		// Only localModeResultData goes to the trace log. The other fields, including the
		// truncated and encrypted PAN, are only handed to listeners.
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnLocalMode     :: " + localModeResultData);
		// Guaranteed to return a non-null array
		Object[] listeners = baxiEventListenerList.getListenerList ();
		// Notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {
				// A new instance per listener, filled by setters, so one listener's changes
				// through these setters cannot reach another.
				LocalModeEventArgs localModeEventArgs = new LocalModeEventArgs(this);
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
				((BaxiCtrlEventListener) listeners[i + 1]).OnLocalMode(localModeEventArgs);
			}        
		}
	}

	/**
	 * fire_OnLastFinancialResult is call-back function for last financial result message.
	 * 
	 * @param timestamp 
	 */
	protected void fire_OnLastFinancialResult(String localModeResultData, int result, int accumulatorUpdate, 
			int issuerId, String truncatedPAN, String timestamp, int verificationMethod, 
			String sessionNumber, String stanAuth, String sequenceNumber, int totalAmount, 
			int rejectionSource, String rejectionReason,int tipAmount, int surchargeAmount, 
			String terminalID, String acquirerMerchantID, String cardIssuerName, String responseCode, 
			String TCC, String AID, String TVR, String TSI, String ATC, String AED, 
			String IAC, String OrganisationNumber, String BankAgent, String EncryptedPAN, String AccountType) {

		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnLastFinancialResult     :: " + localModeResultData);
		// Guaranteed to return a non-null array
		Object[] listeners = baxiEventListenerList.getListenerList ();
		// Notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {
				LastFinancialResultEventArgs lastFinancialResultEventArgs = new LastFinancialResultEventArgs(this);

				// Copies the same thirty values in the same order as fire_OnLocalMode. A field
				// added to one event needs adding to both parameter lists and both setter blocks.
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

				((BaxiCtrlEventListener) listeners[i + 1]).OnLastFinancialResult(lastFinancialResultEventArgs);
			}        
		}
	}

	/**
	 * fire_OnError is call-back function for OnError. 
	 *
	 * @param errorCode 
	 */
	protected void fire_OnError(int errorCode, String errorString) {
		// errorString is appended as is; a null string logs as "null" through string
		// concatenation.
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnError         :: errorCode = " + Integer.toString(errorCode) + " " + errorString);
		// Guaranteed to return a non-null array
		Object[] listeners = baxiEventListenerList.getListenerList ();
		// Notify the listeners that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {
				// Listeners are notified through OnBaxiError, and the code and text reach them
				// unchanged.
				BaxiErrorEventArgs baxiErrorEventArgs = new BaxiErrorEventArgs(this, errorCode,errorString);
				((BaxiCtrlEventListener) listeners[i + 1]).OnBaxiError(baxiErrorEventArgs);
			}        
		}
	}

	/**
	 * Fire on std rsp.
	 *
	 * @param respContent the resp content
	 */
	protected void fire_OnStdRsp(String respContent) {
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnStdRsp        :: respContent = " + respContent);
		// Notify the listeners that are interested in this event
		Object[] listeners = baxiEventListenerList.getListenerList();        
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {
				StdRspReceivedEventArgs stdRspReceivedEventArgs = new StdRspReceivedEventArgs(this, respContent);
				((BaxiCtrlEventListener) listeners[i + 1]).OnStdRspReceived(stdRspReceivedEventArgs);
			}        
		}
	}

	/**
	 * Fire on TLD received.
	 *
	 * @param type the type
	 * @param buf the buf
	 */
	protected void fire_OnTLDReceived (String type, byte[] buf) {
		// TLDParser.getTLDReadable formats buf for the log before any listener sees it, so this
		// formatting runs even when no listener is registered.
		fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Fire_OnTLDReceived   ::  \n" + TLDParser.getTLDReadable(buf));
		// Notify the listeners that are interested in this event
		Object[] listeners = baxiEventListenerList.getListenerList();        
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == BaxiCtrlEventListener.class) {
				TLDReceivedEventArgs tldReceivedEventArgs = new TLDReceivedEventArgs(this, type, buf);
				((BaxiCtrlEventListener) listeners[i + 1]).OnTLDReceived(tldReceivedEventArgs);
			}        
		}
	}
}
