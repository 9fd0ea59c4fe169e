package eu.quamera.baxi.threadIO;

/**
 * Thrown by message accessors that the concrete message type does not provide.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
