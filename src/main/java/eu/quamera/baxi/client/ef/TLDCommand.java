package eu.quamera.baxi.client.ef;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * TLD requests of the extra functionality. Each asks for the tag of the same name in TLDTag.
 */
public enum TLDCommand {

	VASCustomerInfo(TLDTag.VAS),
	PspCommand(TLDTag.PspCommand),
	CustomerId(TLDTag.CustomerID),
	InformationField1(TLDTag.InformationField1),
	CardValidation(TLDTag.CardValidation),
	PspVasIdCustomerInfo(TLDTag.PspVasId),
	CardInfoAllTags(TLDTag.ICC);

	private static final byte US = 0x1F;
	private static final byte RS = 0x1E;

	private final byte[] tag;

	private TLDCommand(byte[] tag) {
		this.tag = tag;
	}

	/**
	 * The four digit tag alone: a request for that tag.
	 */
	public byte[] getBytes() throws UnsupportedEncodingException {
		return tag.clone();
	}

	/**
	 * One TLD element: the first command's tag, and as its value the tags of the others, e.g.
	 * 2000 US 0008 US 20022001 RS.
	 */
	public static byte[] getCommandListAsBytes(TLDCommand[] commands) throws UnsupportedEncodingException {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		for (int i = 1; i < commands.length; i++) {
			value.write(commands[i].tag, 0, commands[i].tag.length);
		}
		ByteArrayOutputStream element = new ByteArrayOutputStream();
		element.write(commands[0].tag, 0, commands[0].tag.length);
		element.write(US);
		byte[] length = String.format("%04d", value.size()).getBytes("US-ASCII");
		element.write(length, 0, length.length);
		element.write(US);
		byte[] valueBytes = value.toByteArray();
		element.write(valueBytes, 0, valueBytes.length);
		element.write(RS);
		return element.toByteArray();
	}
}
