package eu.quamera.baxi.client;

/**
 * This class is the parameter class for the sendTLD method.
 */
public class SendTldArgs {

	/**
	 * "REQ", "RESP", "CMD", "STATUS" or "INFO".
	 */
	private String tldType;
	private byte[] tldField;

	public String getTldType() {
		return tldType;
	}

	public void setTldType(String tldType) {
		this.tldType = tldType;
	}

	public byte[] getTldField() {
		return tldField;
	}

	public void setTldField(byte[] tldField) {
		this.tldField = tldField;
	}
}
