package eu.quamera.baxi.client;

import java.util.EventListener;

public interface BaxiCtrlEventListener extends EventListener{
	
	/**
	 * This event occurs when a report has been received from the terminal.
	 *
	 * @param args The StdRspReceivedEventArgs object contains:
	 * respContent is the content of the report.
	 */
   void OnStdRspReceived (StdRspReceivedEventArgs args);  
   
   /**
    * This event occurs when a local mode result has been received from the terminal.
    *
    * @param args The LocalModeEventArgs object contains:
    * ResultData The resultData parameter contains encapsulated info.
    * The info can be expanded when needed. 
    * <br>
    * Result Integer that can be zero (0) if OK 
    * (cByteResult0OKonline ,  cByteResult1OKlocal), otherwise it will be 
    * negative (which means TRANSACTION_TERMINATED or 
    * TRANSACTION_REJECTED_DEVICE).
    * <br>
    * accumulatorUpdate accumulator update.
    * <br>
    * issuerId issuer Id of the card. 0 = unknown.
    * <br>
    * truncatedPan truncated PAN number (PAN with X in place of middle digits) 
    * of cardholder (56 bytes).
    * <br>
    * timeStamp
    * <br>
    * verificationMethod integer that can be zero (0) if verification 
    * OK (cByteResult0OKonline ,  cByteResult1OKlocal), otherwise it will 
	* be negative (which means TRANSACTION_TERMINATED or 
	* TRANSACTION_REJECTED_DEVICE).
	* <br>
	* sessionNumber if < 0 a failure has occurred. If > 0 then the transaction 
	* is OK and the session number is returned. sessionNumber is a unique 
	* four-digit number representing an event on the terminal. The value 0x0000 
	* means that the number has not been assigned yet.
	* <br>
	* stanAuth STAN auth number. A unique six-digit number representing 
	* an event on the terminal.
	* <br>
	* sequenceNumber the transaction sequence counter. Centralized counting of 
	* all transactions between payment control system and the terminal, involving 
	* the ECR (6 bytes).
	* <br>
	* totalAmount total amount for all ECR and manually entered amounts 
	* (from keyboard or card holder) (6 bytes).
	* <br>
	* rejectionSource DFS rejection source.
	* <br>
	* rejectionReason DFS rejection reason text.
	* <br>
	* tipAmount entered tip amount. An initial Tip value is a value inserted 
	* in the terminal and adjusted by the Cardholder tip by + or -10%.
	* (optional, maximum 6 bytes).
	* <br>
	* surchargeAmount entered Surcharge amount (Extra fee) - (optional, maximum 
	* 6 bytes).
	* <br>
	* terminalID Terminal Identifier (tid).
	* <br>
	* acquirerMerchantID acquirer merchant identifier.
	* <br>
	* cardIssuerName name of the card issuer
	* <br>
	* responseCode response code
	* <br>
	* TCC Terminal Contact Capability, kind of card contact, such as magstripe, chip etc.
	* <br>
	* AID when chip card is read, this is the Application Identifier for the chip application.
	* <br>
	* TVR when chip card is read, this is Terminal Verification Result. Representation of bytes. 
	* <br>
	* TSI when chip card is read, this is Transaction Status Indicators. Representation of bytes. 
	* <br>
	* ATC when chip card is read, this is Application Transaction Counter. Representation of bytes. 
	* <br>
	* AED when chip card is read, this is Application Expiration Date. Representation of bytes. 
	* <br>
	* IAC when chip card is read, this is Issuer Action Code. Representation of bytes.  
	* <br>
	* OrganisationNumber  
	* <br>
	* BankAgent 
	* <br>
	* EncryptedPAN
	* <br>
	* AccountType 
	 */
	void OnLocalMode(LocalModeEventArgs args);
	
	/**
    * This event occurs when the last financial result has been received from the terminal.
    *
    * @param args The LastFinancialResultEventArgs object contains:
    * ResultData The resultData parameter contains encapsulated info.
    * The info can be expanded when needed. 
    * <br>
    * Result Integer that can be zero (0) if OK 
    * (cByteResult0OKonline ,  cByteResult1OKlocal), otherwise it will be 
    * negative (which means TRANSACTION_TERMINATED or 
    * TRANSACTION_REJECTED_DEVICE).
    * <br>
    * accumulatorUpdate accumulator update.
    * <br>
    * issuerId issuer Id of the card. 0 = unknown.
    * <br>
    * truncatedPan truncated PAN number (PAN with X in place of middle digits) 
    * of cardholder (56 bytes).
    * <br>
    * timeStamp
    * <br>
    * verificationMethod integer that can be zero (0) if verification 
    * OK (cByteResult0OKonline ,  cByteResult1OKlocal), otherwise it will 
	* be negative (which means TRANSACTION_TERMINATED or 
	* TRANSACTION_REJECTED_DEVICE).
	* <br>
	* sessionNumber if < 0 a failure has occurred. If > 0 then the transaction 
	* is OK and the session number is returned. sessionNumber is a unique 
	* four-digit number representing an event on the terminal. The value 0x0000 
	* means that the number has not been assigned yet.
	* <br>
	* stanAuth STAN auth number. A unique six-digit number representing 
	* an event on the terminal.
	* <br>
	* sequenceNumber the transaction sequence counter. Centralized counting of 
	* all transactions between payment control system and the terminal, involving 
	* the ECR (6 bytes).
	* <br>
	* totalAmount total amount for all ECR and manually entered amounts 
	* (from keyboard or card holder) (6 bytes).
	* <br>
	* rejectionSource DFS rejection source.
	* <br>
	* rejectionReason DFS rejection reason text.
	* <br>
	* tipAmount entered tip amount. An initial Tip value is a value inserted 
	* in the terminal and adjusted by the Cardholder tip by + or -10%.
	* (optional, maximum 6 bytes).
	* <br>
	* surchargeAmount entered Surcharge amount (Extra fee) - (optional, maximum 
	* 6 bytes).
	* <br>
	* terminalID Terminal Identifier (tid).
	* <br>
	* acquirerMerchantID acquirer merchant identifier.
	* <br>
	* cardIssuerName name of the card issuer
	* <br>
	* responseCode response code
	* <br>
	* TCC Terminal Contact Capability, kind of card contact, such as magstripe, chip etc.
	* <br>
	* AID when chip card is read, this is the Application Identifier for the chip application.
	* <br>
	* TVR when chip card is read, this is Terminal Verification Result. Representation of bytes. 
	* <br>
	* TSI when chip card is read, this is Transaction Status Indicators. Representation of bytes. 
	* <br>
	* ATC when chip card is read, this is Application Transaction Counter. Representation of bytes. 
	* <br>
	* AED when chip card is read, this is Application Expiration Date. Representation of bytes. 
	* <br>
	* IAC when chip card is read, this is Issuer Action Code. Representation of bytes.  
	* <br>
	* OrganisationNumber  
	* <br>
	* BankAgent 
	* <br>
	* EncryptedPAN 
	* <br>
	* AccountType 
	 */
	void OnLastFinancialResult(LastFinancialResultEventArgs args);
	
	
   /**
    * This event is raised when a text should be displayed in a display.
    *
    * @param args the DisplayTextEventArgs contains:
    * Source the source of the display text. It is an enum that can be there values:
    * Terminal,ServiceCenter 
    * <br>
    * TextID the ID of the predefined text to be displayed
    * <br>
    * DisplayText the text to be displayed.
    */
   void OnDisplayText (DisplayTextEventArgs args);
   
   /**
    * This event is raised when some plain text should be printed on the receipt printer.
    *
    * @param args the PrintTextEventArgs contains:
    * PrintText the string that should be printed
    */
   void OnPrintText (PrintTextEventArgs args);
   
   /**
    * This event is raised when the terminal is ready.
    *
    * @param args the TerminalReadyEventArgs
    */
   void OnTerminalReady (TerminalReadyEventArgs args);

   /**
    * OnTLDReceived is called when an incoming TLD event from BAXI is received.
    *
    * @param args the TLDReceivedEventArgs contains
    * telegramType the actual telegram type 
    * <br>
    * telegram the Telegram as byte array
    */  
   void OnTLDReceived(TLDReceivedEventArgs args);

   /**
    * This event is raised when an error has occurred.
    * It holds the error code and a description.  
    *
    * @param args the BaxiErrorEventArgs object contains:
    * ErrorCode the error code
    * <br>
    * ErrorString the description of the error.
    */
   void OnBaxiError(BaxiErrorEventArgs args);  
}
