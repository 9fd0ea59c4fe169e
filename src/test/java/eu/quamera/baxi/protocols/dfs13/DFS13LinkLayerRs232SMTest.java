package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueHandler;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;
import eu.quamera.baxi.util.NetsThread;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The RS-232 link layer between its queues and a serial line that records what is sent.
 */
public class DFS13LinkLayerRs232SMTest {

	private final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<byte[]>();
	private NetsMessageQueueMap queues;
	private DFS13LinkLayerRs232SM link;
	private NetsThread thread;

	private class RecordingLine extends TerminalIO {
		public void dispose() { }
		public boolean connect() { return false; }
		public boolean disconnect() { return true; }
		public boolean open(int port, int baud, String deviceString) { return true; }
		public boolean isOpen() { return true; }
		public boolean close(boolean bRestartSocket) { return true; }
		public boolean sendMessage(byte[] buf, int length) {
			sent.add(Arrays.copyOf(buf, length));
			return true;
		}
	}

	@Before
	public void setUp() {
		queues = NetsMessageQueueMap.getInstance();
		queues.init(new FileAccess());
		link = new DFS13LinkLayerRs232SM(queues, new RecordingLine(), new FileAccess());
		thread = new NetsThread(link);
		thread.threadStart();
	}

	@After
	public void tearDown() throws Exception {
		link._exitThread = true;
		thread.threadStop();
		thread.join(1000);
	}

	private void fromLine(String bytes) {
		DataReceived data = new DataReceived(Message.Type.DATA);
		data.setdata(bytes.getBytes(StandardCharsets.ISO_8859_1));
		queues.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("test", data);
	}

	private String nextSent(long ms) throws InterruptedException {
		byte[] b = sent.poll(ms, TimeUnit.MILLISECONDS);
		return b == null ? null : new String(b, StandardCharsets.ISO_8859_1);
	}

	private Message toController() {
		return queues.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).receive("test", 5000);
	}

	@Test
	public void frameToTerminalIsSentWithLrcAndNextWaitsForAck() throws Exception {
		NetsMessageQueueHandler low = queues.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL);
		low.send("test", new DFS13ResponseMessage(true));
		low.send("test", new DFS13ResponseMessage(true));
		// LRC: '[' ^ '0' ^ '0' ^ ']' ^ ETX = 0x5B ^ 0x5D ^ 0x03 = 0x05
		assertEquals("\u0002[00]\u0003\u0005", nextSent(2000));
		assertNull(nextSent(300));
		fromLine("\u0006");
		assertEquals("\u0002[00]\u0003\u0005", nextSent(2000));
	}

	@Test
	public void frameFromTerminalInPiecesIsAckedAndHandedOn() throws Exception {
		String frame = "A10101HEI";
		byte[] f = frame.getBytes(StandardCharsets.ISO_8859_1);
		fromLine("\u0002A101");
		fromLine("01HEI\u0003" + (char) (DFS13LinkLayerRs232SM.computeLrc(f, f.length) & 0xFF));
		assertEquals("\u0006", nextSent(2000));
		Message msg = toController();
		assertEquals(Message.UsrMsgType.DISPLAY_TEXT, msg.getUserMessageType());
		assertEquals("HEI", msg.getDisplayText());

		fromLine("\u0002A10101HEI\u0003\u0000");
		assertEquals("\u0015", nextSent(2000));
	}

	@Test
	public void unacknowledgedFrameIsResentThenReportedAsSendFailure() throws Exception {
		queues.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("test", new DFS13ResponseMessage(true));
		for (int i = 0; i < 4; i++) {
			assertEquals("\u0002[00]\u0003\u0005", nextSent(3000));
		}
		Message msg = toController();
		assertEquals(ControlCommand.EnCommand.SEND_LOW_LEVEL_FAIL, ((ControlCommand) msg).getctrlCmd());
		assertNull(nextSent(2500));
	}

	@Test
	public void connectOnClosedPortReportsSendFailure() {
		queues.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("test",
				new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
		assertEquals(ControlCommand.EnCommand.SEND_LOW_LEVEL_FAIL, ((ControlCommand) toController()).getctrlCmd());
	}
}
