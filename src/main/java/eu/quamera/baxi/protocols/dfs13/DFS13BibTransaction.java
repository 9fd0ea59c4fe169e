/*
 * Builds the outgoing BIB frame from the command's bibData string and bibAmount. getByteArray
 * switches on the first character of bibData and calls the getOperID/getInfo helpers, which cut
 * fixed-width fields out of bibData into the instance fields. It then sizes the buffer for that
 * subcommand and copies the fields in a set order, sometimes dropping trailing characters or
 * adding a 0x1c separator. The helpers must run earlier in the same call than the copies that read
 * them, because the fields otherwise still hold values from the previous call. Every amount
 * written is rendered as 11 zero-padded characters.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13BibTransaction extends DFS13Message {
	/**
	 * Six characters at bibData positions 1 to 6, refreshed by getOperID at the start of each
	 * getByteArray call and written right after the subcommand byte in every built frame.
	 */
	private String operID;
	/**
	 * Widths of the fields cut from bibData; the extraction helpers use the same widths as
	 * literals, and INFO_1_LEN also sets the amount width in getAmountString.
	 */
	private static final int INFO_1_LEN = 11;	// Info 1
	private static final int INFO_2_LEN = 11;	// Info 2
	private static final int INFO_3_LEN = 11;	// Info 3
	private static final int INFO_4_LEN = 25;	// Info 4
	private static final int INFO_5_LEN = 4;	// Info 5
	private static final int INFO_6_LEN = 6;	// Info 6
	private String info1;	// Card serial no.
	private String info2;	// Info 2
	private String info3;	// Info 3 etc.
	private String info5;
	private String info6;
	/**
	 * 25 characters at bibData positions 40 to 64, read by the card withdraw case.
	 */
	private String kid;
	
	
	/**
	 * Keeps only the command; bibData and bibAmount are read when getByteArray runs, so changes to
	 * the command object before serialization appear in the frame.
	 */
	public DFS13BibTransaction(GuiCommand gCmd){
		super(Message.Type.DFS_13_FRAME);
		_GuiCmd = gCmd;
		_cmd = Cmd.BIB;
	}
	
	
	/**
	 * The first byte is the BIB command and the second the subcommand from bibData's first
	 * character. Any first character without a case leaves buf null, and null is returned. An
	 * empty bibData throws from charAt(0) before any field is read.
	 */
	@Override
	public byte[] getByteArray(){
		int size = 0;
		int index = 0;
		boolean bWithCommissionDate = false;
		boolean bCardUsed = false;
		byte[] buf = null;
		
		
		getOperID();
		String s;
		
		switch(_GuiCmd.bibData.charAt(0)){
		
		case 0x31:	// Total offline
			getInfo1();
			getInfo2();
			getInfo3(29);
			getInfo5(40);
			getInfo6(44);
			
			// A missing, empty or blank info6 means no commission date, which makes the frame 6 bytes
			// shorter.
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				// 55 = 2 header bytes + 6 operator + 11 amount + 11 info1 + 10 info2 + 10 info3 +
				// 4 info5 + 1 separator; a commission date adds 6.
				size = 55;
			} else {
				bWithCommissionDate = true;
				size = 61;
			}
			
			buf  = new byte[size];
				
			buf[index++] = _cmd;
			buf[index++] = 0x31;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
			index += info1.length();
			
			// Info2 and info3 lose their last character here, so 11 characters become 10 bytes.
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length() - 1), 0, buf, index, info2.length() - 1);
			index += info2.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info3.toCharArray(), info3.length() - 1), 0, buf, index, info3.length() - 1);
			index += info3.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info5.toCharArray(), info5.length()), 0, buf, index, info5.length());
			index += info5.length();
			
			// 0x1c (ASCII file separator) ends the fixed part and is written even when no
			// commission date follows.
			buf[index++] = 0x1c;
			
			if (bWithCommissionDate){
				System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
				index += info6.length();
			}
						
			break;
			
		case 0x32:	// Transfer
			getInfo1();
			getInfo2();
			getInfo3(29);
			
			// Transfer carries two 6-character dates from bibData positions 40 to 45 and 46 to 51,
			// so info5 and info6 are read further out, at 65 and 69.
			String issueDate = _GuiCmd.bibData.substring(40, 46);
			String validDate = _GuiCmd.bibData.substring(46, 52);
			
			getInfo5(65);
			getInfo6(69);
			
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				// 66 = 19 for header, operator and amount + 10 info1 + 10 info2 + 11 info3 + 6 + 6
				// dates + 4 info5; this layout has no separator.
				size = 66;
			} else {
				bWithCommissionDate = true;
				size = 72;
			}
			
			buf  = new byte[size];

			buf[index++] = _cmd;
			buf[index++] = 0x32;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			// Here info1 and info2 are cut by one character while info3 is copied whole, the
			// reverse of the total offline layout.
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length() - 1);
			index += info1.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length()), 0, buf, index, info2.length() - 1);
			index += info2.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info3.toCharArray(), info3.length()), 0, buf, index, info3.length());
			index += info3.length();
			
			// Issue date
			System.arraycopy(Conversions.charArr2ByteArr(issueDate.toCharArray(), issueDate.length()), 0, buf, index, issueDate.length());
			index += issueDate.length();
			
			// Valid date
			System.arraycopy(Conversions.charArr2ByteArr(validDate.toCharArray(), validDate.length()), 0, buf, index, validDate.length());
			index += validDate.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info5.toCharArray(), info5.length()), 0, buf, index, info5.length());
			index += info5.length();
			
			if (bWithCommissionDate){
				System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
				index += info6.length();
			}	
			break;
		
		case 0x33:	// Reconciliation startup
			getInfo1();
			getInfo2();
			getInfo6(29);
			
			// Eleven spaces in info1 set bCardUsed, which leaves info1 out of the frame: 19 + 11
			// info2 + 1 separator = 31, against 42 when the 11 info1 bytes are included.
			if ("           ".equals(info1)){
				bCardUsed = true;
			} else {
				bCardUsed = false;
			}
			
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				size = bCardUsed ? 31 : 42;
			} else {
				bWithCommissionDate = true;
				size = bCardUsed ? 37 : 48;
			}
		
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x33;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length()), 0, buf, index, info2.length());
			index += info2.length();
			
			// The separator is written on every branch, so the optional date always follows a
			// 0x1c.
			if (bCardUsed){
				if (bWithCommissionDate){
					buf[index++] = 0x1c;
					System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
					index += info6.length();
				} else {
					buf[index++] = 0x1c;
				}
			} else {
				System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
				index += info1.length();
				
				buf[index++] = 0x1c;
				
				if (bWithCommissionDate){
					System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
					index += info6.length();
				}
			}
			
			
			break;	

		case 0x34:	// Preauthorization
			getInfo1();
			getInfo2();
			getInfo6(29);
			
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				// 31 = 19 for header, operator and amount + 1 flag byte derived from info1 + 11
				// info2; no separator, and a date adds 6.
				size = 31;
			} else {
				bWithCommissionDate = true;
				size = 37;
			}
			
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x34;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			// The flag is '1' only when info1 is eleven zeros; eleven spaces and any other value
			// both give '0'.
			if ("           ".equals(info1)){
				buf[index++] = 0x30;
			} else if ("00000000000".equals(info1)) {
				buf[index++] = 0x31;
			} else {
				buf[index++] = 0x30;
			}
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length()), 0, buf, index, info2.length());
			index += info2.length();
			
			if (bWithCommissionDate){
				System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
				index += info6.length();
			}
			
			break;

		
		case 0x35:	// Close cancel
			getInfo1();
			
			// Close cancel sends no amount: 8 = 2 header bytes + 6 operator, plus 11 info1 bytes
			// unless info1 is eleven spaces.
			bCardUsed = "           ".equals(info1);
			size = bCardUsed ? 8 : 19;
			
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x35;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			if (!bCardUsed){
				System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
				index += info1.length();
			}
			break;

		
		case 0x37:	// Card withdraw
			getInfo1();
			getInfo2();
			getInfo3(29);
			// Card withdraw never sends a commission date; 80 = 19 + 11 info1 + 10 info2 + 10
			// info3 + 4 info5 + 25 kid + 1 closing separator.
			kid = _GuiCmd.bibData.substring(40, 65);
			getInfo5(65);
			
			bWithCommissionDate = false;
			size = 80;
			
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x37;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
			index += info1.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length() - 1), 0, buf, index, info2.length() - 1);
			index += info2.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info3.toCharArray(), info3.length() - 1), 0, buf, index, info3.length() - 1);
			index += info3.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info5.toCharArray(), info5.length()), 0, buf, index, info5.length());
			index += info5.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(kid.toCharArray(), kid.length()), 0, buf, index, kid.length());
			index += kid.length();
			
			buf[index++] = 0x1c;			
			
			break;

		case 0x39:	// Retained card handling
			getInfo1();
			// 28 = 19 + info1 without its last two characters (9 bytes).
			size = 28;
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x39;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length() - 2), 0, buf, index, info1.length() - 2);
			index += info1.length() - 2;
			break;
		
		case 0x38:	// Merchant receipt
			
			// No special card
			getInfo1();
			getInfo2();
			getInfo3(29);
			getInfo5(40);
			getInfo6(44);
			
			// Without a date, 52 = 19 + 11 info1 + 4 info5 + 10 info2 + 8 info3; here info5
			// precedes info2 and info3 drops three characters.
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				size = 52;
			} else {
				bWithCommissionDate = true;
				size = 58;
			}
		
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x38;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
			index += info1.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info5.toCharArray(), info5.length()), 0, buf, index, info5.length());
			index += info5.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length() - 1), 0, buf, index, info2.length() - 1);
			index += info2.length() - 1;
			
			System.arraycopy(Conversions.charArr2ByteArr(info3.toCharArray(), info3.length() - 3), 0, buf, index, info3.length() - 3);
			index += info3.length() - 3;
			
			if (bWithCommissionDate){
				System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
				index += info6.length();
			}
			
			break;
			
		
		case 0x40:	// Noninitialized
			getInfo1();
			getInfo2();
			getInfo5(29);
			// 44 = 19 + 11 info1 + 4 info5 (read at position 29) + 10 info2.
			size = 44;
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x40;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
			index += info1.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info5.toCharArray(), info5.length()), 0, buf, index, info5.length());
			index += info5.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length() - 1), 0, buf, index, info2.length() - 1);
			index += info2.length();
			
			break;
		
		case 0x41:	// Quiet card handling			
			// Only header, operator and amount are sent: 2 + 6 + 11 = 19.
			size = 19;
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x41;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			break;
		
		case 0x42:	// Alarm with pos
		case 0x43:	// Alarm without pos
			
			getInfo1();
			// Both alarm subcommands share one layout and echo bibData's first character as the
			// subcommand byte; info6 comes from position 69, giving 30 = 19 + 11 info1, or 36 with
			// a date.
			getInfo6(69);
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				size = 30;
			} else {
				bWithCommissionDate = true;
				size = 36;
			}
			
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = (byte)_GuiCmd.bibData.charAt(0);
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
			index += info1.length();
			
			if (bWithCommissionDate){
				System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
				index += info6.length();
			}
			break;
		
		case 0x44:	// Retained card
			// Same layout, sizes and eleven-space check as reconciliation startup, under
			// subcommand 0x44.
			getInfo1();
			getInfo2();
			getInfo6(29);
			
			if ("           ".equals(info1)){
				bCardUsed = true;
			} else {
				bCardUsed = false;
			}
			
			if (info6 == null || info6.trim().isEmpty()){
				bWithCommissionDate = false;
				size = bCardUsed ? 31 : 42;
			} else {
				bWithCommissionDate = true;
				size = bCardUsed ? 37 : 48;
			}
		
			buf  = new byte[size];
			
			buf[index++] = _cmd;
			buf[index++] = 0x44;
			
			System.arraycopy(Conversions.charArr2ByteArr(operID.toCharArray(), operID.length()), 0, buf, index, operID.length());
			index += operID.length();
			
			s = getAmountString(_GuiCmd.bibAmount);
			System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, buf, index, s.length());
			index += s.length();
			
			System.arraycopy(Conversions.charArr2ByteArr(info2.toCharArray(), info2.length()), 0, buf, index, info2.length());
			index += info2.length();
			
			if (bCardUsed){
				if (bWithCommissionDate){
					buf[index++] = 0x1c;
					System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
					index += info6.length();
				} else {
					buf[index++] = 0x1c;
				}
			} else {
				System.arraycopy(Conversions.charArr2ByteArr(info1.toCharArray(), info1.length()), 0, buf, index, info1.length());
				index += info1.length();
				
				buf[index++] = 0x1c;
				
				if (bWithCommissionDate){
					System.arraycopy(Conversions.charArr2ByteArr(info6.toCharArray(), info6.length()), 0, buf, index, info6.length());
					index += info6.length();
				}
			}
			
			break;	

		default:
		}
		
		return buf;
	}
	
	
	/**
	 * If bibData is shorter than 7 characters, operID becomes empty; later fields then shift left
	 * and the unused tail of the fixed-size buffer stays zero.
	 */
	private void getOperID(){
		try{
			operID = _GuiCmd.bibData.substring(1,7);
		} catch (StringIndexOutOfBoundsException e){
			operID = "";
		}
	}
	
	/**
	 * Left-pads the decimal amount with '0' to 11 characters, e.g. 1250 gives "00000001250"; a
	 * negative amount keeps its sign after the zeros, as -5 gives "000000000-5". An int's decimal
	 * form never exceeds 11 characters, so len is never negative.
	 */
	private String getAmountString(int amount){
		String s = Integer.toString(amount);
		int len = INFO_1_LEN - s.length();
		
		char[] c = new char[len];
		for (int i = 0; i < len; i++){
			c[i] = 0x30;
		}
		
		s = new String(c);
		s = s + amount;
		
		return s;
	}
	
	/**
	 * Positions 7 to 17; like the other helpers, it stores an empty string instead of throwing
	 * when bibData is too short.
	 */
	private void getInfo1(){
		try {
			info1 = _GuiCmd.bibData.substring(7,18);
		} catch (StringIndexOutOfBoundsException e){
			info1 = "";
		}
	}

	
	private void getInfo2(){
		try {
			info2 = _GuiCmd.bibData.substring(18,29);
		} catch (StringIndexOutOfBoundsException e){
			info2 = "";
		}
		
	}
		
	/**
	 * The offset depends on the subcommand; at 29 info3 directly follows info2.
	 */
	private void getInfo3(int offset){
		try {
			info3 = _GuiCmd.bibData.substring(offset, offset + 11);
		} catch (StringIndexOutOfBoundsException e){
			info3 = "";
		}

	}
	
	private void getInfo5(int offset){
		try {
			info5 = _GuiCmd.bibData.substring(offset, offset + 4);
		} catch (StringIndexOutOfBoundsException e){
			info5 = "";
		}
	}

	/**
	 * An empty or blank result is what the callers treat as having no commission date, which
	 * selects the shorter frame size.
	 */
	private void getInfo6(int offset){
		try {
			info6 = _GuiCmd.bibData.substring(offset, offset + 6);
		} catch (StringIndexOutOfBoundsException e){
			info6 = "";
		}
	}

}
