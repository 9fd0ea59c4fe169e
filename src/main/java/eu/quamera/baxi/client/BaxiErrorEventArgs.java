/*
 * Immutable event holding an error code and its text, both set at construction; listeners receive
 * it in OnBaxiError.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

public class BaxiErrorEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;
	private final int errorCode;
	private final String errorString;

	public BaxiErrorEventArgs(Object source, int errorCode, String errorString) {
		super(source);
		this.errorCode = errorCode;
		this.errorString = errorString;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorString() {
		return errorString;
	}
}
