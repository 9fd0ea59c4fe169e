/*
 * Immutable event for one display text: source ID, text ID and text, set once. These are the same
 * three fields DFS13DisplayTextMessage parses from a display frame.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

public class DisplayTextEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;
	private final int sourceID;
	private final int textID;
	private final String displayText;

	public DisplayTextEventArgs(Object source, int sourceID, int textID, String displayText) {
		super(source);
		this.sourceID = sourceID;
		this.textID = textID;
		this.displayText = displayText;
	}

	public int getSourceID() {
		return sourceID;
	}

	public int getTextID() {
		return textID;
	}

	public String getDisplayText() {
		return displayText;
	}
}
