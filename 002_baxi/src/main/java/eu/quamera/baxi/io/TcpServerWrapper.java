package eu.quamera.baxi.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TcpServerWrapper 
{
	private volatile boolean running = false;	
	private static volatile ServerSocket serverSocket;
	private static volatile StateObject state;
	private Thread listenerThread = null;
	private TcpServerIOListener serverListener;
	private final int socketListenerPort;
	private final int TIMEOUT_SOCKET = 59500;
	private static final int MAXIMUM_MESSAGE_SIZE = 3072;
	private static final int MESSAGE_LENGTH_SIZE = 2;
	
	/**
	 * Thread which accepts connection requests from clients
	 */
	private class Accepter implements Runnable 
	{	
		@Override
		public void run() 
		{
			listen();
		}
	}

	/**
	 * Basic method that listens to client connection requests.
	 * It accepts new client connections and set-up socket communication with the new client.
	 * Closing of the listening thread is performed here.
	 */
	private void listen() 
	{
		Socket client = null;
		this.running = true;
		
		try
		{
			// While running is true
			while (this.running) 
			{
				if (serverSocket != null) 
					client = serverSocket.accept(); 
				else 
					// Throw a socket exception
					throw new SocketException();
				
				// Try to make a new socket connection with the client
				this.makeNewConnection(client);
			}
		}
		// Check for SocketException
		catch(SocketException e)
		{
			// Log a message indicating that the listening thread is closing
			this.sendLogToLinkLayer("Closing listening thread");
		}
		// Check for SocketTimeoutException
		catch(SocketTimeoutException e)
		{
			// Send an error to link layer
			this.sendErrorToLinkLayer(TcpErrorReason.Timeout, "Timeout with message: " + e.getMessage());
			this.socketClose();
		}
		// Check for IOException
		catch(IOException e)
		{
			this.sendErrorToLinkLayer(TcpErrorReason.Receive, "Listening to new connections failed with message: " + e.getMessage());
			this.socketClose();
		}
		// Check for InterruptedException
		catch (InterruptedException e)
		{
			// Log a message indicating that the listening thread is interrupted
			this.sendLogToLinkLayer("Listening thread interrupted");
		}
		finally
		{
			// If client state socket is active 
			if(state != null && state.connected)
			{
				// A notification of socket close is sent to link layer.
				this.socketClose();
			}
			try
			{
				// If server socket exists and is not closed
				if(serverSocket != null && ! serverSocket.isClosed())
				{
					// Close server socket.
					serverSocket.close();
				}
			}
			catch(IOException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.Close, "Could not close ServerSocket due to:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Class that wraps the client socket object connected to JPos peripheral computer. 
	 */
	private class StateObject
	{
		public Socket workSocket = null;
		public boolean connected = false;
		public DataOutputStream out = null;
		public Thread clientThread = null;
	}

	/**
	 * Constructor which starts server socket listening on the port specified as input parameter.
	 * @param socketListenerPort port over which a POS client application is hosted on.
	 * @param serverListener serverListener object which has implementation of methods
	 * to send messages, notifications and errors to link layer.
	 */
	public TcpServerWrapper(int socketListenerPort, TcpServerIOListener serverListener) 
	{
		// Assign member fields with serverListener object
		this.serverListener = serverListener;
		this.socketListenerPort = socketListenerPort;
		// Synchronize this TCP server wrapper
		synchronized (this)
		{
			try
			{
				// Create a new instance of server socket
				serverSocket = new ServerSocket(socketListenerPort);
				serverSocket.setSoTimeout(TIMEOUT_SOCKET);
			}
			// Check for UnknownHostException
			catch(UnknownHostException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.SocketListenError, "Could not listen to the socketlistener ip host");
			}
			// Check for IOException
			catch(IOException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: " + e.getMessage());
			}
			// Check for IllegalArgumentException
			catch(IllegalArgumentException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.SocketListenError, "Could not listen to the socketlistener port: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Method sends an error message to link layer. This is an interface method.
	 * @param reason Mentioned type of error.
	 * @param errorMessage Description of error.
	 */
	public synchronized void sendErrorToLinkLayer(TcpErrorReason reason, String errorMessage)
	{
		// A reader interrupted because its client connected again ends with an expected read error.
		if (!Thread.currentThread().isInterrupted())
		{
			this.serverListener.sendErrorToLinkLayer(reason, errorMessage);
		}
	}
	
	/**
	 * Method sends a JSON message to link layer after reading from client socket.
	 * This is an interface method.
	 * @param buffer byte array of JSON message.
	 */
	public synchronized void sendToLinkLayer(byte[] buffer)
	{
		this.serverListener.sendToLinkLayer(buffer);
	}
	
	/**
	 * Method sends a log message. This is an interface method.
	 * @param logMessage Log message to be sent to log.
	 */
	public synchronized void sendLogToLinkLayer(String logMessage)
	{
		this.serverListener.sendLog(logMessage);
	}
	
	/**
	 * Create a new connection with client and handle communication between POS and JPos peripheral computer. 
	 * @param client New client socket 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void makeNewConnection(Socket client) throws IOException, InterruptedException
	{
		// While the lock is obtained
		synchronized(this)
		{
			// If a client is already connected and a new client arrives:
			// reject it when its address differs, otherwise replace the old client's thread
			if (state != null && state.connected && client != null)
			{
				InetAddress existingAddress = state.workSocket.getInetAddress();
				InetAddress newAddress = client.getInetAddress();
				if(!existingAddress.toString().equals(newAddress.toString()))
				{
					client.close();
					return;
				}
				else
				{
					// Interrupt the client's socket thread, and close its socket to end a blocked read
					state.clientThread.interrupt();
					state.workSocket.close();
					// Wait for the client's thread to terminate
					state.clientThread.join(1000);
					// Make the client's thread reference null
					state.clientThread = null;
				}
			}
		}
		// A notification, that a POS Client responding from an IP address has connected to JPos
		// peripheral computer, is sent to link layer.
		this.serverListener.sendNotificationToLinkLayer(TcpNotificationType.SOCKET_CLIENT_CONNECTED);
		// While the lock is obtained
		synchronized (this) 
		{
			// If there was a valid client
			if (client != null) 
			{
				// Instantiate a new client's state
				state = new StateObject();
				// Assign the client socket to its state
				state.workSocket = client;
				// Set the connected flag
				state.connected = true;
				// Instantiate and assign the output stream of client socket to its state
				state.out = new DataOutputStream(client.getOutputStream());
				// Flush the client socket's output stream
				state.out.flush();
				// Start a new thread to listen from the client socket
				state.clientThread = new Thread(new TcpServerSocketListener(client, this));
				state.clientThread.start();
				serverSocket.setSoTimeout(0);
			}
		}
	}
	
	/**
	 * This method is an interface method. This has no implementation as closing the client
	 * socket is handled in method close().
	 */
	public void dispose() 
	{
		
	}

	/**
	 * This method is an interface method. 
	 * @return boolean value which indicates whether client is connected.
	 */
	public boolean connect() 
	{	
		// If client state object has been instantiated
		if(state != null)
		{
			// return boolean value which indicates whether client is connected
			return state.connected;
		}
		return false;
	}

	/**
	 * This method is an interface method. This calls the socketClose() method.
	 * @return True
	 */
	public boolean disconnect() 
	{
		this.socketClose();
		return true;
	}
	
	/**
	 * Method checks whether the client socket is open or not.
	 * @return True if the client socket is open. False otherwise.
	 */
	public boolean isOpen()
	{
		// If client state object has been instantiated
		if(state != null)
		{
			// return false if client socket is closed.
			return !state.workSocket.isClosed();
		}
		return false;
	}
	
	/**
	 * Closes the client socket when it is still the current one, so a replaced reader thread
	 * leaves the new client alone.
	 * @param client The reader's own client socket.
	 */
	synchronized void socketClose(Socket client)
	{
		if(state != null && state.workSocket == client)
		{
			this.socketClose();
		}
	}

	/**
	 * Closes the client socket.
	 * Thread synchronized method.
	 */
	synchronized void socketClose() 
	{		
		try
		{
			// If client state object has been instantiated
			if(state != null)
			{
				// Set the connected flag to false
				state.connected = false;
				// If client socket output stream is instantiated
				if(state.out != null) 
				{
					// Close client socket output stream
					state.out.close();
					// Set client socket output stream to null
					state.out = null;
				}
				// If client socket has been instantiated
				if(state.workSocket != null) 
				{
					// If client socket is not closed yet
					if(! state.workSocket.isClosed())
					{
						// Close client socket
						state.workSocket.close();
						// Send a notification to link layer, that POS client is disconnected from
						// the JPos peripheral
						this.serverListener.sendNotificationToLinkLayer(TcpNotificationType.SOCKET_CLIENT_DISCONNECTED);
					}
					// Set client socket to null
					state.workSocket = null;
				}
				// Set client state to null
				state = null;
			}
		}	
		// Check for IOException
		catch(IOException e)
		{
			this.sendErrorToLinkLayer(TcpErrorReason.Close, "Not able to close the ip socket since: " + e.getMessage());
		}				
	}
	
	/**
	 * Method creates a listening thread for accepting client connection requests.
	 * @param portNo Port number of client.
	 * @param baudRate Baudrate of client. 
	 * @return True, or false if the server socket could not be made anew
	 */
	public boolean open(int portNo, int baudRate) 
	{
		// A close() before closed the server socket: make it anew
		if(serverSocket == null || serverSocket.isClosed())
		{
			try
			{
				serverSocket = new ServerSocket(this.socketListenerPort);
				serverSocket.setSoTimeout(TIMEOUT_SOCKET);
			}
			catch(IOException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: " + e.getMessage());
				return false;
			}
		}
		// If listening thread has not been instantiated
		if(this.listenerThread == null)
		{
			// Instantiate a new listening thread
			this.listenerThread = new Thread(new Accepter());
		}
		this.listenerThread.start();
		return true;
	}
	
	/**
	 * Closes the client socket, the server socket and the listening thread.
	 * @param bUserClose Boolean flag which indicates whether client connection is to be closed in response
	 * to a user request.
	 * @return true
	 */
	public boolean close(boolean bUserClose)
	{	
		// If listening thread has been instantiated
		if(this.listenerThread != null)
		{
			try
			{
				// Close client socket
				this.socketClose();
				// If server socket exists and is not closed
				if(serverSocket != null && ! serverSocket.isClosed()) 
				{
					// Close server socket.
					serverSocket.close();
				}
				// The listening thread is interrupted.
				this.listenerThread.interrupt();
				// Wait till the listening thread dies.
				this.listenerThread.join();
			}
			// Check for InterruptedException
			catch(InterruptedException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.Close, "Closing of listening thread interrupted");
			}
			catch(IOException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.Close, "Closing of listening went bad due to: " + e.getMessage());
			}
			finally
			{
				// Delete the thread reference.
				this.listenerThread = null;
			}
		}
		return true;
	}
	
	/**
	 * Send JSON message from POS to JPos over client socket
	 * @param buf byte message array which contains JSON message to be sent to client JPos.
	 * @param length Size of JSON message.
	 * @return True if success, Else returns false.
	 */
	public boolean sendMessage(byte[] buf, int length)
	{
		// If JSON message size is more than maximum limit
		if(buf.length > MAXIMUM_MESSAGE_SIZE)
		{
			this.sendErrorToLinkLayer(TcpErrorReason.MessageLength, "The JSON message's length is: " + length + " and it exceeds the maximum message length.");
			return false;
		}
		// Instantiate a byte array which will hold the JSON message along with its size as a header. 
		byte[] sendBuffer = new byte[MAXIMUM_MESSAGE_SIZE + MESSAGE_LENGTH_SIZE];
		sendBuffer[0] = (byte) (length >> 8);
		sendBuffer[1] = (byte) (length & 0xff);
		System.arraycopy(buf, 0, sendBuffer, MESSAGE_LENGTH_SIZE, length);
		// If client state exists & output stream is open & connection is open. The state is read
		// once, as the reader thread may clear it at any time.
		StateObject current = state;
		DataOutputStream out = (current != null && current.connected) ? current.out : null;
		if(out != null) 
		{
			try
			{
				// Write the byte array to client socket output stream.
				out.write(sendBuffer, 0, (length + MESSAGE_LENGTH_SIZE));
				// Flush the client socket output stream.
				out.flush();
			}
			// Check for IOException
			catch(IOException e)
			{
				this.sendErrorToLinkLayer(TcpErrorReason.Send, "IOError when sending a message with message: " + e.getMessage());
				this.socketClose();
				return false; 
			}
			return true;
		}
		return false;
	}

}
