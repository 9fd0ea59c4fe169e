package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Tells the link layer to connect to or disconnect from the terminal. Never sent to the terminal.
 */
public class DFS13LinkLayerControlMessage extends DFS13Message {

	public enum LinkControl { CONNECT, DISCONNECT }

	LinkControl linkControl;

	public DFS13LinkLayerControlMessage(LinkControl linkControl) {
		super(Message.Type.LINK_LAYER_CONTROL);
		this.linkControl = linkControl;
		_cmd = Cmd.LINKLAYER_CONTROL_MESSAGE;
	}
}
