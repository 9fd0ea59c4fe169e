/*
 * Queue message of type LINK_LAYER_ERROR carrying the reason a transport failed; SerialWrapperIO
 * sends it with reason SOCKET.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * A transport failure reported to the link layer.
 */
public class DFS13LinkLayerErrorMessage extends Message {

	public enum ErrorReason { TIMEOUT, SOCKET, MESSAGE_LENGTH }

	public ErrorReason errorReason;

	public DFS13LinkLayerErrorMessage(ErrorReason errorReason) {
		super(Message.Type.LINK_LAYER_ERROR);
		this.errorReason = errorReason;
	}
}
