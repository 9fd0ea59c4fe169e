/*
 * Exercises both TCP links on loopback ports from StandIns.freePort. SocketIO is a client of a
 * plain ServerSocket, TcpServerWrapper reports to a recording listener, and TcpServerWrapperIO
 * reports to the shared queue map. Frames on the wire are a 2-byte big-endian length followed by
 * the payload. Listener events go into a blocking queue, so each one is awaited with a timeout
 * rather than a fixed sleep.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.StandIns;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The two TCP links: the host client (SocketIO) and the terminal listener (TcpServerWrapper).
 */
public class TcpLinksTest {

	@Test
	public void hostClosingTheConnectionIsSeenAndItsLastBytesKept() throws Exception {
		try (ServerSocket host = new ServerSocket(StandIns.freePort())) {
			SocketIO io = new SocketIO(host.getLocalPort(), "127.0.0.1");
			assertTrue(io.connect());
			Socket peer = host.accept();
			assertTrue(io.isConnected());
			peer.getOutputStream().write("REPLY".getBytes(StandardCharsets.US_ASCII));
			peer.close();
			// Gives the peer's five bytes and its close time to arrive before pollReceive is
			// called.
			Thread.sleep(300);
			byte[] buffer = new byte[100];
			// the reply and then the end of the stream
			assertEquals(5, io.pollReceive(buffer, 100, 1000));
			// Once the end of the stream has been read, the link reports itself as no longer
			// connected.
			assertFalse(io.isConnected());
			io.socketClose();
		}
	}

	/** Records what the listener hands on. */
	private static class Recorder implements TcpServerIOListener {
		/**
		 * A thread-safe queue, so the test can wait for each callback with poll and a timeout.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public void sendErrorToLinkLayer(ErrorReason reason, String message) { events.add("error " + reason); }
		public void sendToLinkLayer(byte[] buf) { events.add(new String(buf, StandardCharsets.US_ASCII)); }
		/**
		 * Every notification is recorded as connected, whatever its type.
		 */
		public void sendNotificationToLinkLayer(NotificationType message) { events.add("connected"); }
		public void sendLog(String message) { }
	}

	@Test
	public void sameHostConnectingAgainReplacesTheOldConnection() throws Exception {
		int port = StandIns.freePort();
		Recorder recorder = new Recorder();
		TcpServerWrapper server = new TcpServerWrapper(port, recorder);
		assertTrue(server.open(0, 0, ""));
		Socket first = new Socket("127.0.0.1", port);
		// poll returns null after 5 seconds without an event, which fails the comparison.
		assertEquals("connected", recorder.events.poll(5, TimeUnit.SECONDS));
		Socket second = new Socket("127.0.0.1", port);
		assertEquals("connected", recorder.events.poll(5, TimeUnit.SECONDS));
		// the server closes the old connection, and its end leaves the new one alone
		first.setSoTimeout(5000);
		// A read of -1 means the server closed the first socket. The 5-second socket timeout turns
		// a hang into a SocketTimeoutException.
		assertEquals(-1, first.getInputStream().read());
		first.close();
		// Gives the server time to handle the first socket's close before the second connection is
		// used.
		Thread.sleep(1500);
		OutputStream out = second.getOutputStream();
		// Length 0x0002 followed by the payload OK; the listener is expected to receive only the
		// payload.
		out.write(new byte[] { 0, 2, 'O', 'K' });
		assertEquals("OK", recorder.events.poll(5, TimeUnit.SECONDS));
		// sendMessage adds the same 2-byte length prefix, which is checked byte for byte below.
		assertTrue(server.sendMessage("HI".getBytes(StandardCharsets.US_ASCII), 2));
		byte[] frame = new byte[4];
		new DataInputStream(second.getInputStream()).readFully(frame);
		assertArrayEquals(new byte[] { 0, 2, 'H', 'I' }, frame);
		// No further event, such as an error from the first connection's close, may have been
		// reported.
		assertNull(recorder.events.poll(200, TimeUnit.MILLISECONDS));
		server.close(true);
		second.close();
	}

	@Test
	public void listenerOpensAgainAfterClose() throws Exception {
		NetsMessageQueueMap queues = NetsMessageQueueMap.getInstance();
		queues.init(new FileAccess());
		int port = StandIns.freePort();
		TcpServerWrapperIO io = new TcpServerWrapperIO(queues, port, new FileAccess());
		assertTrue(io.open(0, 0, ""));
		// Opening after close must bind the same port again.
		io.close(true);
		assertTrue(io.open(0, 0, ""));
		Socket terminal = new Socket("127.0.0.1", port);
		// The connecting client should show up on the controller queue; receive waits up to 5000
		// ms.
		Message connected = queues.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).receive("test", 5000);
		assertEquals(Message.UsrMsgType.SOCKET_CLIENT_CONNECTED, connected.getUserMessageType());
		io.close(true);
		terminal.close();
	}
}
