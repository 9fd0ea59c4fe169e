/*
 * Represents a DFS13 local-mode frame built in two ways. The byte constructor copies a received
 * frame and keeps it as a string. When the string contains ';', it is split into tokens that the
 * getLM getters read by position through getElement. The template constructor builds a three-byte
 * reply with no tokens. Text getters return "" for missing tokens, numeric ones return 0, and
 * getLMResult folds the template, verification method and status bytes into one code.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

//To be placed inside message under DFS_13_FRAME
public class DFS13LocalModeMessage extends DFS13Message{

	/**
	 * Null when the frame has no ';', so every token getter returns its empty or zero value.
	 */
	String []_tokens = null;
	String _dataString = null;
	
	
	public enum EnLMMessageTemplate{
		NOT_USED(0),
		SIMPLE_ACCEPTED_NO_UPDATE_ACC(1),
		SIMPLE_ACCEPTED_UPDATE_ACC(2),
		SIMPLE_REJECTED(3),
		SIMPLE_UNKNOWN(4);
		private int code;
	
		private EnLMMessageTemplate(int code){this.code=code;}
		public int getValue(){ return code; }
		/**
		 * Names the argument, not the constant it is called on.
		 */
		public String getString(EnLMMessageTemplate en){ 
			String result;
			switch(en){
			case NOT_USED:
				result = "NOT_USED";
				break;
			case SIMPLE_ACCEPTED_NO_UPDATE_ACC:
				result = "SIMPLE_ACCEPTED_NO_UPDATE_ACC";
				break;
			case SIMPLE_ACCEPTED_UPDATE_ACC:
				result = "SIMPLE_ACCEPTED_UPDATE_ACC";
				break;
			case SIMPLE_REJECTED:
				result = "SIMPLE_REJECTED";
				break;
			case SIMPLE_UNKNOWN:
				result = "SIMPLE_UNKNOWN";
				break;
			default:
				result = "NOT_USED";
				break;

			}
			return  result; 
		}

	}
	
		
	/**
	 * NOT_USED for received frames; only SIMPLE_UNKNOWN changes getLMResult.
	 */
	EnLMMessageTemplate lmt;
	
	public DFS13LocalModeMessage(byte []data, int dataLength){
		super(Message.Type.DFS_13_FRAME);
		this.lmt = EnLMMessageTemplate.NOT_USED;
		_dataLength = dataLength;
		_data = new byte [_dataLength];
		System.arraycopy(data, 0, _data,  0, _dataLength);
		_dataString = new String(Conversions.byteArr2CharArr(_data,_dataLength));
		if (_dataString.indexOf(';') !=  -1){
			// A limit of 50 caps the array at 50 entries, the last holding the remaining text, and
			// keeps trailing empty fields so positions stay aligned.
			_tokens = _dataString.split(";",50);
		}
		this._usrMsgType = Message.UsrMsgType.LOCAL_MODE;
		this._cmd = DFS13Message.Cmd.LOCAL_MODE;
	}

	/**
	 * Each template gives the command byte, a status byte (0x20, 0x21 or 0x29) and 0x30 or 0x20.
	 * NOT_USED is reported as fatal and leaves _data null, so the length is 0 and _dataString
	 * stays null.
	 */
	public DFS13LocalModeMessage(EnLMMessageTemplate lm){
		super(Message.Type.DFS_13_FRAME);
		lmt = lm;
					
		if ( lmt == EnLMMessageTemplate.SIMPLE_ACCEPTED_NO_UPDATE_ACC){
			_data = new byte[3];
			_data[0] = DFS13Message.Cmd.LOCAL_MODE;
			_data[1] = 0x20;
			_data[2] = 0x30;// ACK Update not done
		}
		else if ( lmt == EnLMMessageTemplate.SIMPLE_ACCEPTED_UPDATE_ACC){
			_data = new byte[3];
			_data[0] = DFS13Message.Cmd.LOCAL_MODE;
			_data[1] = 0x20;
			_data[2] = 0x20;// ACK Update done
		}
		else if ( lmt == EnLMMessageTemplate.SIMPLE_REJECTED ){
			_data = new byte[3];
			_data[0] = DFS13Message.Cmd.LOCAL_MODE;
			_data[1] = 0x21;
			_data[2] = 0x30;
		}
		else if ( lmt == EnLMMessageTemplate.SIMPLE_UNKNOWN){
			_data = new byte[3];
			_data[0] = DFS13Message.Cmd.LOCAL_MODE;
			_data[1] = 0x29;
			_data[2] = 0x30;			
		}
		else{
			NetsError.getInstance().fatal("enLMMessageTemplate: unknown type");
		}
		if (_data != null){
			_dataLength = _data.length;
			_dataString = new String(Conversions.byteArr2CharArr(_data,_dataLength));
		}
		else {
			_dataLength = 0;
		}
		this._usrMsgType = Message.UsrMsgType.LOCAL_MODE;
		this._cmd = DFS13Message.Cmd.LOCAL_MODE;
	}	


	@Override
	public int getLMResult(){
		int retVal;
		
		if(lmt == EnLMMessageTemplate.SIMPLE_UNKNOWN){
			retVal = 99;
		}
		else if( 3 == this.getLMVerificationMethod()){
			retVal = 3;
		}
		else if(_data[1] == 0x20){ // Accept
			switch(_data[2]){
			case 0x20: //Acc update 
			case 0x22:
				retVal = 0; 
				break;
			case 0x21:
				retVal = 2; 
				break;
			case 0x30: //No acc update 
				retVal = 1; 
				break;
			default:
				retVal = 0;
				break;
			}
		}
		else{
			retVal = 2;
		}
		return retVal;
	}
	@Override
	public String getLMResultData(){
		return(_dataString);
	}

	@Override
	public int getLMAckUpdate(){
		// Reads byte 2 as unsigned, 0 to 255.
		return (_data[2] & 0x00ff);
	}
	
	/**
	 * Parses characters 3 and 4 as a number, e.g. "07" gives 7. A string under five characters, a
	 * ';' in either position or a parse failure gives 0.
	 */
	@Override
	public int getLMIssuer(){
		int issuer = 0;
		
		//Local mode response must be of Legacy Format if issuer is valid
		if(_dataString == null || _dataString.length() < 5)
			return 0;
		
		if(_dataString.charAt(3) == ';' || _dataString.charAt(4) == ';')
		{
			return 0;
		}
		try{
			issuer = Integer.parseInt(_dataString.substring(3, 5));
		}
		catch(RuntimeException e){
			BaxiDebug.Print(e.getStackTrace().toString());
		}
		
		return issuer;
		
	}



	/**
	 * Drops the first five characters of token 0, the span getLMIssuer reads up to; a shorter
	 * token gives "".
	 */
	@Override
	public String getLMTruncatedPan(){
			if( _tokens == null) return ""; 
			if( _tokens[0].length() > 5){
				return _tokens[0].substring(5);
			}
			return "";
	}
	@Override
	public String getLMTimeStamp(){
		return getElement(1);
	}
	
	/**
	 * Only the exact strings "0" to "3" map to a number; anything else, including a missing token,
	 * gives -1.
	 */
	@Override
	public int getLMVerificationMethod(){
		String vm = getElement(2);
		int v;
		if( vm.equals("0")){
			v = 0;
		}
		else if ( vm.equals("1")){
			v = 1;
		}
		else if ( vm.equals("2")){
			v = 2;
		}
		else if ( vm.equals("3")){
			v = 3;
		}
		else{
			v = -1;
		}
		return v;
	}

	@Override
	public String getLMSessionNumber(){
		return getElement(3);
	}

	@Override
	public String getLMStanAuth(){
		return getElement(4);
	}	

	@Override
	public String getLMSequenceNumber(){
		return getElement(5);
	}
		
	/**
	 * An empty field or one Integer.parseInt rejects gives 0, and the exception is only printed;
	 * the other numeric getters work the same.
	 */
	@Override
	public int getLMTotalAmount(){
		int result = 0 ;
		if (getElement(6).length() > 0 ){
			try {
				result = Integer.parseInt(getElement(6));
			}
			catch(RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}
		}
		return result;
	}
	
	@Override
	public int getLMRejectionSource(){
		int result = 0;
		if (getElement(7).length() > 0 ){
			try {
				result = Integer.parseInt(getElement(7));
			}
			catch(RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}
		}
		return result;
	}

	@Override
	public String getLMRejectionReason(){
		return getElement(8);
	}
	
	@Override
	public int getLMTipAmount(){
		int result = 0 ;
		if (getElement(9).length() > 0 ){
			try {
				result = Integer.parseInt(getElement(9));
			}
			catch(RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}
		}
		return result;		
	}
	
	@Override
	public int getLMSurchargeAmount(){
		int result = 0;
		if (getElement(10).length() > 0 ){
			try {
				result = Integer.parseInt(getElement(10));
			}
			catch(RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}
		}
		return result;
	}
	
	@Override
	public String getLM_TerminalID(){
		return getElement(11);
	}
	@Override
	public String getLM_AcquirerMerchantID(){
		return getElement(12);
	}
	
	@Override
	public String getLM_CardIssuerName(){
		return getElement(13);
	}
	
	@Override
	public String getLM_ResponseCode(){
		return getElement(14);
	}

	@Override
	public String getLM_TCC(){
		return getElement(15);
	}
	
	@Override
	public String getLM_AID(){
		return getElement(16);
	}
	
	@Override
	public String getLM_TVR(){
		return getElement(17);
	}
	
	@Override
	public String getLM_TSI(){
		return getElement(18);
	}
	
	@Override
	public String getLM_ATC(){
		return getElement(19);
	}
	
	@Override
	public String getLM_AED(){
		return getElement(20);
	}
	
	@Override
	public String getLM_IAC(){
		return getElement(21);
	}
	@Override
	public String getLM_OrganisationNumber(){
		return getElement(22);
	}
	@Override
	public String getLM_BankAgent(){
		return getElement(23);
	}
	@Override
	public String getLM_EncryptedPAN(){
		return getElement(24);
	}
	@Override
	public String getLM_AccountType(){
		return getElement(25);
	}	
	/**
	 * Checks the index against the token count, so short frames give "" instead of throwing.
	 */
	private String getElement(int index){
		if (_tokens == null) return ""; 
		if( index <  _tokens.length)
			return(_tokens[index]);
		return("");
	}
	
}
