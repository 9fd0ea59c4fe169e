/*
 * Categories of failure passed with a message to the link layer's error callback.
 */
package eu.quamera.baxi.io;

public enum ErrorReason {
    NoError, Timeout, Receive, MessageLength, SocketListenError, Close, Send
};
