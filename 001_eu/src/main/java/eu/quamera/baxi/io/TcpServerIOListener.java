/*
 * Callbacks for a TCP server layer to pass received bytes, errors, notifications and log text
 * upward.
 */
package eu.quamera.baxi.io;

public interface TcpServerIOListener {
	public void sendErrorToLinkLayer(TcpErrorReason reason,  java.lang.String Buf);
	public void sendToLinkLayer(byte[] buff);
	public void sendNotificationToLinkLayer(TcpNotificationType notification);
	public void sendLog(String Buf);
}
