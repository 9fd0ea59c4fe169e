/*
 * Process-wide singleton holding one NetsMessageQueueHandler per QueueType; init must run before
 * getMessageQueueHandler, which returns null for every type until then.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.log.FileAccess;

import java.util.EnumMap;
import java.util.Map;

/**
 * One message queue per QueueType, shared by every thread of the process.
 */
public class NetsMessageQueueMap {

	private static NetsMessageQueueMap instance;

	private final Map<QueueType, NetsMessageQueueHandler> handlers = new EnumMap<QueueType, NetsMessageQueueHandler>(QueueType.class);

	private NetsMessageQueueMap() {
	}

	public static synchronized NetsMessageQueueMap getInstance() {
		if (instance == null) {
			instance = new NetsMessageQueueMap();
		}
		return instance;
	}

	/**
	 * Creates a fresh queue and handler for every type, each logging through fileAccess; calling
	 * it again replaces all existing handlers.
	 */
	public synchronized void init(FileAccess fileAccess) {
		for (QueueType type : QueueType.values()) {
			handlers.put(type, new NetsMessageQueueHandler(new NetsMessageQueue(type, fileAccess)));
		}
	}

	public synchronized NetsMessageQueueHandler getMessageQueueHandler(QueueType type) {
		return handlers.get(type);
	}
}
