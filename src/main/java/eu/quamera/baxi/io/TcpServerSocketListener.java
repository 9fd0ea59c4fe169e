/*
 * Runs on one client's thread and reads frames made of a two-byte big-endian length followed by
 * that many payload bytes. A small state machine alternates between header and body reads, and
 * each payload goes to the wrapper's sendToLinkLayer. A header of zero, or one that is negative as
 * a signed short, is answered with an empty frame through sendMessage. The loop stops on end of
 * stream, a read error or a thread interrupt. The reader then asks the wrapper to close its
 * socket, which happens only if the socket is still the current client, and finally closes the
 * input stream.
 */
package eu.quamera.baxi.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Reads length-prefixed messages from a connected client socket and forwards
 * them to the owning TcpServerWrapper.
 */
public class TcpServerSocketListener implements Runnable {
    /**
     * Loop flag, cleared by any failed read, an unexpected state or an interrupt.
     */
    private boolean running = false;

    private Socket clientSocket = null;

    private TcpServerWrapper serverIO;

    /**
     * Length from the latest header, which readBody uses to size its buffer; as a short, values
     * 0x8000 to 0xFFFF come out negative.
     */
    private short headerValue = 0;

    private enum ReadState {
        readHeader, readBody
    };

    public TcpServerSocketListener(Socket sock, TcpServerWrapper ioHandler) {
        clientSocket = sock;
        serverIO = ioHandler;
    }

    public void startListening() {
        if (clientSocket != null) {
            running = true;
            ReadState readState = ReadState.readHeader;
            DataInputStream in = null;
            try {
                // A timeout of 0 makes reads block with no limit, so the loop ends only through
                // end of stream, an IOException such as the socket being closed elsewhere, or an
                // interrupt seen between reads.
                clientSocket.setSoTimeout(0);
                in = new DataInputStream(clientSocket.getInputStream());

                while (running) {
                    if (!clientSocket.isClosed()) {
                        switch (readState) {
                        case readHeader:
                            if (readHeader(in)) {
                                // Example: header bytes 0x80 0x00 give -32768, so, like 0, that
                                // header takes the else branch and no body is allocated.
                                if (headerValue > 0) {
                                    readState = ReadState.readBody;
                                } else {
                                    // The one-byte array is only a source for sendMessage's
                                    // zero-length copy, so the reply is just the two zero header
                                    // bytes.
                                    byte[] sendBuffer = new byte[1];
                                    serverIO.sendMessage(sendBuffer, 0);
                                    readState = ReadState.readHeader;
                                }
                            } else {
                                running = false;
                            }
                            break;
                        case readBody:
                            if (readBody(in)) {
                                readState = ReadState.readHeader;
                            } else {
                                running = false;
                            }
                            break;
                        default:
                            running = false;
                            serverIO.sendErrorToLinkLayer(ErrorReason.Receive, "Not reading header or body");
                            break;
                        }
                    }

                    // When the same host reconnects, the wrapper interrupts this thread;
                    // interrupted() also clears the flag.
                    if (Thread.interrupted()) {
                        running = false;
                    }
                }
            } catch (IOException e) {
                running = false;
                serverIO.sendErrorToLinkLayer(ErrorReason.Receive,
                        "Could not read inputstream from terminal due to: " + e.getMessage());
            }

            // If a reconnect has already replaced this socket, this does nothing, so the new
            // connection stays open.
            serverIO.socketClose(clientSocket);

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    serverIO.sendErrorToLinkLayer(ErrorReason.Receive,
                            "Could not close inputstream from terminal due to: " + e.getMessage());
                }
            }
        }
    }

    private boolean readHeader(DataInputStream in) {
        short msgLen = 0;
        short readnum;
        try {
            // read() returns 0 to 255, or -1 at end of stream, and the cast to short keeps -1 as
            // -1.
            readnum = (short) in.read();
            if (readnum == -1) {
                // Not able to read from socket
                serverIO.sendErrorToLinkLayer(ErrorReason.Receive, "Could not read from socket");
                return false;
            }
            // The high byte comes first: for bytes 0x01 0x2C, msgLen is 0x0100 here and becomes
            // 0x012C, which is 300, after the OR below.
            msgLen = (short) (readnum << 8);
            readnum = (short) in.read();
            if (readnum == -1) {
                // Not able to read from socket
                serverIO.sendErrorToLinkLayer(ErrorReason.Receive, "Could not read from socket");
                return false;
            }
        } catch (SocketTimeoutException e) {
            serverIO.sendErrorToLinkLayer(ErrorReason.Timeout, e.getMessage());
            return false;
        } catch (IOException e) {
            serverIO.sendErrorToLinkLayer(ErrorReason.Receive, e.getMessage());
            return false;
        }

        msgLen = (short) (msgLen | (readnum & 0xFF));
        headerValue = msgLen;
        return true;
    }

    private boolean readBody(DataInputStream in) {
        // This runs only after a header above zero, so the buffer holds 1 to 32767 bytes.
        byte[] receiveBuffer = new byte[headerValue];
        int readLength = 0;

        try {
            // Blocks until the whole body has arrived; if the stream ends first, it throws
            // EOFException, an IOException, which is reported as Receive.
            in.readFully(receiveBuffer);
            readLength = receiveBuffer.length;
        } catch (SocketTimeoutException e) {
            // Timeout fault
            serverIO.sendErrorToLinkLayer(ErrorReason.Timeout, e.getMessage());
            return false;
        } catch (IOException e) {
            // Read failed
            serverIO.sendErrorToLinkLayer(ErrorReason.Receive, e.getMessage());
            return false;
        }

        // Only send message if something was read
        if (readLength > 0) {
            // The wrapper's sendToLinkLayer is synchronized, so payloads reach the listener one
            // call at a time.
            serverIO.sendToLinkLayer(receiveBuffer);
        }

        return true;
    }

    @Override
    public void run() {
        // The wrapper starts one thread per accepted client with this listener as its target.
        startListening();
    }
}
