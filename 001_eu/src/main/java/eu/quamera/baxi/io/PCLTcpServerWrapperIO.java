/*
 * Adapts PCLTcpServerWrapper to the TerminalIO interface and receives its callbacks, turning them
 * into DFS13 link-layer and controller messages. The TerminalIO methods mostly delegate to the
 * wrapper, which the constructor creates with this object as its listener; received bodies, errors
 * and connect or disconnect events come back through the PCLTcpServerIOListener methods and are
 * queued on the message queue map or written to the log file.
 */
package eu.quamera.baxi.io;

import android.content.Context;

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

public class PCLTcpServerWrapperIO extends TerminalIO implements PCLTcpServerIOListener {
	
	private PCLTcpServerWrapper pclTcpWrapper;
	private NetsMessageQueueMap msgQMap;
	private FileAccess fileAccess;
	/**
	 * Last connection state forwarded to the controller, so each notification is sent only on a
	 * change.
	 */
	private boolean connectionStatus = false;
	

	public PCLTcpServerWrapperIO(NetsMessageQueueMap msgQMap, int socketListenerPort, FileAccess fileAccess, Context applicationContext){
		this.msgQMap = msgQMap;
		this.fileAccess = fileAccess;
		// The wrapper's constructor already binds the listening socket; open() starts accepting.
		pclTcpWrapper = new PCLTcpServerWrapper(socketListenerPort, this, applicationContext);
	}
	
	@Override
	public void dispose(){
		if ( pclTcpWrapper!=null )
		{
			pclTcpWrapper.dispose();
		}
	}
	@Override
	public boolean connect() {
		if ( pclTcpWrapper!=null )
		{
			return pclTcpWrapper.connect();
		}
		
		return false;
	}

	@Override
	public boolean disconnect() {
		if ( pclTcpWrapper!=null )
		{
			return pclTcpWrapper.disconnect();
		}
		
		return false;
	}

	/**
	 * Delegates to the wrapper, which also starts and binds the PCL service; port, baud and
	 * deviceString are passed on unchanged.
	 */
	@Override
	public boolean open(int port, int baud, String deviceString) {
		
		if ( pclTcpWrapper!=null )
		{
			return pclTcpWrapper.open(port, baud, deviceString);
		}
		
		return false;
	}

	@Override
	public boolean isOpen() {

		return pclTcpWrapper.isOpen();
	}

	@Override
	public boolean close(boolean bUserClose) {

		if ( pclTcpWrapper!=null )
		{
			return pclTcpWrapper.close(bUserClose);
		}
		
		return false;
	}

	@Override
	public boolean sendMessage(byte[] buf, int length) {
		
		if ( pclTcpWrapper!=null )
		{
			return pclTcpWrapper.sendMessage(buf, length);
		}
		
		return false;
	}

	@Override
	public void sendErrorToLinkLayer(PCLTcpErrorReason reason, String Buf){
		DFS13LinkLayerErrorMessage msg = null;
		
		// Only Init, Timeout and MessageLength become DFS13 error messages on the low-level queue;
		// Receive, Send and SocketListenError are only logged, and Close is also printed to the
		// debug output.
		switch(reason)
		{
			case Init:
				msg = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.INIT);
				break;
			case Receive:
			case Send:
				break;
			case SocketListenError:
				break;
			case Timeout:
				msg = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.TIMEOUT);
				break;
			case Close:				
				BaxiDebug.Print(Buf);
				break;
			case MessageLength:
				msg = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.MESSAGE_LENGTH);
				break;
			default:
				NetsError.getInstance().fatal("TcpServerIO: Could not send error to link layer. Error unknown.");
		}
		
		// For each known reason the text is logged at error level, including the reasons that
		// produce no message.
		fileAccess.writeToLog(enTraceLevel.LOG_ERR, Buf);
		
		if (msg != null)
		{
			msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendErrorToLinkLayer", msg);	
		}
	}

	@Override
	public void sendNotificationToLinkLayer(PCLTcpNotificationType notification){
		ControlCommand cmd;
		switch(notification)
		{
			case SOCKET_CLIENT_CONNECTED:
				// A connect while already connected sends nothing, and neither does a disconnect
				// while not connected.
				if (!connectionStatus)
				{
					cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
					msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients",
							cmd);
					connectionStatus = true;
				}
				break;
			case SOCKET_CLIENT_DISCONNECTED:
				if (connectionStatus)
				{
					cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_DISCONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_DISCONNECTED);
					msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients",
							cmd);
					connectionStatus = false;
				}
				break;
			default:
				NetsError.getInstance().fatal("TcpServerIO: Could not send Notification to link layer. Notification unknown.");
		}
	}

	@Override
	public void sendToLinkLayer(byte[] buff){
		// Each received body becomes one DATA message on the DFS13 low-level queue, the same queue
		// that carries the error messages.
		DataReceived msg = new DataReceived(Message.Type.DATA);
		msg.setdata(buff);
		
		msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendToLinkLayer", msg);
	}

	@Override
	public void sendLog(String Buf){
		// Wrapper log lines are written at LOG_ALWAYS, while errors use LOG_ERR.
		fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, Buf);
	}
}
