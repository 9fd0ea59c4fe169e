package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Status request response without TLD ('b'), sent by terminals too old for this library.
 */
class DFS13StatusRequestResponseMessage extends DFS13Message {

	public DFS13StatusRequestResponseMessage(byte[] inFrame, int inLength) {
		super(Message.Type.DFS_13_FRAME);
		_dataLength = inLength;
		_data = new byte[_dataLength];
		System.arraycopy(inFrame, 0, _data, 0, _dataLength);
		_usrMsgType = Message.UsrMsgType.SRR;
		_cmd = Cmd.STATUS_REQUEST_RESPONSE;
	}
}
