/*
 * Immutable event holding a received TLD telegram and its type string; the byte array is stored
 * and returned as given, without a copy.
 */
package eu.quamera.baxi.client;

import java.util.EventObject;

public class TLDReceivedEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;
	private final String telegramType;
	private final byte[] telegram;

	public TLDReceivedEventArgs(Object source, String telegramType, byte[] telegram) {
		super(source);
		this.telegramType = telegramType;
		this.telegram = telegram;
	}

	public String getTelegramType() {
		return telegramType;
	}

	public byte[] getTelegram() {
		return telegram;
	}
}
