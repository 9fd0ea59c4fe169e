package eu.quamera.baxi.io;

/**
 * Told when received bytes wait in SerialWrapper's input stream, or when reading the port failed.
 * SerialReader calls it while holding the listener's lock.
 */
public interface SerialDataReceivedListener {

    void serialDataReceived();

    void serialError(String message);
}
