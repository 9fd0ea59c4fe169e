/*
 * Runs a loopback TCP server for one client at a time and ties its lifetime to the PCL Android
 * service. open() makes the server socket if needed, starts the Accepter thread running listen(),
 * and starts and binds the service; each accepted socket passes through makeNewConnection, which
 * records it in a StateObject and starts a PCLTcpServerSocketListener to read it. sendMessage
 * writes length-framed data to the same socket, and close() stops the reader, the server socket
 * and the listener thread in that order before releasing the service. serverSocket and state are
 * static, so every instance shares them.
 */
package eu.quamera.baxi.io;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alnolix.pclservice.IPclService;
import com.alnolix.pclservice.PclService;

import eu.quamera.baxi.pcl.PCLReader;
import eu.quamera.baxi.pcl.PclUtilitiesWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PCLTcpServerWrapper implements ServiceConnection{
	
	private class Accepter implements Runnable 
	{
		@Override
		public void run() 
		{
			listen();
		} 
	}
	
	/**
	 * Accepts clients until the thread is interrupted or accept fails. Until the first client
	 * arrives, accept waits at most TIMEOUT_SOCKET ms; makeNewConnection then sets the timeout to
	 * zero so later accepts wait indefinitely. Closing the server socket from close() makes accept
	 * throw SocketException, which is the usual way this loop ends.
	 */
	private void listen() {
		boolean running = true;
		try {
			while (running) 
			{
				if(serverSocket != null)
				{
					Socket socket = serverSocket.accept();
					makeNewConnection(socket);
					if (Thread.interrupted()) 
					{
						running = false;
					}
				}
				else
				{
					throw new SocketException();
				}
				
			}
		}
		catch (SocketTimeoutException e)
		{
			// A timeout while open() is still waiting for its first client drops any client state
			// and unbinds and stops the PCL service.
			if (connecting)
			{
				socketClose();
				this.releasePCLService();
				stopPCLService();
				sendLogToLinkLayer("Cleaning state after sockettimeout");
			}
			sendLogToLinkLayer("Sockettimeout on listening thread");
		}
		catch(SocketException e)
		{
			sendLogToLinkLayer("PCLTcpServerWrapper(), Closing listening thread with message: " + e.getMessage());
		}
		catch (IOException e) 
		{
			sendErrorToLinkLayer(PCLTcpErrorReason.Receive,
					"Listening to new connections failed with message: " + e.getMessage());
			socketClose();
		} 
		catch (InterruptedException e) 
		{
			sendLogToLinkLayer("Listening thread interrupted");
		}
		finally
		{
			// Whatever ended the loop, a connected client is closed and the server socket
			// released, so the next open() makes a new one.
			if ( (state != null) && (state.connected) )
			{
				socketClose();
			}
			
			try 
			{
				if ( (serverSocket != null) && (!serverSocket.isClosed()) )
				{
					serverSocket.close();
				}
			}
			catch (IOException e)
			{
				sendErrorToLinkLayer(PCLTcpErrorReason.Close,  "Could not close ServerSocket due to:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Current client connection: its socket, the stream sendMessage writes to, and the thread
	 * reading from it.
	 */
	private class StateObject {
		public boolean connected = false;
		public Socket workSocket = null;
		public DataOutputStream out = null;
		public Thread clientThread = null;
	}	
	
	private IPclService mPclService;
	private Context applicationContext;
	
	private static volatile ServerSocket serverSocket;
	private static volatile StateObject state;
	/**
	 * True from open() until the first client is accepted; connect() reports it while no client
	 * state exists.
	 */
	private boolean connecting = false;
	private Thread listenerThread = null;
	private PCLTcpServerIOListener serverListener;
	private int listenerPort;
	/**
	 * Accept timeout in milliseconds, set whenever the server socket is made and cleared to zero
	 * once a client connects.
	 */
	private final int TIMEOUT_SOCKET = 59500;
	
	/**
	 * Largest payload sendMessage accepts; each frame puts MESSAGE_LENGTH_SIZE bytes of big-endian
	 * length in front of it.
	 */
	private static final int MAXIMUM_MESSAGE_SIZE = 3067; 
	private final static int MESSAGE_LENGTH_SIZE = 2;

	public PCLTcpServerWrapper(int socketListenerPort, PCLTcpServerIOListener serverListener, Context applicationContext) {
		
		this.serverListener = serverListener;
		listenerPort = socketListenerPort;
		this.applicationContext = applicationContext;
		
		try {
			
			// Binds to the loopback address with a backlog of 5, so only processes on this device
			// can connect.
			serverSocket = new ServerSocket(socketListenerPort, 5, InetAddress.getByName("127.0.0.1"));
			serverSocket.setSoTimeout(TIMEOUT_SOCKET);
			
			
		} catch(UnknownHostException e)
		{
			sendErrorToLinkLayer(PCLTcpErrorReason.SocketListenError, "Could not listen to the socketlistener ip host");
		} 
		catch (IOException e) 
		{
			sendErrorToLinkLayer(PCLTcpErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: " + e.getMessage());
		}
	}
	
	public synchronized void sendErrorToLinkLayer(PCLTcpErrorReason reason, 
			java.lang.String Buf){
		
		if (Buf == null)
		{
			Buf = "";
		}
		// A reader interrupted because its client is replaced or closed ends with an expected read
		// error.
		if (!Thread.currentThread().isInterrupted())
		{
			this.serverListener.sendErrorToLinkLayer(reason, Buf);
		}
	}

	public synchronized void sendToLinkLayer(byte[] buff){
		this.serverListener.sendToLinkLayer(buff);
	}

	public synchronized void sendLogToLinkLayer(String Buf){
		this.serverListener.sendLog(Buf);
	}
	
	private void makeNewConnection(Socket client) throws IOException, InterruptedException{
		synchronized (this) {
			// A client from the same address as the current one takes its place: the old reader is
			// interrupted, its socket closed to end its read, and it is given up to 1 s to exit. A
			// client from any other address is refused by closing its socket.
			if ( (state != null) && state.connected ) 
			{	
				InetAddress existingAddress = state.workSocket.getInetAddress();
				InetAddress newAddress = client.getInetAddress();
				
				if (!existingAddress.toString().equals(newAddress.toString()))
				{
					if (client != null) {
						client.close();
					}
					return;
				}
				
				if (state.clientThread != null) {
					state.clientThread.interrupt();
					state.workSocket.close();
					state.clientThread.join(1000);
					state.clientThread = null;
				}
			}
		}
		serverListener.sendNotificationToLinkLayer(PCLTcpNotificationType.SOCKET_CLIENT_CONNECTED);
		
		synchronized (this) {
	      // A new StateObject replaces the old one, so a reader still finishing sees a different
	      // workSocket in socketClose(Socket) and leaves this client alone.
	      state = new StateObject();

	      state.workSocket = client;
		  state.connected = true; 
		  
		  state.out = new DataOutputStream(client.getOutputStream());
		  state.out.flush();

	      state.clientThread = new Thread(new PCLTcpServerSocketListener(client, this));
	      state.clientThread.start(); 
	      
		  connecting = false;
		  
		  // After the first client, accept waits without a timeout.
		  serverSocket.setSoTimeout(0);
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder boundService) {
		
		// The cast works only for a service bound in this process that returns its LocalBinder.
		PclService.LocalBinder binder = (PclService.LocalBinder) boundService;
		mPclService = binder.getService();
    
		if (mPclService != null){
			try {
				// A failure here is logged and the binding is kept.
				mPclService.addDynamicBridge(listenerPort, 1);
			} catch (Exception e) {
				Log.i("PCLWrapper","Could not bind the dynamic bridge");
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		mPclService = null;
	}
	
	/**
	 * Looks for the bound service's class among running services; returns false whenever the
	 * service is not bound.
	 */
	private boolean isMyServiceRunning()  {
		ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (mPclService != null)
		{
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
			{
				if (mPclService.getClass().getName().equals(service.service.getClassName())) 
				{
					return true;
				}
			}
		}
	    return false;
	}
	
	/**
	 * Starts the service with the package name and a pairing file name as extras, apart from the
	 * binding made by initPCLService.
	 */
	private void startPCLService()
	{
		Intent pclServiceIntent = new Intent(applicationContext,PclService.class);
		pclServiceIntent.putExtra("PACKAGE_NAME", applicationContext.getPackageName());
		pclServiceIntent.putExtra("FILE_NAME", "pairing_addr.txt");
		applicationContext.startService(pclServiceIntent);
	}
	
	private void releasePCLService()
	{
		try 
		{
			// unbindService throws IllegalArgumentException when this connection is not bound,
			// which is logged instead of raised.
			applicationContext.unbindService(this);
			mPclService = null;
		}
		catch(IllegalArgumentException e)
		{
			sendLogToLinkLayer("Could not unbind PCL service due to: " + e.getMessage());
		}
	}
	
	private void stopPCLService()
	{
		try 
		{
			Intent pclServiceIntent = new Intent(applicationContext,PclService.class);
			applicationContext.stopService(pclServiceIntent);
			
		}
		catch(IllegalArgumentException e)
		{
			sendLogToLinkLayer("Could not unbind PCL service due to: " + e.getMessage());
		}
	}
	
	private void initPCLService()
	{
		Intent intent = new Intent(applicationContext,PclService.class);
		// BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs once it is
		// bound.
		applicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	public void dispose()
	{
	}
	
	public boolean connect()
	{
		// With a client state, reports whether it is connected; otherwise whether open() is still
		// waiting for a first client.
		if ( state!=null )
		{
			return state.connected;
		}
				
		return this.connecting;
	}
	
	public synchronized boolean disconnect()
	{
		this.socketClose();
		
		return true;
	}
	
	public boolean isOpen()
	{
		// True while a client socket is open; otherwise falls back to whether the PCL service is
		// running.
		boolean result = ( (state != null) && 
				           (state.workSocket != null) && !state.workSocket.isClosed() );
				
		if (!result)
		{
			result = this.isMyServiceRunning();
		}
		
		return result;
	}
	
	/**
	 * Called by a reader thread as it ends: closes the client only while it is still the current
	 * one.
	 */
	synchronized void socketClose(Socket client){
		// Compares by identity, so the reader of a replaced client cannot close its successor.
		if ( (state != null) && (state.workSocket == client) )
		{
			socketClose();
		}
	}

	synchronized void socketClose(){
		try
		{
			if (state != null) 
			{
				state.connected = false;
				if ( state.out != null )
				{
					state.out.close();
					state.out = null;
				}
				
				if ( state.workSocket != null )
				{
					// DISCONNECTED is reported only when this call closes the socket; a socket
					// already closed by makeNewConnection or close() produces no notification.
					if (!state.workSocket.isClosed())
					{
						state.workSocket.close();
						serverListener.sendNotificationToLinkLayer(PCLTcpNotificationType.SOCKET_CLIENT_DISCONNECTED);
					}
					state.workSocket = null;
				}
				// Clearing state makes connect() fall back to the connecting flag and sendMessage
				// return false.
				state = null;
			}
			
		} catch (IOException e) 
		{
			sendErrorToLinkLayer(PCLTcpErrorReason.Close,
					"Not able to close the ip socket since: " + e.getMessage());
		}
	}
	
	/**
	 * Call once between close() calls: starting the same Thread twice throws
	 * IllegalThreadStateException. The server socket that close() closed is made anew.
	 */
	public boolean open(int port, int baud, String deviceString)
	{
		if ( (serverSocket == null) || serverSocket.isClosed() ) {
			try {
				serverSocket = new ServerSocket(listenerPort, 5, InetAddress.getByName("127.0.0.1"));
				serverSocket.setSoTimeout(TIMEOUT_SOCKET);
			} catch (IOException e) {
				sendErrorToLinkLayer(PCLTcpErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: " + e.getMessage());
				return false;
			}
		}
		if (listenerThread == null) {
			listenerThread = new Thread(new Accepter());
		}
		listenerThread.start();
		
		if (!PCLReader.getDeviceAddress().isEmpty()) {
			PclUtilitiesWrapper.activateReader();
		}
		
		connecting = true;
		
		// The service is started before it is bound, so it keeps running after releasePCLService
		// unbinds it, until stopPCLService stops it.
		startPCLService();
		initPCLService();
		
		return true;
	}
	
	public boolean close(boolean bUserClose)
	{
		// Does nothing when no listener thread exists, so a second close() without an open() in
		// between has no effect.
		if (listenerThread != null) 
		{
			try {
					if ( (state != null) && 
							(state.clientThread != null) )
					{
						// A blocked socket read ends only when its socket is closed.
						Thread clientThread = state.clientThread;
						clientThread.interrupt();
						state.workSocket.close();
						clientThread.join();
					}
					
					// Closing the server socket makes the blocked accept throw SocketException, so
					// the listener thread can be joined.
					if ( (serverSocket!= null) && (!serverSocket.isClosed()) )
					{
						serverSocket.close();
					}
					
					listenerThread.interrupt();
					listenerThread.join();
					
			} catch (IOException e) 
			{	
				sendErrorToLinkLayer(PCLTcpErrorReason.Close,
						"Closing of listening went bad due to: " + e.getMessage());
			}
			catch (InterruptedException e) 
			{
				sendLogToLinkLayer("socketClose interrupted while waiting for thread join()");
			}
			
			releasePCLService();
			stopPCLService();
			listenerThread = null; 
		}
		return true;
	}
	
	public boolean sendMessage(byte[] buf, int length){
		
		if (buf.length > MAXIMUM_MESSAGE_SIZE)
		{
			sendErrorToLinkLayer(PCLTcpErrorReason.MessageLength,
									"The JSON message's length is: " + length + 
									" and it exceeds the maximum message length.");
			return false;
		}
		
		// Example: length 300 gives header bytes 0x01, 0x2C, and 302 bytes of this buffer are
		// written.
		byte[] sendBuffer = new byte[MAXIMUM_MESSAGE_SIZE + MESSAGE_LENGTH_SIZE];

		sendBuffer[0] = (byte) (length >> 8);
		sendBuffer[1] = (byte) (length & 0xff);
		
		System.arraycopy(buf, 0, sendBuffer, MESSAGE_LENGTH_SIZE, length);
		
		// With no client connected, nothing is sent and false is returned. A write failure also
		// closes the connection.
		// The state is read once, as the reader thread may clear it at any time.
		StateObject current = state;
		DataOutputStream out = ( (current != null) && current.connected ) ? current.out : null;
		if (out != null)
		{
			try
			{
				out.write(sendBuffer, 0, length+MESSAGE_LENGTH_SIZE);
				out.flush();	
			}
			catch (IOException e)
			{
				sendErrorToLinkLayer(PCLTcpErrorReason.Send,
						"IOError when sending a message with message: " + e.getMessage());
				this.socketClose();
				return false;
			}
			return true;
		}
		return false;	
	}
}
