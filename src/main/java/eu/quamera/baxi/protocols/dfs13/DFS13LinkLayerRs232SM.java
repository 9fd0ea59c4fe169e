/*
 * Runs as one thread that takes every message from the DFS_13_LOW_LEVEL queue and owns all link
 * state, so its fields need no locking. DATA bytes go one at a time through the receive assembler;
 * frames go to the controller, and ACK or NAK bytes settle the frame being sent. DFS_13_FRAME
 * messages queue outgoing frames. A TIMEOUT message, or a NAK, triggers a resend. Only one frame
 * is in flight at a time: the list head is removed on ACK or on giving up, and the move back to
 * IDLE sends the next frame.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Link-layer state machine for a serial line, with the same queue contract as DFS13LinkLayerTcpSM.
 * The byte stream is framed as STX, frame bytes, ETX, LRC (XOR of the frame bytes and ETX). The
 * receiver answers each frame with ACK, or NAK on a bad LRC. A frame is sent again on NAK or when
 * no answer comes within ACK_TIMEOUT, up to MAX_RESENDS times; then SEND_LOW_LEVEL_FAIL goes to the
 * controller and the frame is dropped.
 */
public class DFS13LinkLayerRs232SM extends DFS13LinkLayerSM implements Runnable {

	static final byte STX = 0x02;
	static final byte ETX = 0x03;
	static final byte ACK = 0x06;
	static final byte NAK = 0x15;

	/**
	 * Used as the queue receive timeout only in SEND_MESSAGE; the other states set 0.
	 */
	private static final int ACK_TIMEOUT = 2000;
	/**
	 * Counts resends, not sends: one first send plus three resends gives four transmissions before
	 * the frame is dropped.
	 */
	private static final int MAX_RESENDS = 3;

	private NetsMessageQueueMap msgQueueMap;
	private FileAccess fileAccess;
	private int timeOut;
	private int resendCounter;

	private enum LinkStates { CLOSING, IDLE, SEND_MESSAGE };

	/**
	 * Outside CLOSING, IDLE means nothing is in flight, because entering IDLE sends any waiting
	 * head at once.
	 */
	private LinkStates linkState;

	/**
	 * Pending outgoing frames. The head is the frame last sent; it stays until it is acknowledged
	 * or given up.
	 */
	private List<DFS13Message> messageToSendList;

	// Receive side: the frame being assembled
	private ByteArrayOutputStream receivedFrame = new ByteArrayOutputStream();
	private boolean inFrame = false;
	/**
	 * Receive-side state: inFrame is set after STX, awaitingLrc after ETX, and lrc is the running
	 * XOR checked against the byte after ETX.
	 */
	private boolean awaitingLrc = false;
	private byte lrc;

	public DFS13LinkLayerRs232SM(NetsMessageQueueMap msgQueueMap, TerminalIO terminalIO, FileAccess fileAccessLinkCtrl) {
		this.msgQueueMap = msgQueueMap;
		this.fileAccess = fileAccessLinkCtrl;
		this.terminalIO = terminalIO;
		this.timeOut = 0;
		this.messageToSendList = new ArrayList<DFS13Message>();
		this.linkState = LinkStates.IDLE;
		super._exitThread = false;
	}

	private void reportErrorToController(ControlCommand.EnCommand cmd) {
		ControlCommand errorCmd = new ControlCommand(cmd, Message.UsrMsgType.ERROR);
		msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13LinkLayerRs232SM.ReportErrorToController", errorCmd);
	}

	/**
	 * Once in CLOSING, later calls return here, so that state is never left.
	 */
	private void changeState(LinkStates newState) {
		if (linkState == LinkStates.CLOSING) {
			return;
		}
		linkState = newState;
		switch (newState) {
		case IDLE:
			timeOut = 0;
			if (!messageToSendList.isEmpty()) {
				resendCounter = 0;
				// Goes through sendHead, which moves the state on to SEND_MESSAGE, so IDLE with
				// pending frames lasts only for this call.
				sendHead();
			}
			break;
		case SEND_MESSAGE:
			timeOut = ACK_TIMEOUT;
			break;
		case CLOSING:
			timeOut = 0;
			break;
		}
	}

	/**
	 * Frames the list head and sends it, then waits for its acknowledgement.
	 */
	private void sendHead() {
		// Only called with a non-empty list, because every caller has just added a frame or
		// checked for one.
		byte[] frame = messageToSendList.get(0).getByteArray();
		byte[] buf = new byte[frame.length + 3];
		buf[0] = STX;
		System.arraycopy(frame, 0, buf, 1, frame.length);
		buf[frame.length + 1] = ETX;
		buf[frame.length + 2] = computeLrc(frame, frame.length);
		fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, DFS13LinkLayerTcpSM.hexDump(frame, true));
		// Sets the state and timeout before writing. A failed write goes straight to sendFailed,
		// which can re-enter sendHead up to MAX_RESENDS times without waiting for a timeout.
		changeState(LinkStates.SEND_MESSAGE);
		if (!terminalIO.sendMessage(buf, buf.length)) {
			sendFailed();
		}
	}

	/**
	 * The XOR covers only the frame bytes, not STX. For example, frame {0x41} gives 0x41 ^ 0x03 =
	 * 0x42. The receiver builds the same value byte by byte.
	 */
	static byte computeLrc(byte[] frame, int length) {
		byte lrc = 0;
		for (int i = 0; i < length; i++) {
			lrc ^= frame[i];
		}
		return (byte) (lrc ^ ETX);
	}

	/**
	 * NAK, timeout or a failed write: send again, or give the frame up after MAX_RESENDS.
	 */
	private void sendFailed() {
		// With resendCounter at 0, 1 or 2 it resends; at 3 the fourth failure drops the head.
		if (resendCounter < MAX_RESENDS) {
			resendCounter++;
			fileAccess.writeToLog(enTraceLevel.LOG_ERR, "Resending frame, attempt " + resendCounter);
			sendHead();
		} else {
			messageToSendList.remove(0);
			reportErrorToController(ControlCommand.EnCommand.SEND_LOW_LEVEL_FAIL);
			// IDLE then sends the next queued frame with a fresh counter, so a dropped frame does
			// not hold up the rest.
			changeState(LinkStates.IDLE);
		}
	}

	private void handleSendOnPortRequest(DFS13Message msg) {
		messageToSendList.add(msg);
		// In SEND_MESSAGE the frame just waits in the list; in CLOSING the loop never gets here.
		if (linkState == LinkStates.IDLE) {
			resendCounter = 0;
			sendHead();
		}
	}

	private void sendControlByte(byte b) {
		// ACK and NAK go unframed and are not retried; the write result is ignored.
		terminalIO.sendMessage(new byte[] { b }, 1);
	}

	/**
	 * Checked in this order, so ACK, NAK, STX and ETX bytes inside a frame are data, and only
	 * bytes outside a frame can acknowledge a send. Stray bytes, and ACK or NAK outside
	 * SEND_MESSAGE, are dropped.
	 */
	private void handleReceivedByte(byte b) {
		if (awaitingLrc) {
			inFrame = false;
			awaitingLrc = false;
			byte[] frame = receivedFrame.toByteArray();
			// Example: STX 0x41 ETX 0x42 is acknowledged. STX ETX 0x03 has a matching LRC but is
			// NAKed because the frame is empty.
			if (b == lrc && frame.length > 0) {
				sendControlByte(ACK);
				fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, DFS13LinkLayerTcpSM.hexDump(frame, false));
				DFS13Message received = DFS13Message.createMessageFromITU(Message.Type.DFS_13_FRAME, frame, frame.length);
				// A format error is only logged; the frame still goes to the controller.
				if (received.isFormatOK() == false) {
					fileAccess.writeToLog(enTraceLevel.LOG_ERR, "ITU message format error");
				}
				msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13LinkLayerRs232SM.SendFrameTerminalToController", received);
			} else {
				fileAccess.writeToLog(enTraceLevel.LOG_ERR, "LRC error in frame from terminal");
				sendControlByte(NAK);
			}
		} else if (inFrame) {
			if (b == ETX) {
				awaitingLrc = true;
				lrc ^= ETX;
			} else {
				receivedFrame.write(b);
				lrc ^= b;
			}
		} else if (b == STX) {
			inFrame = true;
			// A new STX clears any earlier partial frame and restarts the LRC at 0.
			receivedFrame.reset();
			lrc = 0;
		} else if (linkState == LinkStates.SEND_MESSAGE) {
			if (b == ACK) {
				messageToSendList.remove(0);
				changeState(LinkStates.IDLE);
			} else if (b == NAK) {
				sendFailed();
			}
		}
	}

	private void handleLinkLayerControlMessage(DFS13LinkLayerControlMessage msg) {
		switch (msg.linkControl) {
		case CONNECT:
			if (!terminalIO.connect()) {
				// A failed connect is reported as SEND_LOW_LEVEL_FAIL, the same command as a
				// dropped frame.
				reportErrorToController(ControlCommand.EnCommand.SEND_LOW_LEVEL_FAIL);
			}
			break;
		case DISCONNECT:
			terminalIO.disconnect();
			break;
		}
	}

	@Override
	public void run() {
		doMainLinkLayerLoop();
	}

	@Override
	public void doMainLinkLayerLoop() {
		Message msg = null;
		try {
			while (true) {
				msg = msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).receive("DFS13LinkLayerRs232SM.DoMainLinkLayerLoop", timeOut);
				// The exit flag is checked only after a receive returns, so the thread stops at
				// the next message or timeout, and that message is not handled.
				if (super._exitThread == true) {
					break;
				}
				// In CLOSING every message is discarded, and frames still in the list are never
				// sent.
				if (linkState == LinkStates.CLOSING) {
					continue;
				}
				switch (msg.getMsgType()) {
				case DATA:
					// One chunk can end a received frame, acknowledge a sent one and start
					// another; processing byte by byte keeps the state right across chunk
					// boundaries.
					for (byte b : ((DataReceived) msg).getdata()) {
						handleReceivedByte(b);
					}
					break;
				case LINK_LAYER_CONTROL:
					handleLinkLayerControlMessage((DFS13LinkLayerControlMessage) msg);
					break;
				case LINK_LAYER_ERROR:
					reportErrorToController(ControlCommand.EnCommand.SOCKET_RECEIVE_GENERAL_ERROR);
					break;
				case DFS_13_FRAME:
					handleSendOnPortRequest((DFS13Message) msg);
					break;
				case TIMEOUT:
					// A timeout in IDLE means nothing is waiting for an answer, so it is ignored.
					if (linkState == LinkStates.SEND_MESSAGE) {
						sendFailed();
					}
					break;
				case GUI_COMMAND:
					if (((GuiCommand) msg).getCmd() == GuiCommand.enCommand.GUICMD_CLOSE) {
						changeState(LinkStates.CLOSING);
						Thread.sleep(20);
						// Answers ACCEPT to the controller only after entering CLOSING, so no
						// frame is sent or received after the acknowledgement.
						msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13LinkLayerRs232SM.DoMainLinkLayerLoop", new GuiCommandResp(GuiCommandResp.Status.ACCEPT));
					} else {
						NetsError.getInstance().fatal("Only guicommand supported in DFS13LinkLayer is the CLOSE command");
					}
					break;
				default:
					NetsError.getInstance().fatal("Unexpected msg in DoMainLinkLayerLoop");
					break;
				}
			}
		} catch (Exception e) {
			// Any exception ends the thread, including a failed cast of an unexpected message; it
			// counts as fatal unless the link is already closing.
			if (linkState != LinkStates.CLOSING) {
				NetsError.getInstance().fatal("DFS13LinkLayerRs232SM closing prematurely");
			} else {
				fileAccess.writeToLog(enTraceLevel.LOG_ERR, "DFS13LinkLayerRs232SM interrupted");
			}
		}
	}
}
