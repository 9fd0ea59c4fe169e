package eu.quamera.baxi.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpServerSocketListener implements Runnable 
{
	private volatile boolean running = false;
	private Socket clientSocket = null;
	private TcpServerWrapper serverIO;
	private short headerValue = 0;
	
	private enum ReadState
	{
		readHeader,
		readBody
	}
	
	/**
	 * Constructor which assigns the member fields with client socket
	 * and TCP Server Wrapper IO object.
	 * @param clientSocket Client socket which has connected to JPos
	 * @param serverIO TcpServerWrapper object
	 */
	public TcpServerSocketListener(Socket clientSocket, TcpServerWrapper serverIO)
	{
		this.clientSocket = clientSocket;
		this.serverIO = serverIO;
	}
	
	/**
	 * Listen for new incoming messages on the client socket.
	 * Send the message to the transport layer if read successfully.
	 */
	public void startListening()
	{
		// If client socket exists
		if (this.clientSocket != null)
		{
			// Set the flag true for running
			this.running = true;
			// Set the state to read header
			ReadState readState = ReadState.readHeader;
			DataInputStream in = null;
			try
			{
				// Listen forever, i.e., arrange to not timeout
				this.clientSocket.setSoTimeout(0);
				// Assign input stream to read data from the client socket
				in = new DataInputStream(this.clientSocket.getInputStream());
				// While the running flag is true
				while(running)
				{
					// If client socket is active
					if(!clientSocket.isClosed())
					{
						// Depending on read state
						switch (readState)
						{
							// If message header is to be read
							case readHeader:
								// Try to read the message header
								if (this.readHeader(in))
								{
									// If header value is non-zero
									if(this.headerValue > 0)
									{
										// Change the read state to read body
										readState = ReadState.readBody;
									}
									else
									{
										// If the body size is zero, send zero body
										byte[] sendBuffer = new byte[1];
										this.serverIO.sendMessage(sendBuffer, 0);
										// Change the read state to read header
										readState = ReadState.readHeader;
									}
								}
								else
								{
									// Set the running flag to false.
									running = false;
								}
								break;
							// If message payload is to be read
							case readBody:
								// Try to read the message payload
								if(this.readBody(in))
								{
									// Change the read state to read header
									readState = ReadState.readHeader;
								}
								else
								{
									// Set the running flag to false.
									running = false;
								}
								break;
							default :
								running = false;
								this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Not reading header or body");
								break;
						}
					}
					if (Thread.interrupted()) 
					{
						this.running = false;
					}
				}
			}
			catch(IOException e)
			{
				this.running = false;
				this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not read inputstream from terminal due to: " + e.getMessage());
			}
			// Close the client socket; a notification of socket close is sent to link layer.
			this.serverIO.socketClose(this.clientSocket);
			// If input stream for client socket is instantiated. 
			if(in != null) 
			{
				try
				{
					// Close input stream of client socket.
					in.close();
				}
				catch(IOException e)
				{
					this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not close inputstream from terminal due to: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Read message header from client socket.
	 * @param in Input stream of the client socket.
	 * @return True if header has been read successfully. Else returns false.
	 */
	private boolean readHeader(DataInputStream in) 
	{
		short msgLen = 0;
		short readnum = 0;
		try
		{
			// Read the 1st byte of header. Keep as MSB.
			readnum = (short) in.read();
			// If there is nothing to read
			if (readnum == -1)
			{
				// Report error to link layer
				this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not read from socket");
				return false;
			}
			msgLen = (short) (readnum << 8);
			// Read the next byte of header. Keep as LSB.
			readnum = (short) in.read();
			// If there is nothing to read
			if (readnum == -1)
			{
				// Report error to link layer
				this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not read from socket");
				return false;
			}
		}
		// Check for timeout.
		catch(SocketTimeoutException e)
		{
			this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Timeout, e.getMessage());
			return false;
		}
		// Check for IOException 
		catch(IOException e)
		{
			this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, e.getMessage());
			return false;
		}
		msgLen |= readnum & 0xff;
		this.headerValue = msgLen;
		return true;
	}
	
	/**
	 * Read the JSON message from client socket.
	 * @param in Input stream of the client socket.
	 * @return True if JSON message has been read successfully. Else returns false.
	 */
	private boolean readBody(DataInputStream in)
	{
		// Declare a byte array to be of length read earlier from header which denotes size of the JSON message. 
		byte[] receiveBuffer = new byte[this.headerValue];
		int readLength = 0;
		try
		{
			// Read the complete JSON message from client socket input stream
			in.readFully(receiveBuffer);
			readLength = receiveBuffer.length;
		}
		// Check for timeout
		catch(SocketTimeoutException e)
		{
			this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Timeout, e.getMessage());
			return false;
		}
		// Check for IOException
		catch(IOException e)
		{
			this.serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, e.getMessage());
			return false;
		}
		// If read length is > 0, implies JSON message has been read.
		if(readLength > 0)
		{
			// Send the JSON message to transport layer
			this.serverIO.sendToLinkLayer(receiveBuffer);
		}
		return true;
	}
	
	@Override
	public void run() 
	{
		this.startListening();
	}
}
