/*
 * Callbacks through which USB code reports errors, received data, connection notifications and log
 * lines.
 */
package eu.quamera.baxi.io;

public interface USBIOListener {
    void sendErrorToLinkLayer(USBErrorReason reason, String message);

    void sendToLinkLayer(byte[] buffer);

    void sendNotificationToLinkLayer(USBNotificationType type);

    void sendLog(String message);
}
