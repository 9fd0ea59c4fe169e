/*
 * Immutable event holding the response code of a standard response as a string, set once at
 * construction.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

public class StdRspReceivedEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;
	private final String responseCode;

	public StdRspReceivedEventArgs(Object source, String responseCode) {
		super(source);
		this.responseCode = responseCode;
	}

	public String getResponseCode() {
		return responseCode;
	}
}
