/*
 * Event with no data beyond its source; its arrival alone is the message.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

public class TerminalReadyEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	public TerminalReadyEventArgs(Object source) {
		super(source);
	}
}
