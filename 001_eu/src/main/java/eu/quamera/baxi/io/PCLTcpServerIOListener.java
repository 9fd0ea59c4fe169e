/*
 * Callbacks through which the TCP server layer hands received data, errors, connection
 * notifications and log lines upward.
 */
package eu.quamera.baxi.io;

public interface PCLTcpServerIOListener {
	public void sendErrorToLinkLayer(PCLTcpErrorReason reason,  java.lang.String Buf);
	public void sendToLinkLayer(byte[] buff);
	public void sendNotificationToLinkLayer(PCLTcpNotificationType notification);
	public void sendLog(String Buf);
}
