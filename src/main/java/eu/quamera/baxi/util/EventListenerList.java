package eu.quamera.baxi.util;

/**
 * Listener list of (class, listener) pairs, as the event dispatchers read it.
 */
public class EventListenerList extends javax.swing.event.EventListenerList {

	private static final long serialVersionUID = 1L;
}
