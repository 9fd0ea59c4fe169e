package eu.quamera.baxi.client;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.util.Conversions;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Helper class to validate input.
 */

public class InputValidator{
	/**
	 * Read only by validateForOpen, which queries the controller's current settings each time it
	 * runs.
	 */
	private BaxiCtrl _baxiCtrl;
	
	/**
	 * Instantiates a new input validator.
	 *
	 * @param baxiCtrl the baxi controller object
	 */
	InputValidator(BaxiCtrl baxiCtrl)
	{
		_baxiCtrl = baxiCtrl;
	}
	
	/**
	 * Checks if the supplied string has only alpha numerical chacters. No other
	 * chacaters is permitted even spaces and underscores.
	 *
	 * @param str the string to be checked
	 * @return true if string contains only alpha numerical chacaters
	 */
	boolean isAlphaNumeric (String str) {	
		boolean bAlphaNumeric = true;
		
		if (str == null) {
			bAlphaNumeric = false;
		}
		// Only ASCII a-z, A-Z and 0-9 pass, and the loop stops at the first other character. An
		// empty string returns true, so callers that need a value must test the length themselves,
		// as validateForTransferAmount does.
		for (int i = 0; i < str.length() && bAlphaNumeric == true; i++) {
			if (((str.charAt(i) < 'a' || str.charAt(i) > 'z') 		/* alphabet letter */
				&&  (str.charAt(i) < 'A' || str.charAt(i) > 'Z')) 	/* alphabet letter */
				&&	(str.charAt(i) < '0' || str.charAt(i) > '9')) 	/* digit 0..9 */	{
				bAlphaNumeric = false;
			}
		}
		return bAlphaNumeric;
	}
	
	/**
	 * Checks if the supplied byte is an alphabetic character.
	 *
	 * @param b the ascii code
	 * @return true if the byte is an alpha chacater a-zA-Z
	 */
	boolean isAlpha (byte b) {
		boolean bAlpha = false;
		// Masking with 0xff maps the byte to 0..255, so bytes 128..255 can never fall in the ASCII
		// letter ranges.
		if ((b & 0xff) >= 'a' && (b & 0xff) <= 'z') {
				bAlpha = true;
		}
		if ((b & 0xff) >= 'A' && (b & 0xff) <= 'Z') {
			bAlpha = true;	
		}
		return bAlpha;		
	}
	
	/**
	 * Validates if the Com/COM port number is valid.
	 *
	 * @param portNum the com port number
	 *@return true if port number os within a valid range
	 */
	boolean validateComPort( int portNum )
	{
		
		// Port 0 passes here, but validateForOpen then requires a non-empty device string for it
		// (reject 7416).
		if ((portNum >= 0) &&
			(portNum <= 99)) {
			return true;
		}
		return false;						
	}
	
	boolean validateBaudRate( int baud )
	{
		boolean result = false;
		   
		switch(baud) {
			case 1200:
			case 9600:
			case 19200:
			case 38400:
			case 57600:
			case 115200:
				result = true;
				break;
			default:
				result = false;
				break;
		}
		return result;		
	}

	
	/**
	 * Validates if host IP port.
	 *
	 * @param port the ip port of the remote host
	 * @return true if port is a valid ip port 
	 */
	boolean validateHostIpPort( int port )
	{
		if ((port > 1023) &&
			(port <= 65535)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Validates if host IP address is a Valid IP address
	 *
	 * @param value the ip address, to check
	 * @return true if ip address is a valid address
	 */
	
	boolean validateHostIpAddress( String value )
	{
		InetAddress a;
		try {
			 // getByName also accepts a host name and may do a DNS lookup, so this can block and
			 // depends on the network. A null or empty value resolves to the loopback address and
			 // passes.
			 a = InetAddress.getByName(value);
		} catch (UnknownHostException e) {
			System.err.println("Caught UnknownHostException: " + e.getMessage());
		    return false;
		}
		 if (a != null) {
		     return true;
		 } else {
			 return false;
		 }
	}
	
	/**
	 * Validate display width.
	 *
	 * @param value the size of the display 
	 * @return true if the display size is correct
	 */
	
	boolean validateDisplayWidth (int value)
	{
		if ((value >= 10) && 
			(value <= 99)) { /* typical two digit value */
			return true;
		}
		return false;		
	}
	
	/**
	 * Validate a boolean.
	 *
	 * @param value the value to check
	 * @return true, if value is correct 
	 */
	boolean validateBoolean( int value )
	{
		if ((value == 0) || (value == 1)) {
			return true;
		} else {
			BaxiDebug.Print("Boolean out of range:"+Integer.toString(value));
			return false;
		}
	}

	/**
	 * Validate printer width.
	 *
	 * @param value the width of the printer
	 * @return true if printer width is valid
	 */
	boolean validatePrinterWidth(int value)
	{
		// 0 is accepted as its own case; otherwise 18..99 is required, so 1..17 are rejected.
		if (value == 0) {
			return true;
		}
		if ((value < 18) || (value > 99)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Validates the the log file prefix is valid.
	 *
	 * @param prefixStr the prefix 
	 * 
	 */
	boolean validateLogFilePrefix(String prefixStr)
	{
		boolean result = true;
		
		// An empty prefix passes. prefixStr must be non-null, because length() is called on it
		// directly.
		if (prefixStr.length() > 20) {
			BaxiDebug.Print("LogFilePrefix too long:"+Integer.toString(prefixStr.length()));
			result = false;
		}

		return result;
	}
	
	/**
	 * Validates the the log file path is valid.
	 *
	 * @param pathStr the path string to be checked 
	 * 
	 */
	boolean validateLogFilePath(String pathStr)
	{
		boolean result = true;
		if (pathStr.length() > 150) {
			result = false;
		} else if (pathStr.length() < 2) {
			result = false;
		}
		return result;
	}

	/**
	 * Validate trace level is a valid trace level.
	 *
	 * @param value of the trace level
	 * 
	 */
	boolean validateTraceLevel( int value )
	{
		boolean result;

		if ((value <= 5) && (value >= 0)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * validateVendorInfoExtended
	 * @param vendorInfoExt the extended vendor info to be validated
	 * @return true if is valid
	 */
	
	boolean validateVendorInfoExtended ( String vendorInfoExt )
	{
		boolean bOK = true;
		byte[] str = new byte[vendorInfoExt.length()];
		int numberOfDelimiters = 0;
		int length = vendorInfoExt.length();
		
		str = Conversions.charArr2ByteArr(vendorInfoExt.toCharArray(), vendorInfoExt.length());
		for (int i = 0; i < length; i++) {
			// Only 32..126 passes. The mask keeps bytes above 127 from reading as negative and
			// slipping under the 32 test.
			if (((str[i] & 0x000000FF) < 32) || ((str[i] & 0x000000FF) >= 127)) { /* non printable character */
				BaxiDebug.Print("VendorInfoExtended : non printable character");
				bOK = false;
				break;
			}
		}
		// Number of delimiters
		if (bOK) {
			// Each check is skipped once an earlier one fails. The length check (7..32) stays
			// before the vendor name test, which reads str[0]..str[3]. Example: "ABC;;;;" has
			// length 7 and four delimiters, and passes.
			for (int i=0; i < length; i++) {
				if (str[i] == ';') {
					numberOfDelimiters++;
				}
			}
			// Exactly four ';' split the value into five fields, the first being the vendor name.
			if (numberOfDelimiters != 4) {
				BaxiDebug.Print("VendorInfoExtended : not 4 delimiters.");
				bOK = false;
			}
		} 
		// Length
		if (bOK && (length < 7 || length > 32)) { /* invalid length */
			BaxiDebug.Print("VendorInfoExtended : invalid length");
			bOK = false;
		}
		// Vendor name: three letters followed by ';'
		if (bOK && (!isAlpha(str[0] ) || !isAlpha(str[1]) ||	
				!isAlpha(str[2]) || str[3] != ';'  )){
			// Example: "ABC;1;2;3;4" passes, while "AB1;x;y;z;w" fails here.
			BaxiDebug.Print("VendorInfoExtended : invalid Vendor Name");
			bOK = false;
		}
		return bOK;
	}		

	/**
	 * Validates the operator ID. Only character 0-9 is permitted.
	 *
	 * @param OperID the oper id to be checked
	 * @return true if operator ID is valid
	 */
	private boolean checkOperID(String OperID)
	{
		boolean bSuccess = true;
		
		// Requires exactly four ASCII digits; null, any other length or any other character gives
		// false.
		if ( OperID != null ) {
			if ( OperID.length() == 4 ) {
				for ( int i = 0; i < 4; i++ ) {
					if ( ( OperID.charAt(i) > '9' || OperID.charAt(i) < '0' ) ) {
						bSuccess = false;
						break;
					}
				}
			}
			else {
				bSuccess = false;
			}
		}
		else {
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * Validate for open the supplied data is valid before attempting to open connection to the Baxi.
	 *
	 * @return -1 if all settings are valid, otherwise the reject code
	 */
	int validateForOpen()
	{
		int rejectCode;
		
		// Checks run in this fixed order and only the first failure is reported. Every later check
		// is skipped by the rejectCode == -1 guard.
		rejectCode = -1; /* hopeful, assume everything is OK and rejectCode will be updated below */

		if (rejectCode == -1 && !validateLogFilePrefix(_baxiCtrl.getLogFilePrefix())) {
			rejectCode = MethodReject.PROPERTY_LOG_FILE_PREFIX;
		}
		if (rejectCode == -1 && !validateLogFilePath(_baxiCtrl.getLogFilePath())) {
			rejectCode = MethodReject.PROPERTY_LOG_FILE_PATH;
		}
		if (rejectCode == -1 && !validateHostIpAddress(_baxiCtrl.getHostIpAddress())) {
			rejectCode = MethodReject.PROPERTY_HOST_IP_ADDRESS;
		}
		if (rejectCode == -1 && !validateVendorInfoExtended(_baxiCtrl._VendorInfoExtended)) {
			rejectCode = MethodReject.PROPERTY_VENDOR_INFO_EXTENDED;
		}

		if (rejectCode == -1 && !validateTraceLevel(_baxiCtrl.getTraceLevel())) {
			rejectCode = MethodReject.PROPERTY_TRACE_LEVEL;
		}
		if (rejectCode == -1 && !validateBaudRate(_baxiCtrl.getBaudRate())) {
			rejectCode = MethodReject.PROPERTY_BAUD_RATE;
		}
		if (rejectCode == -1 && !validateComPort(_baxiCtrl.getComPort())) {
			rejectCode = MethodReject.PROPERTY_COM_PORT;
		}
		// Port 0 is the only case that needs the device string; for ports 1..99 it is not checked.
		if (rejectCode == -1 && (_baxiCtrl.getComPort() == 0) && ((_baxiCtrl.getDeviceString() == null) || (_baxiCtrl.getDeviceString().length() == 0))) {
			rejectCode = MethodReject.PROPERTY_DEVICE_STRING;
		}
		if (rejectCode == -1 && !validateHostIpPort(_baxiCtrl.getHostPort())) {
			rejectCode = MethodReject.PROPERTY_HOST_PORT;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getIndicateEotTransaction())) {
			rejectCode = MethodReject.PROPERTY_INDICATE_EOT_TRANSACTION;
		}

		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getCutterSupport())) {
			rejectCode = MethodReject.PROPERTY_CUTTER_SUPPORT;
		}
		if (rejectCode == -1 && !validatePrinterWidth(_baxiCtrl.getPrinterWidth())) {
			rejectCode = MethodReject.PROPERTY_PRINTER_WIDTH;
		}
		if (rejectCode == -1 && !validateDisplayWidth(_baxiCtrl.getDisplayWidth())) {
			rejectCode = MethodReject.PROPERTY_DISPLAY_WIDTH;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getPowerCycleCheck())) {
			rejectCode = MethodReject.PROPERTY_POWER_CYCLE_CHECK;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getTidSupervision())) {
			rejectCode = MethodReject.PROPERTY_TID_SUPERVISION;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getAutoGetCustomerInfo())) {
			rejectCode = MethodReject.PROPERTY_AUTO_GET_CUSTOMER_INFO;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getTerminalReady())) {
			// Codes do not follow check order (7416 comes after 7407, then 7420..7426), so a
			// code's position in this list cannot be inferred from its value.
			rejectCode = MethodReject.PROPERTY_TERMINAL_READY;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getUseDisplayTextID())) {
			rejectCode = MethodReject.PROPERTY_DISPLAY_ID;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getUseExtendedLocalMode())) {
			rejectCode = MethodReject.PROPERTY_EXTENDED_LOCALMODE;
		}
		if (rejectCode == -1 && !validateBoolean(_baxiCtrl.getUseSplitDisplayText())) {
			rejectCode = MethodReject.PROPERTY_DO_NOT_SPLIT_DISPLAY_TEXT;
		}
		
		return rejectCode;
	} 
	


	/**
	 * Validate for transfer amount the supplied data is valid before attempting to transfer amount
	 *
	 * @param cmd the gui command object that defines the content of a DFS transfer amount
	 * @return -1 if valid, otherwise the reject code
	 */
	int validateForTransferAmount(GuiCommand cmd)
	{
		int result = -1; /* hopefully, assume all is OK, override if wrong */
		// Each type must fit one unsigned byte, 0..255.
		if ( (cmd.Type1 < 0) || (cmd.Type1 > 255) || (cmd.Type2 < 0) || (cmd.Type2 > 255)|| (cmd.Type3 < 0) || (cmd.Type3 > 255)) {

			result = MethodReject.ARG_TRANSFER_AMOUNT_INVALID_TYPE;
		}
		if (result == -1 && cmd.Data != null && cmd.Data.length() > 40) {
			result = MethodReject.ARG_TRANSFER_AMOUNT_DATA_TOO_LONG;
		}
		if (result == -1 && cmd.ArticleDetails != null && cmd.ArticleDetails.length() > 512) {
			result = MethodReject.ARG_TRANSFER_AMOUNT_ART_DETAILS_TOO_LONG;
		}
		if (result == -1 && !checkOperID(cmd.OperID)) {
			result = MethodReject.ARG_INVALID_OPERID;
		}
		// A null or empty PaymentConditionCode or AuthCode skips these tests. Length is checked
		// first, so an overlong non-alphanumeric value gets the length code.
		if (result == -1 && cmd.PaymentConditionCode != null && cmd.PaymentConditionCode.length() != 0) {
			if (cmd.PaymentConditionCode.length() > 3) {
				result = MethodReject.ARG_TRANSFER_AMOUNT_PCC_TOO_LONG;
			}
			else if (!isAlphaNumeric(cmd.PaymentConditionCode)) {
				result = MethodReject.ARG_TRANSFER_AMOUNT_PCC_NOT_ALPHA_NUMERIC;
			}
		}
		if (result == -1 && cmd.AuthCode != null && cmd.AuthCode.length() != 0) {
			if (cmd.AuthCode.length() > 15) {
				result = MethodReject.ARG_TRANSFER_AMOUNT_AUTHCODE_TOO_LONG;
			} else if(!isAlphaNumeric(cmd.AuthCode)) {
				result = MethodReject.ARG_TRANSFER_AMOUNT_AUTHCODE_NOT_ALPHA_NUMERIC;
			}
		}
	    return result;
	}

	
	/**
	 * Validate for transfer card data the supplied data is valid before attempting to transfer.
	 * the card data
	 *
	 * @param trackType is not used
	 * @param trackData the card data as string
	 * @return -1 if valid, otherwise the reject code
	 */
	int validateForTransferCardData(int trackType, String trackData)
	{
		int result = -1; /* hopefully, assume all is OK, override if wrong */
		
		// trackType is never read. trackData must be non-null and 1..100 characters long.
		if ((trackData.length() > 100) || (trackData.length() == 0)) {
			result = MethodReject.ARG_INVALID_TRACK_LENGTH;
		}
		
	    return result;
	}
	
	/**
	 * Validate for admin the supplied data is valid before attempting the administration command.
	 *
	 * @param AdmCode administration code
	 * @param OperID operator ID
	 * @return -1 if administration command is valid, otherwise the reject code
	 */
	int validateForAdmin(int AdmCode, String OperID)
	{
		int result = -1; /* hopefully, assume all is OK, override if wrong */

		if ((AdmCode < 12336) || (AdmCode > 12800)) { /* range 0x3030 to 0x3200 */
			result = MethodReject.ARG_INVALID_ADMIN_CODE;
		}

		// OperID is checked only when AdmCode passed, so a bad code hides a bad operator ID.
		if (result == -1 && !checkOperID(OperID)) {
			result = MethodReject.ARG_INVALID_OPERID;
		}
		return result;
	}
	
	/**
	 * Validate for bib admin the supplied data is valid before attempting the administration command.
	 *
	 * @param AdmCode administration code
	 * @param OperID operator ID
	 * @return -1 if administration command is valid, otherwise the reject code
	 */
	int validateForBibAdmin(int AdmCode, String OperID)
	{
		int result = -1; /* hopefully, assume all is OK, override if wrong */

		if ((AdmCode < 48) || (AdmCode > 36864)) { /* range 0x30 to 0x9000 */
			result = MethodReject.ARG_INVALID_ADMIN_CODE;
		}
		if (result == -1) {
			// Six characters, each a digit or a space
			if (OperID.length() == 6) {
				// Each character must be a digit or a space, so six spaces pass. The loop does not
				// stop early, but any failure leaves 7506. OperID must be non-null.
				for (int i = 0; i < 6; i++) {
					if (OperID.charAt(i) != ' ' && (OperID.charAt(i) < '0' || OperID.charAt(i) > '9')) {
						result = MethodReject.ARG_INVALID_OPERID;
					}
				}
			}
			else {
				result = MethodReject.ARG_INVALID_OPERID;
			}
		}
		
		return result;
	}

	/**
	 * Validate for bib transaction the supplied data is valid before attempting the transaction command.
	 * 
	 * Note currently only empty transaction data is rejected here.
	 *
	 * @param args the bibTransactionArgs object that contains the DFS transaction
	 * @return -1 if transaction is valid, 7500 if the transaction data is empty
	 */
	int validateForBibTransaction(BiBTransactionArgs args)
	{
		int result = -1; /* hopefully, assume all is OK, override if wrong */

		if (args.getTransactionData().isEmpty()) { /* no subcode to send */
			return MethodReject.ARG;
		}
		char transactionDataFirstChar = args.getTransactionData().charAt(0);
		
		switch(transactionDataFirstChar)
		{
			default:
		}
		return result;
	}
	
}
