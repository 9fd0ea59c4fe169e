package eu.quamera.baxi.io;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;

/**
 * Copies the bytes the port receives into SerialWrapper's pipe and tells the listener. Pipe write
 * and notice happen under the listener's lock, so a sender holding that lock never discards bytes
 * the listener has not seen.
 */
public class SerialReader implements SerialPortEventListener {

    private final SerialDataReceivedListener listener;
    private final InputStream in;
    private final PipedOutputStream out;

    public SerialReader(SerialDataReceivedListener listener, InputStream in, PipedOutputStream out) {
        this.listener = listener;
        this.in = in;
        this.out = out;
    }

    @Override
    public void serialEvent(SerialPortEvent event) {
        if (event.getEventType() != SerialPortEvent.DATA_AVAILABLE) {
            return;
        }
        byte[] buffer = new byte[1024];
        try {
            int len;
            while (in.available() > 0 && (len = in.read(buffer)) > 0) {
                synchronized (listener) {
                    out.write(buffer, 0, len);
                    listener.serialDataReceived();
                }
            }
        } catch (IOException ex) {
            listener.serialError("Serial receive failed: " + ex.getMessage());
        }
    }
}
