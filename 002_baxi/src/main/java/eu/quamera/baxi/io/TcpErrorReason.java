package eu.quamera.baxi.io;

/**
 * Types of outgoing error-messages to the link layer.
 */
public enum TcpErrorReason
{
	NoError,
	Timeout,
	Receive,
	MessageLength,
	SocketListenError,
	Close,
	Send
}
