/*
 * Reads length-prefixed messages from one accepted client socket on its own thread and hands each
 * message body to the PCLTcpServerWrapper that started it. startListening alternates between
 * reading a two-byte header and reading that many body bytes, so headerValue carries the length
 * from one step to the next. Any read failure is reported through the wrapper and ends the loop,
 * after which the wrapper is asked to close this client and the input stream is closed.
 */
package eu.quamera.baxi.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class PCLTcpServerSocketListener implements Runnable {
	
   private enum ReadState {readHeader, readBody};
	
   private boolean running = false;
   private Socket clientSocket = null;
   private PCLTcpServerWrapper serverIO;
   /**
    * Body length from the last header, kept as a short; readBody masks it back to the range 0 to
    * 65535.
    */
   private short headerValue = 0;
	
   public PCLTcpServerSocketListener(Socket clientSocket, PCLTcpServerWrapper serverIO) {
		this.clientSocket = clientSocket;
		this.serverIO = serverIO;
   }
	
   public void startListening() {
	   
	   if(clientSocket != null){
		   
		   running = true;
		   ReadState readState = ReadState.readHeader;
		   DataInputStream in = null;
		   
		   try
		   {
			   // A timeout of zero lets reads block until data arrives or the socket is closed.
			   clientSocket.setSoTimeout(0);
			   in = new DataInputStream(clientSocket.getInputStream());
			   
			   while (running) {
				   if (!clientSocket.isClosed()) {
					   switch(readState){
					   case readHeader:
						   if(readHeader(in))
						   {
							   // A zero-length header carries no body; it is answered with a
							   // zero-length message, which sendMessage writes as the two bytes 0,
							   // 0.
							   if (this.headerValue != 0)
							   {
								   readState = ReadState.readBody;
							   }
							   else
							   {
								   byte[] sendBuffer = new byte[1];
								   serverIO.sendMessage(sendBuffer,0);
								   readState = ReadState.readHeader;
							   }
							   
						   }
						   else
						   {
							   running = false;
						   }
						   break;
					   case readBody:
						   if(readBody(in))
						   {
							   readState = ReadState.readHeader;
						   }
						   else
						   {
							   running = false;
						   }
						   break;
					   default:
						   running = false;
						   serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive, "Not reading header or body");
						   break;
					   }
				   }
					
				   // Checked once per message; a reader blocked inside a read is ended by closing
				   // its socket instead.
				   if (Thread.interrupted()) {
					   running = false;
				   }
			   }
		   }
		   catch (IOException e)
		   {
			   serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive,
					                         "Could not read inputstream from terminal due to: " + e.getMessage());
		   }
		   
		   // Runs on every exit path, so the wrapper's shared state is cleared and a disconnect is
		   // reported, unless a new connection has taken this one's place.
		   serverIO.socketClose(clientSocket);
		   if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive,
							"Could not close inputstream from terminal due to: " + e.getMessage());
				}
			}
		}
	}
	
	// Reads the two-byte big-endian length prefix of the next message
	private boolean readHeader(DataInputStream in)
	{
		int readnum;
		int msgLen = 0;
		
		try {
		    readnum = in.read();
		    
		    if(readnum == -1)
		    {
		    	serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive, "Could not read from socket");
		    	return false;
		    }
		    msgLen = readnum << 8;
		    readnum = in.read();
		    
		    if(readnum == -1)
		    {
		    	serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive, "Could not read from socket");
		    	return false;
		    }
		    
		    
		}
		catch(SocketTimeoutException timeout ){
			serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Timeout, timeout.getMessage());
		    return false;
		    
		}catch (IOException ex) {
			serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive, ex.getMessage());
		    return false;
		    
		}
		
		// Example: header bytes 0x01, 0x2C give (1 << 8) | 0x2C = 300; bytes 0x80, 0x00 store the
		// short -32768, which readBody reads back as 32768.
		msgLen |= readnum & 0xFF;
		headerValue = (short) msgLen;
		return true;
	}
	
	private boolean readBody(DataInputStream in)
	{
		byte[] receiveBuffer = new byte[headerValue & 0xFFFF];
		int readLength = 0;
		
	    try {
	           // readFully blocks until the whole body has arrived, or throws EOFException if the
	           // stream ends first, which the IOException branch reports.
	           in.readFully(receiveBuffer);
	           readLength = receiveBuffer.length;
	    }
	    catch(SocketTimeoutException timeout ){
			serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Timeout, timeout.getMessage());
			return false;
			
		}
	    catch (IOException ex) {
			serverIO.sendErrorToLinkLayer(PCLTcpErrorReason.Receive, ex.getMessage());
			return false;
			
		}	     
	    	
	    if (readLength > 0) {
	    	serverIO.sendToLinkLayer(receiveBuffer);
	     }
		
		return true;
	}
	
	@Override
	public void run() {
		startListening();     
		}

}
