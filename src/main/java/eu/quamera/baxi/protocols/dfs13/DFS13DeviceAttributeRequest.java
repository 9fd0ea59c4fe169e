/*
 * Wraps a received device attribute request: the package-private constructor copies frameLength
 * bytes of frame into _data with message type unknown.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

public class DFS13DeviceAttributeRequest extends DFS13Message {
	
	DFS13DeviceAttributeRequest(byte[] frame, int frameLength){
		super(Message.Type.DFS_13_FRAME);
		_cmd = Cmd.DEVICE_ATTRIBUTE_REQUEST;
		_dataLength = frameLength;
		_data = new byte[_dataLength];
		_usrMsgType = Message.UsrMsgType.UNKNOWN;
		System.arraycopy(frame, 0, _data, 0, _dataLength);
	}
}
