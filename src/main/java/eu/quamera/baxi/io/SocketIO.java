/*
 * Wraps one client TCP socket to a fixed host and port and exposes connect, close, liveness check,
 * send and two styles of receive over that socket. The constructor only resolves the address, so
 * connect must run before any send or receive. Every method shares the same socket and the data
 * streams that connect builds on it. I/O failures are logged through BaxiDebug and surface as
 * false or a zero count, not as exceptions.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.NetsError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Class that manages client socket I/O
 *
 */
public class SocketIO {
	private static final int WAIT_ON_SOCKET_RECEIVE_IN_MS = 100; // in milli seconds
	private static final int WAIT_ON_SOCKET_CONNECT_IN_SECONDS = 10; // in seconds

	private int _port;
	private InetAddress _ipAddress;

	private Socket _sockClient;
	private DataInputStream socketReader = null;
	private DataOutputStream socketWriter = null;

	public SocketIO(int port, String ipAddressStr) {
		this._ipAddress = getIPAddress(ipAddressStr);
		this._port = port;
		_sockClient = null;
	}

	/**
	 * An unknown host is reported as fatal through NetsError, and null is then returned and stored
	 * as the address.
	 */
	private InetAddress getIPAddress(String ipAddressStr) {
		InetAddress ipAddress = null;
		try {
			ipAddress = InetAddress.getByName(ipAddressStr);
		} catch (UnknownHostException e) {
			NetsError.getInstance().fatal("Could not parse IP address:" + e.toString());
		}

		return (ipAddress);
	}

	/**
	 * A one-byte read with a 1 ms timeout: a timeout means connected, end of stream (the host
	 * closed the connection) or any IOException means disconnected.
	 */
	public boolean isConnected() {
		boolean bConnected = false;
		if (_sockClient != null) {
			if (_sockClient.isConnected()) {
				try {
					this._sockClient.setSoTimeout(1);
					bConnected = this.socketReader.read(new byte[1], 0, 1) >= 0;
				} catch (SocketTimeoutException e) {
					bConnected = true;
				} catch (IOException e) {
					BaxiDebug.Print("Disconnected: error code !" + e.toString());
				}
			}

		}
		return (bConnected);
	}

	public boolean connect() {
		boolean bConnectSuccess = false;
		{
			// Any earlier socket is closed first, so repeated calls leave only one open
			// connection. The Socket constructor blocks until the connection is made or fails.
			socketClose();
			try {
				_sockClient = new Socket(this._ipAddress, _port);
				socketReader = new DataInputStream(this._sockClient.getInputStream());
				socketWriter = new DataOutputStream(this._sockClient.getOutputStream());
				bConnectSuccess = true;

			} catch (IOException e) {
				BaxiDebug.Print("Socket create failed:" + e.toString());

			}
		}
		return (bConnectSuccess);
	}

	public void socketClose() {
		// The field is cleared only when close succeeds; if close throws, the old socket stays
		// referenced.
		if (_sockClient != null) {
			try {
				_sockClient.close();
				_sockClient = null;
			} catch (IOException e) {
				BaxiDebug.Print("Socket close failed:" + e.toString());
			}
		}
	}

	/**
	 * Blocks for at most timeout ms and returns the count from a single read. That count can be
	 * less than the buffer size, or -1 at end of stream. A timeout or error leaves the count at 0.
	 */
	public int receive(byte[] receiveBuffer, int timeout) {
		int receiveLength = 0;

		try {

			if (this._sockClient.isConnected()) {
				this._sockClient.setSoTimeout(timeout);
				receiveLength = socketReader.read(receiveBuffer);
			}

		} catch (SocketTimeoutException e) {
			BaxiDebug.Print("Receive SocketTimeoutException:" + e.toString());
		} catch (IOException e) {
			BaxiDebug.Print("Receive IOException:" + e.toString());
		}
		try {
			// Sets the socket timeout back to 0, which means no limit, so later plain reads on
			// this socket block until data arrives.
			this._sockClient.setSoTimeout(0);
		} catch (IOException e) {
			BaxiDebug.Print("setSoTimeout error:" + e.toString());
		}

		return (receiveLength);
	}

	public int pollReceive(final byte[] receiveBuffer, final int maxPacketLength, final int timeoutInMilliSeconds) {
		int bytesRead = 0;
		int loopCount = 0;
		// Polling runs in 100 ms slices. For example, 1000 ms gives 10 slices, and anything under
		// 100 ms gives 0 slices, so the method returns 0 without reading.
		int loopMaxCount = timeoutInMilliSeconds / WAIT_ON_SOCKET_RECEIVE_IN_MS;

		try {
			this._sockClient.setSoTimeout(WAIT_ON_SOCKET_RECEIVE_IN_MS);

		} catch (SocketException e) {
			BaxiDebug.Print("setSoTimeout error:" + e.toString());
		}

		while (bytesRead == 0 && loopCount < loopMaxCount) {

			try {
				bytesRead += this.socketReader.read(receiveBuffer, bytesRead, maxPacketLength);
				if (bytesRead > 0) {
					// Picks up the rest of a packet that arrived split, up to maxPacketLength in
					// total. If nothing more comes, the timeout exception keeps the first count
					// and the loop ends; end of stream (-1) adds nothing.
					bytesRead += Math.max(0, this.socketReader.read(receiveBuffer, bytesRead, maxPacketLength - bytesRead));
				}
			} catch (IOException e) {
				BaxiDebug.Print("socketReader IOException" + e.toString());
			}

			loopCount++;
		}
		return (bytesRead);
	}

	public int send(byte[] bytesToSend, int timeout) {
		int bytesSent = 0;

		try {
			if (this._sockClient.isConnected()) {
				this.socketWriter.write(bytesToSend);
				// Success is reported as the full array length because DataOutputStream.write
				// either writes every byte or throws.
				bytesSent = bytesToSend.length;
			}

		} catch (IOException e) {
			BaxiDebug.Print("Send IOException:" + e.toString());
		} catch (RuntimeException e) {
			// runtime exceptions while sending are logged and reported as nothing sent
			BaxiDebug.Print("Send Exception:" + e.toString());
		}
		return (bytesSent);
	}

}
