/*
 * Checks the waiting and ordering rules of ManualResetEvent and NetsMessageQueueHandler with real
 * threads and timed joins. A timeout of 0 means wait without limit, and an interrupt ends a wait
 * with true. A timed-out receive gives a TIMEOUT message, while an interrupted receive gives null.
 * A place-first send goes to the head of the queue. The map is one shared instance, so each test
 * calls init on it before use. Results from worker threads come back through AtomicReference
 * fields.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.ManualResetEvent;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

/**
 * The queue rules every thread of the library relies on.
 */
public class MessageQueueTest {

	/**
	 * Each test that needs a queue gets it here, so init runs on the shared map before the queue
	 * is used.
	 */
	private NetsMessageQueueHandler queue(QueueType type) {
		NetsMessageQueueMap map = NetsMessageQueueMap.getInstance();
		map.init(new FileAccess());
		return map.getMessageQueueHandler(type);
	}

	@Test
	public void waitOneZeroWaitsWithoutLimitAndTimedWaitReportsTimeout() throws Exception {
		final ManualResetEvent event = new ManualResetEvent(false);
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		Thread waiter = new Thread() {
			public void run() {
				result.set(event.waitOne(0));
			}
		};
		waiter.start();
		// join returns after 300 ms at most; a waiter still alive then shows waitOne(0) has not
		// returned.
		waiter.join(300);
		assertTrue("waitOne(0) returned before the event was set", waiter.isAlive());
		event.set();
		waiter.join(1000);
		assertEquals(Boolean.TRUE, result.get());

		// The event stays set after releasing a waiter, so a further wait returns true at once.
		assertTrue(event.waitOne(50));
		event.reset();
		long start = System.currentTimeMillis();
		// After reset, a 100 ms wait is expected to give false, and not before the full 100 ms has
		// passed.
		assertFalse(event.waitOne(100));
		assertTrue(System.currentTimeMillis() - start >= 100);
	}

	@Test
	public void interruptEndsWaitWithTrueAndKeepsFlag() throws Exception {
		final ManualResetEvent event = new ManualResetEvent(false);
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		final AtomicReference<Boolean> flag = new AtomicReference<Boolean>();
		Thread waiter = new Thread() {
			public void run() {
				result.set(event.waitOne(0));
				flag.set(Thread.currentThread().isInterrupted());
			}
		};
		waiter.start();
		// Gives the waiter time to block in waitOne before it is interrupted.
		Thread.sleep(100);
		waiter.interrupt();
		waiter.join(1000);
		// The interrupted wait returns true like a set event, and the interrupt flag is still set
		// for the thread to see.
		assertEquals(Boolean.TRUE, result.get());
		assertEquals(Boolean.TRUE, flag.get());
	}

	@Test
	public void receiveTimesOutWakesOnSendAndStopsOnInterrupt() throws Exception {
		final NetsMessageQueueHandler queue = queue(QueueType.DFS_13_CONTROLLER);
		// A receive that times out returns a message of type TIMEOUT, not null.
		assertEquals(Message.Type.TIMEOUT, queue.receive("test", 50).getMsgType());

		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				queue.send("other thread", new DataReceived(Message.Type.DATA));
			}
		}.start();
		// Timeout 0 blocks until the other thread sends, about 100 ms later.
		assertEquals(Message.Type.DATA, queue.receive("test", 0).getMsgType());

		// a stopping thread's receive gives null, which ends the controller's close loop
		final AtomicReference<Message> stopped = new AtomicReference<Message>(new Message(Message.Type.DATA));
		Thread receiver = new Thread() {
			public void run() {
				stopped.set(queue.receive("test", 5000));
			}
		};
		receiver.start();
		Thread.sleep(100);
		receiver.interrupt();
		receiver.join(1000);
		assertNull(stopped.get());
	}

	@Test
	public void sendPlaceFirstJumpsTheQueue() {
		NetsMessageQueueHandler queue = queue(QueueType.BAXI_CTRL);
		queue.send("test", new DataReceived(Message.Type.DATA));
		// The true flag puts the GUI command ahead of the DATA message that was queued first.
		queue.send("test", new GuiCommand(GuiCommand.enCommand.GUICMD_CLOSE), true);
		assertEquals(2, queue.numberOfMessagesInQueue());
		assertEquals(Message.Type.GUI_COMMAND, queue.receive("test", 10).getMsgType());
		assertEquals(Message.Type.DATA, queue.receive("test", 10).getMsgType());
	}

	@Test
	public void mapHoldsOneQueuePerTypeInOneInstance() {
		NetsMessageQueueMap map = NetsMessageQueueMap.getInstance();
		assertSame(map, NetsMessageQueueMap.getInstance());
		// Other tests share this instance, so the counts of 1 below expect init to leave every
		// queue empty.
		map.init(new FileAccess());
		for (QueueType type : QueueType.values()) {
			map.getMessageQueueHandler(type).send("test", new DataReceived(Message.Type.DATA));
		}
		for (QueueType type : QueueType.values()) {
			assertEquals(type.name(), 1, map.getMessageQueueHandler(type).numberOfMessagesInQueue());
		}
	}
}
