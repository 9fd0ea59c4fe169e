/*
 * Adapts TcpServerWrapper to the TerminalIO interface and turns its callbacks into link-layer
 * traffic. The constructor builds the wrapper with an inner ServerIOListener, which the wrapper's
 * accept and reader threads call back into. Those callbacks log errors and queue message-length
 * errors, frames and connect or disconnect commands on the DFS13 queues. isPortOpen stops a
 * repeated open, and connectionStatus makes each connect or disconnect command go out only when
 * the state changes.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.EnTraceLevel;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.linklayer.DFS13LinkLayerSocketErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

public class TcpServerWrapperIO implements TerminalIO 
{
	/**
	 * Stops a second open() from reaching TcpServerWrapper.open, which starts the accept thread
	 * again.
	 */
	private boolean isPortOpen = false;
	private TcpServerWrapper tcpWrapper;
	private NetsMessageQueueMap msgQMap;
	private FileAccess fileAccess;
	/**
	 * Written from the wrapper's threads through the callbacks. If a client reconnects from the
	 * same address while still connected, the second SOCKET_CLIENT_CONNECTED finds this true and
	 * queues nothing.
	 */
	private boolean connectionStatus = false;
	
	public TcpServerWrapperIO(NetsMessageQueueMap msgQMap, int socketListenerPort, FileAccess fileAccess) 
	{
		this.msgQMap = msgQMap;
		this.fileAccess = fileAccess;
		// The wrapper binds its server socket here and reports failures through ServerIOListener,
		// which needs fileAccess for logging, so the fields above must be set first.
		this.tcpWrapper = new TcpServerWrapper(socketListenerPort, new ServerIOListener());
	}
		
	@Override
	public void dispose() 
	{
		if(this.tcpWrapper != null)
		{
			this.tcpWrapper.dispose();
		}		
	}

	@Override
	public boolean connect() 
	{
		if(this.tcpWrapper != null)
		{
			return this.tcpWrapper.connect();
		}
		return false;
	}

	@Override
	public boolean disconnect() 
	{
		if(this.tcpWrapper != null)
		{
			return this.tcpWrapper.disconnect();
		}
		return false;
	}

	/**
	 * Listen for a client connection.
	 * @param portNo is not needed in case of TCP IP.
	 * @param baudRate For TCP socket the baudRate is not needed. In order to be able to fill the interface parameter is included. 
	 */
	@Override
	public boolean open(int portNo, int baudRate) 
	{
		if (!isPortOpen)
		{		
			if (this.tcpWrapper != null)
			{
				// portNo and baudRate have no effect for TCP. A false result, when the server
				// socket cannot be remade, leaves the port closed so a later open tries again.
				this.isPortOpen = this.tcpWrapper.open(portNo, baudRate);
				return this.isPortOpen;
			}
			else
			{
				this.isPortOpen = false;
				return false;
			}				
		}
		return true;		
	}

	@Override
	public boolean close(boolean bUserClose) 
	{
		if(this.tcpWrapper != null)
		{
			// Cleared first so the next open goes back through the wrapper, which remakes the
			// server socket that close shuts.
			this.isPortOpen = false;
			return this.tcpWrapper.close(bUserClose);
		}
		return false;
	}

	@Override
	public boolean sendMessage(byte[] buf, int length) 
	{
		if(this.tcpWrapper != null)
		{
			return this.tcpWrapper.sendMessage(buf, length);
		}
		return false;
	}

	@Override
	public boolean isOpen() 
	{
		return this.tcpWrapper.isOpen();
	}
	
	private class ServerIOListener implements TcpServerIOListener
	{
		/**
		 * Send error to link layer (DFS13LinkLayer).
		 */
		@Override
		public void sendErrorToLinkLayer(TcpErrorReason reason, String errorMessage) 
		{
			DFS13LinkLayerSocketErrorMessage msg = null;
			// Only MessageLength yields a queued message; Timeout, Receive, SocketListenError and
			// Send are only logged, and Close is also printed to debug output.
			switch (reason)
			{
			case MessageLength:
				msg = new DFS13LinkLayerSocketErrorMessage(DFS13LinkLayerSocketErrorMessage.ErrorReason.MESSAGE_LENGTH);
				break;
			case Timeout:
			case Receive:
			case SocketListenError:
			case Send:
				break;
			case Close:
				BaxiDebug.Print(errorMessage);
				break;
			default:
				NetsError.getInstance().fatal("TcpServerIO: Could not send error " + "to link layer. Error unknown.");
				break;
			}
			// Log the error message
			fileAccess.writeToLog(EnTraceLevel.LOG_ERR, errorMessage);
			// msg is null for every reason except MessageLength.
			if (msg != null)
				// Send the error message to link layer.
				msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendErrorToLinkLayer", msg);
		}

		/**
		 * Send notification to link layer (DFS13LinkLayer).
		 * @param type Type of notification. 
		 */
		@Override
		public void sendNotificationToLinkLayer(TcpNotificationType type) 
		{
			switch (type)
			{
			case SOCKET_CLIENT_CONNECTED:
				if(!connectionStatus)
				{
					ControlCommand connectedCmd = new ControlCommand(ControlCommand.EnCommand.CLIENT_CONNECTED, Message.UsrMsgType.CLIENT_CONNECTED);
					msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients", connectedCmd);
					connectionStatus = true;
				}
				break;
			case SOCKET_CLIENT_DISCONNECTED:
				if(connectionStatus)
				{
					ControlCommand disconnectedCmd = new ControlCommand(ControlCommand.EnCommand.CLIENT_DISCONNECTED, Message.UsrMsgType.CLIENT_DISCONNECTED);
					msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients", disconnectedCmd);
					connectionStatus = false;
				}
				break;
			default:
				NetsError.getInstance().fatal("TcpServerIO: Could not send Notification to link layer. Notification unknown.");
				break;
			}
		}

		@Override
		public void sendToLinkLayer(byte[] buffer) 
		{
			// The buffer holds the body only, as the reader strips the two-byte length header
			// before calling back.
			DataReceived msg = new DataReceived(Message.Type.DATA);
			msg.setdata(buffer);
			// Send the received set of data to the link layer.
			msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendToLinkLayer", msg);			
		}

		@Override
		public void sendLog(String message) 
		{
			// Receives the accept thread's lifecycle notes, such as "Closing listening thread".
			fileAccess.writeToLog(EnTraceLevel.LOG_ALWAYS, message);			
		}
		
	}

}
