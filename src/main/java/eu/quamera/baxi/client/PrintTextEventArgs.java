/*
 * Immutable event holding one block of print text, set at construction and read back through
 * getPrintText.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

public class PrintTextEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;
	private final String printText;

	public PrintTextEventArgs(Object source, String printText) {
		super(source);
		this.printText = printText;
	}

	public String getPrintText() {
		return printText;
	}
}
