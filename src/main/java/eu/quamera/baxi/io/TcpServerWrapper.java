package eu.quamera.baxi.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Serves one client at a time. An accepter thread takes connections, and each client gets its own
 * reader thread.
 */
public class TcpServerWrapper {
    /**
     * Class that listens for new connections and process each one.
     */
    private class Accepter implements Runnable {
        @Override
        public void run() {
            listen();
        }
    }

    /**
     * Static: every TcpServerWrapper instance shares this socket and the client state below.
     */
    private volatile static ServerSocket serverSocket;

    private Thread listenerThread = null;

    private static volatile StateObject state;

    private TcpServerIOListener serverListener;

    private final int socketListenerPort;
    /**
     * Applies only until the first client connects. If nobody connects within 59.5 s, accept times
     * out and the server socket is closed.
     */
    private final int TIMEOUT_SOCKET = 59500; // wait just under 1 min and then timeout

    /**
     * Accepts connection and start servicing connection
     */
    private void listen() {
        boolean running = true;

        try {
            while (running) {
                // Closing serverSocket from close() makes accept throw SocketException, which is
                // treated as normal shutdown.
                Socket socket = serverSocket.accept();
                makeNewConnection(socket);
            }
        } catch (SocketException e) {
            // When server socket is closed it will throw an exception
            sendLogToLinkLayer("Closing listening thread");
        } catch (SocketTimeoutException e) {
            sendErrorToLinkLayer(ErrorReason.Timeout, "Timeout with message: " + e.getMessage());
            socketClose();
        } catch (IOException e) {
            sendErrorToLinkLayer(ErrorReason.Receive, "Listening to new connections failed with message: "
                    + e.getMessage());
            socketClose();
        } catch (InterruptedException e) {
            sendLogToLinkLayer("Listening thread interrupted");
        } finally {
            // On any exit, the current client and the server socket are released.
            if (state != null && state.connected) {
                socketClose();
            }
            try {
                if (!serverSocket.isClosed()) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                sendErrorToLinkLayer(ErrorReason.Close, "Could not close ServerSocket due to:" + e.getMessage());
            }
        }
    }

    /**
     * Contains all information of client.
     */
    private class StateObject {
        // Client socket.
        public Socket workSocket = null;

        public boolean connected = false;

        // Buffer written to socket
        public DataOutputStream out = null;

        public Thread clientThread = null;

        public StateObject() {
        }
    }

    /**
     * Initializes the ServerSocket.
     */
    public TcpServerWrapper(int socketListenerPort, TcpServerIOListener serverListener) {
        this.serverListener = serverListener;
        this.socketListenerPort = socketListenerPort;

        try {
            serverSocket = new ServerSocket(socketListenerPort);
            serverSocket.setSoTimeout(TIMEOUT_SOCKET);
        } catch (UnknownHostException e) {
            sendErrorToLinkLayer(ErrorReason.SocketListenError, "Could not listen to the socketlistener ip host");
        } catch (IOException e) {
            sendErrorToLinkLayer(ErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: "
                    + e.getMessage());
        }
    }

    public synchronized void sendErrorToLinkLayer(ErrorReason reason, String message) {
        // A reader interrupted because its host connected again ends with an expected read error.
        if (!Thread.currentThread().isInterrupted()) {
            serverListener.sendErrorToLinkLayer(reason, message);
        }
    }

    public synchronized void sendToLinkLayer(byte[] buffer) {
        serverListener.sendToLinkLayer(buffer);
    }

    public synchronized void sendLogToLinkLayer(String message) {
        serverListener.sendLog(message);
    }

    /**
     * Accepts the connection and starts listening to actions.
     */
    private void makeNewConnection(Socket client) throws IOException, InterruptedException {
        synchronized (this) {
            if (state != null && state.connected) {
                // Compares host addresses only, not ports. A second connection from the same host
                // replaces the old one; one from any other host is closed at once.
                InetAddress existingAddress = state.workSocket.getInetAddress();
                InetAddress newAddress = client.getInetAddress();
                if (!existingAddress.toString().equals(newAddress.toString())) {
                    // refusing connection. Already one in use
                    if (client != null) {
                        client.close();
                    }
                    return;
                } else {
                    // same client connected again, drop old connection. Closing its socket ends
                    // the old reader's blocked read; being interrupted, it reports no error.
                    state.clientThread.interrupt();
                    state.workSocket.close();
                    // Waits at most one second.
                    state.clientThread.join(1000);
                    state.clientThread = null; // remove thread, lets garbage
                                               // collect
                }
            }
        }

        synchronized (this) {
            state = new StateObject();
            state.workSocket = client;
            state.connected = true;
            state.out = new DataOutputStream(client.getOutputStream());
            state.out.flush();
            state.clientThread = new Thread(new TcpServerSocketListener(client, this));
            state.clientThread.start();
            // set server-socket timeout to 0 in order to listen until it is
            // really closed.
            serverSocket.setSoTimeout(0);
        }
        // Sent outside the lock, once the new state is stored, so the first frame finds the client.
        serverListener.sendNotificationToLinkLayer(NotificationType.SOCKET_CLIENT_CONNECTED);
    }

    public void dispose() {
    }

    /**
     * Only reports whether a client is connected; it opens nothing.
     */
    public boolean connect() {
        if (state != null) {
            return state.connected;
        }
        return false;
    }

    public boolean disconnect() {
        socketClose();
        return true;
    }

    public boolean isOpen() {
        if (state != null) {
            return !state.workSocket.isClosed();
        }
        return false;
    }

    /**
     * Called by a reader thread as it ends: closes the client only while it is still the current
     * one, so a replaced reader leaves the new connection alone.
     */
    synchronized void socketClose(Socket client) {
        if (state != null && state.workSocket == client) {
            socketClose();
        }
    }

    /**
     * Closes the current client, whoever calls. Repeat calls do nothing once state is null.
     */
    synchronized void socketClose() {
        try {
            if (state != null) {
                state.connected = false;
                if (state.out != null) {
                    state.out.close();
                    state.out = null;
                }

                if (state.workSocket != null) {
                    if (!state.workSocket.isClosed()) {
                        state.workSocket.close();
                    }
                    state.workSocket = null;
                }
                state = null;
            }
        } catch (IOException e) {
            sendErrorToLinkLayer(ErrorReason.Close, "Not able to close the ip socket since: " + e.getMessage());
        }
    }

    /**
     * The arguments are unused; the port comes from the constructor. A Thread can start only once,
     * so close() must run before open() is called again; the server socket that close() closed is
     * then made anew.
     */
    public boolean open(int port, int baud, String deviceString) {
        if (serverSocket == null || serverSocket.isClosed()) {
            try {
                serverSocket = new ServerSocket(socketListenerPort);
                serverSocket.setSoTimeout(TIMEOUT_SOCKET);
            } catch (IOException e) {
                sendErrorToLinkLayer(ErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: "
                        + e.getMessage());
                return false;
            }
        }
        if (listenerThread == null) {
            listenerThread = new Thread(new Accepter());
        }

        listenerThread.start();
        return true;
    }

    /**
     * The order matters: drop the client, then close the server socket so accept throws, then wait
     * for the accepter to finish.
     */
    public boolean close(boolean bUserClose) {
        if (listenerThread != null) {
            try {

                socketClose();
                serverSocket.close();
                listenerThread.interrupt();
                listenerThread.join();
            } catch (InterruptedException e) {
                sendErrorToLinkLayer(ErrorReason.Close, "Closing of listening thread interrupted");
            } catch (IOException e) {
                sendErrorToLinkLayer(ErrorReason.Close, "Closing of listening went bad due to: " + e.getMessage());
            }
            listenerThread = null;
        }
        return true;
    }

    /**
     * length must be at most 2046 (2048 minus the prefix), or arraycopy throws. Example: length
     * 300 gives prefix 0x01 0x2C.
     */
    public boolean sendMessage(byte[] buf, int length) {
        // Two-byte big-endian length prefix followed by the payload
        byte[] sendBuffer = new byte[2048];

        sendBuffer[0] = (byte) (length >> 8);
        sendBuffer[1] = (byte) (length & 0xFF);
        System.arraycopy(buf, 0, sendBuffer, 2, length);

        // With no connected client, the frame is dropped and false is returned. The state is read
        // once, as the reader thread may clear it at any time.
        StateObject current = state;
        DataOutputStream out = (current != null && current.connected) ? current.out : null;
        if (out != null) {
            try {
                out.write(sendBuffer, 0, (length + 2));
                out.flush();
                return true;
            } catch (IOException e) {
                sendErrorToLinkLayer(ErrorReason.Send, "IOError when sending a message with message: " + e.getMessage());
                // A failed write ends the client connection.
                socketClose();
            }
        }
        return false;
    }
}
