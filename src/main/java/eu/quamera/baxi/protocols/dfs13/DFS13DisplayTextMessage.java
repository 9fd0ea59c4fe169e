package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

/**
 * Display text frame: 'A', one digit source ID, four digit text ID, then the text to display.
 * ISO 646 national letters in the text are shown as Æ Ø Å æ ø å, as in print text.
 */
public class DFS13DisplayTextMessage extends DFS13Message {

	private static final int DISPLAY_HEADER_LENGTH = 6; // A, source, 4 digit text ID

	public DFS13DisplayTextMessage(byte[] inFrame, int inLength) {
		super(Message.Type.DFS_13_FRAME);
		_dataLength = inLength;
		_data = new byte[_dataLength];
		System.arraycopy(inFrame, 0, _data, 0, _dataLength);
		convertFromISOR646(_data, _dataLength);
		_usrMsgType = Message.UsrMsgType.DISPLAY_TEXT;
		_cmd = Cmd.DISPLAY_TEXT;
	}

	/**
	 * A warning of the library itself: source 3, text ID 0.
	 */
	public DFS13DisplayTextMessage(String theText) {
		this(Conversions.charArr2ByteArr(("A30000" + theText).toCharArray(), DISPLAY_HEADER_LENGTH + theText.length()),
				DISPLAY_HEADER_LENGTH + theText.length());
	}

	@Override
	public boolean isFormatOK() {
		return _dataLength >= DISPLAY_HEADER_LENGTH;
	}

	private String getFrameString() {
		return new String(Conversions.byteArr2CharArr(_data, _dataLength));
	}

	@Override
	public int getDisplayTextSourceID() {
		return _dataLength > 1 ? Character.digit(getFrameString().charAt(1), 10) : -1;
	}

	@Override
	public int getDisplayTextID() {
		try {
			return Integer.parseInt(getFrameString().substring(2, DISPLAY_HEADER_LENGTH));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Override
	public String getDisplayText() {
		return _dataLength > DISPLAY_HEADER_LENGTH ? getFrameString().substring(DISPLAY_HEADER_LENGTH) : "";
	}
}
