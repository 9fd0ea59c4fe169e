package eu.quamera.baxi.io;

/**
 * The serial port could not be opened or used.
 */
public class SerialWrapperNotInitialisedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerialWrapperNotInitialisedException(String message) {
        super(message);
    }

    public SerialWrapperNotInitialisedException(Throwable cause) {
        super(cause);
    }
}
