package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * Last financial result ('E'): the fields of a local mode frame, for the last transaction.
 */
public class DFS13LastFinancialTransactionResult extends DFS13LocalModeMessage {

	public DFS13LastFinancialTransactionResult(byte[] data, int dataLength) {
		super(data, dataLength);
		this._usrMsgType = Message.UsrMsgType.LAST_FINANCIAL_RESULT;
		this._cmd = DFS13Message.Cmd.LAST_FINANCIAL_RESULT;
	}
}
