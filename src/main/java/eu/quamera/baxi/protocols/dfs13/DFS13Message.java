/*
 * Base type for DFS13 frames: it holds the raw bytes, their length and a command byte whose codes
 * are the Cmd constants. createMessageFromITU turns a received frame into the subclass picked by
 * its first byte, and getName labels a message by its command for logs. getByteArray and getLength
 * throw NotImplementedException here, so a frame the link layer sends needs a subclass that
 * overrides them.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.NotImplementedException;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13Message extends Message {

	protected byte[]	_data;
	protected int 		_dataLength;
	protected GuiCommand _GuiCmd;


	public void getByteArray(byte byteArray[]){

		throw new NotImplementedException();
	}

	public byte[] getByteArray(){

		throw new NotImplementedException();
	}


	/**
	 * Returns the stored array itself, not a copy.
	 */
	byte[] getData(){
		return(_data);
	}

	protected byte _cmd;
	public byte getCmd(){
		return(_cmd);
	}
	
	public static class Cmd {
		public static final byte PRINT_TEXT 		= (byte)'B';
		public static final byte DISPLAY_TEXT 		= (byte)'A';
		public static final byte LOCAL_MODE 		= (byte)'D';
		public static final byte SEND_DATA 			= (byte)'I';
		public static final byte STANDARD_RESP		= (byte)'[';
		public static final byte RESET_TIMER 		= (byte)'C';
		public static final byte DEVICE_ATTRIBUTE_REQUEST		= (byte)'`';
		public static final byte DEVICE_ATTRIBUTE				= (byte)'a';
		public static final byte STATUS_REQUEST_RESPONSE		= (byte)'b';	
		public static final byte STATUS_REQUEST_RESPONSE_TLD	= (byte)'c';		
		public static final byte TRANSFER_AMOUNT				= (byte)'Q';		
		public static final byte TRANSFER_CARD_DATA				= (byte)'R';
		public static final byte ADMINISTRATION 				= (byte)'S';
		public static final byte BIB							= (byte) 0xaa;
		public static final byte LAST_FINANCIAL_RESULT = (byte)'E';

		public static final byte LINKLAYER_CONTROL_MESSAGE = (byte)1;
	}
	
	public DFS13Message(Message.Type type){
		super(type);

	}


	public int getLength(){
		throw new NotImplementedException();
	}

	/**
	 * DISPLAY_TEXT labels include the text from getDisplayText; commands without a case, such as
	 * BIB, get the default label.
	 */
	@Override
	public String getName(){
		String commandName;

		switch ( this.getCmd() ) {
		case Cmd.PRINT_TEXT:
			commandName = "PRINT_TEXT";
			break;
		case Cmd.DISPLAY_TEXT:
			commandName = "DISPLAY_TEXT: " + this.getDisplayText();
			break;
		case Cmd.LOCAL_MODE:
			commandName = "LOCAL_MODE";
			break;
		case Cmd.SEND_DATA: /*Response message*/
			// Assumes any message with this command is a DFS13SendDataMessage; another class
			// throws ClassCastException.
			commandName = "SEND_DATA: " +((DFS13SendDataMessage)this).getSendDataCode().getValue();
			break;
		case Cmd.STANDARD_RESP:
			commandName = "SR";
			break;
		case Cmd.RESET_TIMER:
			commandName = "RESET_TIMER";
			break;
		case Cmd.LINKLAYER_CONTROL_MESSAGE:
			commandName = "LINKLAYER_CONTROL_MESSAGE";
			break;
		case Cmd.DEVICE_ATTRIBUTE:
			commandName = "DA";
			break;
		case Cmd.DEVICE_ATTRIBUTE_REQUEST:
			commandName = "DAR";
			break;
		case Cmd.STATUS_REQUEST_RESPONSE:
			commandName = "SRR";
			break;
		case Cmd.STATUS_REQUEST_RESPONSE_TLD:
			commandName = "SRR_TLD";
			break;
		case Cmd.TRANSFER_AMOUNT:
			commandName = "TRANSFER_AMOUNT";
			break;
		case Cmd.TRANSFER_CARD_DATA:
			commandName = "TRANSFER_CARD_DATA";
			break;
		case Cmd.ADMINISTRATION:
			commandName = "ADMINISTRATION";
			break;
		case Cmd.LAST_FINANCIAL_RESULT:
			commandName = "LAST_FINANCIAL_RESULT";
			break;
		default:
			commandName = "Unknown terminal cmd";
			break;
		}
		return commandName;

	}

	/**
	 * resultFrameIndex is the count of valid bytes; an empty array throws
	 * ArrayIndexOutOfBoundsException at resultFrame[0]. An unknown first byte, BIB included,
	 * yields an UNKNOWN_TERMINAL_FRAME control command instead of an exception.
	 */
	public static DFS13Message createMessageFromITU(Message.Type type, byte[] resultFrame,	int resultFrameIndex) {
		DFS13Message msg;

		switch(resultFrame[0]){
		case Cmd.DISPLAY_TEXT:
			msg = new DFS13DisplayTextMessage(resultFrame, resultFrameIndex);
			break;
		case Cmd.PRINT_TEXT:
			msg = new DFS13PrintTextMessage(resultFrame, resultFrameIndex);
			break;
		case Cmd.STANDARD_RESP:
			msg = new DFS13ResponseMessage(resultFrame, resultFrameIndex);
			break;
		case Cmd.RESET_TIMER:
			msg = new DFS13ResetTimerMessage(resultFrame, resultFrameIndex);
			break;
		case Cmd.DEVICE_ATTRIBUTE_REQUEST:
			msg = new DFS13DeviceAttributeRequest(resultFrame, resultFrameIndex);
			break;
		case Cmd.STATUS_REQUEST_RESPONSE:
			msg = new DFS13StatusRequestResponseMessage(resultFrame, resultFrameIndex);
			break;
		case Cmd.STATUS_REQUEST_RESPONSE_TLD:
			msg = new DFS13StatusRequestResponseTLD(resultFrame, resultFrameIndex);
			break;
		case Cmd.LOCAL_MODE:
			msg = new DFS13LocalModeMessage(resultFrame, resultFrameIndex);
			break;
		case Cmd.LAST_FINANCIAL_RESULT:
			msg = new DFS13LastFinancialTransactionResult(resultFrame, resultFrameIndex);				
			break;
			//Is response of data request
		case Cmd.SEND_DATA:
			// Drops the command byte first: a 10-byte frame gives a 9-byte copy of bytes 1 to 9.
			byte b[] = new byte[resultFrameIndex-1];
			System.arraycopy(resultFrame, 1, b, 0 , resultFrameIndex-1);
			msg = new DFS13SendDataMessage(b,b.length);
			break;
		default:
			msg = new ControlCommand(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME, Message.UsrMsgType.ERROR);
			break;
		}
		return msg;
	}


	// conversion from iso646 national characters to Æ Ø Å æ ø å
	void convertFromISOR646( byte[] frame, int frameLength){
		Conversions.replaceCharInByteArr('[', (char)0xc6,frame,frameLength); // Æ
		Conversions.replaceCharInByteArr('\\',(char)0xd8,frame,frameLength); // Ø
		Conversions.replaceCharInByteArr(']', (char)0xc5,frame,frameLength); // Å
		Conversions.replaceCharInByteArr('{', (char)0xe6,frame,frameLength); // æ
		Conversions.replaceCharInByteArr('|', (char)0xf8,frame,frameLength); // ø
		Conversions.replaceCharInByteArr('}', (char)0xe5,frame,frameLength); // å
	}


}
