/*
 * Serializes a DeviceAttributesData into a fixed 51-byte device attribute frame. The constructor
 * right-pads ECRData to 32 characters on the passed object itself. getByteArray then writes the
 * command, BBSData, ECRData, two-digit printer and display widths, a '2' byte, two flag bytes and
 * a cutter byte.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13DeviceAttributesMessage extends DFS13Message {
	private DeviceAttributesData _DAData;

	/**
	 * Pads ECRData with spaces to exactly 32 characters; a longer value makes the array size
	 * negative, so the constructor throws NegativeArraySizeException.
	 */
	private void padECRDataWithSpace(){
		char[] spaces = new char[32 - _DAData.ECRData.length()];
		for (int i = 0; i<spaces.length; i++)
			spaces[i] = ' ';
		_DAData.ECRData = _DAData.ECRData.concat(new String(spaces));
	}
	
	public DFS13DeviceAttributesMessage(DeviceAttributesData DAData){
		super(Message.Type.DFS_13_FRAME);
		_DAData = DAData;
		_cmd = Cmd.DEVICE_ATTRIBUTE;
		padECRDataWithSpace();
		
	}

	
	
	/**
	 * The sections add up to 41 bytes plus BBSData, so the 51 bytes are filled exactly when
	 * BBSData has 10 characters.
	 */
	@Override
	public byte[] getByteArray(){
		byte[] ByteArray= new byte[51];
		int index = 0;
		String s;
		ByteArray[index++] = Cmd.DEVICE_ATTRIBUTE;
		
		System.arraycopy(Conversions.charArr2ByteArr(_DAData.BBSData.toCharArray(), _DAData.BBSData.length()), 0, ByteArray, index, _DAData.BBSData.length());
		index = index + _DAData.BBSData.length();
		System.arraycopy(Conversions.charArr2ByteArr(_DAData.ECRData.toCharArray(), _DAData.ECRData.length()), 0, ByteArray, index, _DAData.ECRData.length());
		index = index + _DAData.ECRData.length();
		
		s = "" + _DAData.PrinterWidth;
		// Single-digit widths gain a leading zero, so 8 becomes "08"; a value of 100 or more gives
		// three characters and moves every later byte one place.
		if (s.length() == 1){
			s = "0" + s;
		}
		if (s.length() < 1){
			s = "00";
		}
		System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, ByteArray, index, s.length());
		index = index + s.length();
		
		s = "" + _DAData.DisplayWidth;
		if (s.length() == 1){
			s = "0" + s;
		}
		if (s.length() < 1){
			s = "00";
		}
		System.arraycopy(Conversions.charArr2ByteArr(s.toCharArray(), s.length()), 0, ByteArray, index, s.length());
		index = index + s.length();
		
		ByteArray[index++] = 0x32;
		// First flag byte: 0x20 always, plus 0x01 when UseSplitDisplayText is 0, so the byte is
		// either a space (0x20) or '!' (0x21).
		ByteArray[index] = 0;
		if (_DAData.UseSplitDisplayText == 0){
			ByteArray[index] = (byte) (ByteArray[index] | 0x01);
		}
		ByteArray[index] = (byte) (ByteArray[index] | 0x20);
		index++;
		
		// Second flag byte always has 0x02 and 0x20 set; the other flags add 0x01, 0x04, 0x08,
		// 0x10 and 0x40, so with all of them set the byte is 0x7F.
		ByteArray[index] = 0;
		if (_DAData.IndicateEotTransaction == 1){
			ByteArray[index] = (byte) (ByteArray[index] | 0x01);
		}
		
		ByteArray[index] = (byte) (ByteArray[index] | 0x02);

		if (_DAData.AutoGetCustomerInfo == 1){
			ByteArray[index] = (byte) (ByteArray[index] | 0x04);
		}
		
		if (_DAData.TerminalReady == 1){
			ByteArray[index] = (byte) (ByteArray[index] | 0x08);
		}
		
		if (_DAData.UseDisplayTextID == 1){
			ByteArray[index] = (byte) (ByteArray[index] | 0x10);
		}
		
		ByteArray[index] = (byte) (ByteArray[index] | 0x20);
		if (_DAData.UseExtendedLocalMode == 1){
			ByteArray[index] = (byte) (ByteArray[index] | 0x40);
		}
		index++;
		
		// '1' when CutterSupport is 1, otherwise a space.
		if (_DAData.CutterSupport == 1){
			ByteArray[index++] = 0x31;
		} else {
			ByteArray[index++] = 0x20;
		}

		return ByteArray;
	}
	
	
}
