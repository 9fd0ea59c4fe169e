/*
 * Adapts a TcpServerWrapper to the TerminalIO contract. Connect, disconnect, open, close and send
 * are delegated to the wrapper. Events coming back from the wrapper go through the inner listener,
 * which turns them into messages on the DFS13 low-level or controller queues and into log lines.
 * The only state kept here is the isPortOpen flag, which decides whether open reaches the wrapper.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

public class TcpServerWrapperIO extends TerminalIO {
	private TcpServerWrapper tcpWrapper;
	private boolean isPortOpen = false;
	private NetsMessageQueueMap msgQMap;
	private FileAccess fileAccess;

	public TcpServerWrapperIO(final NetsMessageQueueMap msgQMap, final int socketListenerPort, final FileAccess fileAccess) {
		super();
		this.msgQMap = msgQMap;
		this.fileAccess = fileAccess;
		tcpWrapper = new TcpServerWrapper(socketListenerPort, new ServerIOListener());
	}

	/**
	 * Receives the wrapper's callbacks and routes them to the link layer through the shared queue
	 * map.
	 */
	private class ServerIOListener implements TcpServerIOListener {

		@Override
		public void sendErrorToLinkLayer(final ErrorReason reason, final String message) {

			DFS13LinkLayerErrorMessage msg = null;
			// Timeout and MessageLength keep their own link-layer reasons, while Receive, Send and
			// SocketListenError all become SOCKET. Close produces no queue message and is only
			// printed.
			switch (reason) {
			case Timeout:
				msg = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.TIMEOUT);
				break;
			case MessageLength:
				msg = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.MESSAGE_LENGTH);
				break;
			case Receive:
			case Send:
			case SocketListenError:
				msg = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.SOCKET);
				break;
			case Close:
				BaxiDebug.Print(message);
				break;
			default:
				NetsError.getInstance().fatal("TcpServerIO: Could not send error to link layer. Error unknown.");
				break;
			}

			// Every reason is logged at LOG_ERR, including Close, so these lines are written
			// whenever the configured trace level is at least 1.
			fileAccess.writeToLog(enTraceLevel.LOG_ERR, message);

			if (msg != null) {
				msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendErrorToLinkLayer", msg);
			}
		}

		@Override
		public void sendNotificationToLinkLayer(NotificationType type) {
			// The notification type is not examined; every notification becomes a
			// SOCKET_CLIENT_CONNECTED command for the controller queue.
			ControlCommand controlCommand = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED, Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
			msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients", controlCommand);
		}

		@Override
		public void sendToLinkLayer(byte[] buffer) {
			// Received bytes are wrapped unchanged in a DATA message for the low-level queue.
			DataReceived msg = new DataReceived(Message.Type.DATA);
			msg.setdata(buffer);
			msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendToLinkLayer", msg);
		}
		
		@Override
		public void sendLog(String message) {
			// LOG_ALWAYS has the highest value, 4, so FileAccess writes these lines only when its
			// trace level is configured as 4.
			fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, message);
		}

	}

	@Override
	public void dispose() {
		if (tcpWrapper != null) {
			tcpWrapper.dispose();
		}
	}

	@Override
	public boolean connect() {
		if (tcpWrapper != null)
			return tcpWrapper.connect();
		else
			return false;
	}

	@Override
	public boolean disconnect() {
		if (tcpWrapper != null) {
			return tcpWrapper.disconnect();
		}
		return false;
	}

	@Override
	public boolean open(int port, int baud, String deviceString) {
		// Only the first call after a close reaches the wrapper; the flag keeps its result. Later
		// calls return true without reopening.
		if (!isPortOpen) {
			if (tcpWrapper != null) {
				isPortOpen = tcpWrapper.open(port, baud, deviceString);
				return isPortOpen;
			} else {
				isPortOpen = false;
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean close(boolean bUserClose) {
		if (tcpWrapper != null) {
			// The flag is cleared before delegating, so the next open reaches the wrapper again
			// even if this close fails.
			isPortOpen = false;
			return tcpWrapper.close(bUserClose);
		}
		return false;
	}

	@Override
	public boolean sendMessage(byte[] buf, int length) {
		if (tcpWrapper != null) {
			return tcpWrapper.sendMessage(buf, length);
		}
		return false;
	}

	@Override
	public boolean isOpen() {
		return tcpWrapper.isOpen();
	}
}
