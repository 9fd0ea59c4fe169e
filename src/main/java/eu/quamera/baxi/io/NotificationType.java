/*
 * Kinds of event a listener receives; the one constant marks a newly connected client.
 */
package eu.quamera.baxi.io;

public enum NotificationType {
    SOCKET_CLIENT_CONNECTED
};
