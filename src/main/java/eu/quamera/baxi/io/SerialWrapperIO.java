/*
 * Connects a serial port to the link layer's queue. open sets 8 data bits, even parity, one stop
 * bit and no flow control. The inner listener turns each receive notice into a DATA message, and
 * each read failure into a SOCKET error message, on the DFS_13_LOW_LEVEL queue. sendMessage writes
 * while holding the same listener lock that SerialReader holds while it fills the pipe and
 * notifies, so a send never runs between a pipe write and its hand-off.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adapts SerialWrapper to TerminalIO. Received bytes go to the DFS_13_LOW_LEVEL queue as they
 * come; the RS-232 link layer assembles the frames.
 */
public class SerialWrapperIO extends TerminalIO {
    private SerialWrapper serialWrapper = new SerialWrapper();
    private NetsMessageQueueMap msgQMap;
    /**
     * This single final instance is also the lock shared with SerialReader and sendMessage;
     * replacing it would break that pairing.
     */
    private final SerialListener listener = new SerialListener();

    public SerialWrapperIO(final NetsMessageQueueMap msgQMap) {
        super();
        this.msgQMap = msgQMap;
    }

    private class SerialListener implements SerialDataReceivedListener {

        @Override
        public void serialDataReceived() {
            try {
                InputStream in = serialWrapper.getInputStream();
                // Reads everything the pipe holds in one call; if nothing is available the buffer
                // has length 0, read returns 0, and no message is sent.
                byte[] buffer = new byte[in.available()];
                int len = in.read(buffer, 0, buffer.length);
                if (len > 0) {
                    DataReceived msg = new DataReceived(Message.Type.DATA);
                    msg.setdata(buffer);
                    // Chunks go on as they arrive, so one message may hold part of a frame or
                    // several frames; the RS-232 link layer reassembles them byte by byte.
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (SerialIO).sendToLinkLayer", msg);
                }
            } catch (IOException ex) {
                // A pipe read failure is reported the same way as a port failure.
                serialError("Serial pipe read failed: " + ex.getMessage());
            }
        }

        @Override
        public void serialError(String message) {
            BaxiDebug.Print(message);
            // Serial failures also use the SOCKET reason; the RS-232 link layer ignores the reason
            // and reports SOCKET_RECEIVE_GENERAL_ERROR to the controller.
            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (SerialIO).sendErrorToLinkLayer",
                    new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.SOCKET));
        }
    }

    @Override
    public void dispose() {
        serialWrapper.close();
    }

    @Override
    public boolean connect() {
        // Does not open anything; it only reports whether open succeeded, so a CONNECT before a
        // successful open makes the link layer report SEND_LOW_LEVEL_FAIL.
        return serialWrapper.isOpen();
    }

    /**
     * A serial line has no connection to drop.
     */
    @Override
    public boolean disconnect() {
        return true;
    }

    @Override
    public boolean open(int port, int baud, String deviceString) {
        try {
            // A null device string is passed as an empty one; the line settings are fixed here,
            // and only port, baud and device string come from the caller.
            return serialWrapper.open(port, baud, SerialWrapper.DATABITS_8, SerialWrapper.PARITY_EVEN,
                    SerialWrapper.STOPBITS_1, SerialWrapper.FLOWCONTROL_NONE,
                    deviceString == null ? "" : deviceString, listener);
        } catch (SerialWrapperNotInitialisedException ex) {
            BaxiDebug.Print("Serial port " + port + " not opened: " + ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean isOpen() {
        return serialWrapper.isOpen();
    }

    @Override
    public boolean close(boolean bUserClose) {
        // bUserClose has no effect, and the result is always true.
        serialWrapper.close();
        return true;
    }

    @Override
    public boolean sendMessage(byte[] buf, int length) {
        // Under the listener's lock, so the bytes SendData discards have already been handed on.
        synchronized (listener) {
            try {
                // A false return makes the RS-232 link layer count the write as a failed send and
                // resend it, as it would after a NAK.
                return serialWrapper.sendData(buf, length);
            } catch (SerialWrapperNotInitialisedException ex) {
                BaxiDebug.Print(ex.getMessage());
                return false;
            }
        }
    }
}
