/*
 * Callbacks through which the TCP server hands received payloads, errors, connection events and
 * log text upward.
 */
package eu.quamera.baxi.io;

public interface TcpServerIOListener {
    public void sendErrorToLinkLayer(ErrorReason reason, String message);

    public void sendToLinkLayer(byte[] buf);

    public void sendNotificationToLinkLayer(NotificationType message);

    public void sendLog(String message);
}
