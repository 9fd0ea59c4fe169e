/*
 * Runs the DFS13 TCP link layer as a thread. doMainLinkLayerLoop waits on the DFS_13_LOW_LEVEL
 * queue, dispatches each message by type, and reports to the DFS_13_CONTROLLER queue. Frames from
 * the terminal are parsed, hex-logged and forwarded. Frames to the terminal pass through
 * messageToSendList and terminalIO. All handlers share linkState and timeOut: changeState sets the
 * receive timeout for each state, and once CLOSING is reached no handler leaves it.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DFS13LinkLayerTcpSM extends DFS13LinkLayerSM implements Runnable  {

	private NetsMessageQueueMap msgQueueMap; 
	private FileAccess fileAccess;
	private TerminalIO terminalIO;
	/**
	 * Timeout given to every queue receive; changeState sets it to APPLICATION_TIMEOUT in
	 * SEND_MESSAGE and to 0 in IDLE and CLOSING.
	 */
	private int timeOut;

	private enum LinkStates { CLOSING,IDLE,
		SEND_MESSAGE };

	private LinkStates linkState;

	/**
	 * Evaluates to 650000 and is used only as the receive timeout in SEND_MESSAGE.
	 */
	private final int APPLICATION_TIMEOUT = 65*10000;

	/**
	 * Pending outgoing frames. The head is the frame last sent, and it stays in the list until
	 * sendFinished removes it.
	 */
	private List <Message>messageToSendList;

	public DFS13LinkLayerTcpSM(NetsMessageQueueMap msgQueueMap, TerminalIO terminalIO, FileAccess fileAccessLinkCtrl){
		this.msgQueueMap = msgQueueMap;
		this.fileAccess = fileAccessLinkCtrl;
		this.terminalIO = terminalIO;

		this.timeOut = 0;
		this.messageToSendList =  new ArrayList<Message>(); 
		this.linkState = LinkStates.IDLE;
		super._exitThread = false;
	}

    /**
     * Formats a frame as 78-character rows of 16 bytes, each preceded by CRLF. A row holds "Tx:"
     * or "Rx:" by the send flag, a four-digit hex offset, hex pairs from column 11 and a character
     * column from 60. The chars array is reused, so columns past the end of a short last row are
     * blanked explicitly.
     */
    public static String hexDump(byte[] bytes, boolean send) {
        if (bytes == null)
            return "<null>";
        int len = bytes.length;
        StringBuilder strBld = new StringBuilder(((len + 15) / 16) * 78);
        char[] chars = new char[78];
        boolean sendDataMasking = false;
        for (int i = 0; i < 78; ++i)
            chars[i] = ' ';
        // When byte 2 is SEND_DATA, rows starting at offset 48 or later print as middle dots;
        // lineStart steps by 16, so for a 100-byte frame bytes 0 to 47 show and 48 to 99 are
        // dotted.
        if ((bytes.length > 3) && (bytes[2] == DFS13Message.Cmd.SEND_DATA))
            sendDataMasking = true;
        for (int lineStart = 0; lineStart < len; lineStart += 16) {
            if (send == true)
                chars[0] = 'T';
            else
                chars[0] = 'R';
            chars[1] = 'x';
            chars[2] = ':';
            chars[4] = hexChar(lineStart >> 12);
            chars[5] = hexChar(lineStart >> 8);
            chars[6] = hexChar(lineStart >> 4);
            chars[7] = hexChar(lineStart >> 0);
            int offset1 = 11;
            int offset2 = 60;
            for (int column = 0; column < 16; ++column) {
                if (lineStart + column >= len) {
                    chars[offset1] = ' ';
                    chars[offset1 + 1] = ' ';
                    chars[offset2] = ' ';
                }
                else {
                    if ((sendDataMasking == true) && (lineStart >= 47)) {
                        chars[offset1] = '\u00b7';
                        chars[offset1 + 1] = '\u00b7';
                        chars[offset2] = '\u00b7';
                    }
                    else {
                        byte b = bytes[lineStart + column];
                        chars[offset1] = hexChar(b >> 4);
                        chars[offset1 + 1] = hexChar(b);
                        // Java bytes are signed, so 0x80 to 0xFF compare below space and print as
                        // a middle dot like control bytes.
                        chars[offset2] = (b < ' ') ? '\u00b7' : (char) b;
                    }
                }
                // Column 8 advances by 4 instead of 3, which leaves a gap after the ninth pair;
                // the last pair lands at 57-58.
                offset1 += (column == 8) ? 4 : 3;
                ++offset2;
            }
            strBld.append("\r\n");

            strBld.append(chars);
        }
          return strBld.toString();
    }

    /**
     * Returns the upper-case hex digit of the low four bits; the mask handles shifted negative
     * bytes, e.g. (byte)0xA5 >> 4 is -6, masked to 10, giving 'A'.
     */
    private static char hexChar(int value) {
        value &= 0x0f;
        if ((value >= 0) && (value <= 9))
            return (char) ('0' + value);
        return (char) ('A' + (value-10));
    }

	private void handleLinkLayerError(DFS13LinkLayerErrorMessage msg){
		ControlCommand errorCmd = null;
		switch( msg.errorReason){
		case TIMEOUT:
			errorCmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_TIMEOUT, Message.UsrMsgType.ERROR);			
			break;
		case SOCKET:
			errorCmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_SOCKET_ERROR, Message.UsrMsgType.ERROR);			
			break;
		case MESSAGE_LENGTH:
			errorCmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_MESSAGE_LENGTH_ERROR, Message.UsrMsgType.ERROR);						
			break;
		default:
			errorCmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_RECEIVE_GENERAL_ERROR, Message.UsrMsgType.ERROR);			
			break;
		}

		msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13_LinkLayerTcpSM.ReportErrorToController", errorCmd);

		// The guard avoids changeState's same-state fatal; returning to IDLE also sends the head
		// frame if any are waiting.
		if( linkState != LinkStates.IDLE){
			changeState(LinkStates.IDLE);
		}
	}


	/**
	 * CLOSING is final: any call made while in it returns without change.
	 */
	private void changeState(LinkStates newState){
		if (linkState == LinkStates.CLOSING){
			//linkstate cannot be changed when in state CLOSING
			return;
		}
		
		if( linkState.compareTo(newState) == 0){
			NetsError.getInstance().fatal("Changing to same state");
		}
		
		linkState = newState;

		switch (newState){
		case IDLE:
			timeOut = 0;
			// The head frame is written but stays in the list, and the state leaves SEND_MESSAGE
			// again through handleTimeout or handleLinkLayerError.
			if(!messageToSendList.isEmpty()){
				sendFromList();
				//Simulate a state-change for the next message.
				this.changeState(LinkStates.SEND_MESSAGE);
			}
			break;
		case SEND_MESSAGE:
			timeOut = APPLICATION_TIMEOUT;
			break;
		case CLOSING:
			timeOut = 0;
			break;
		default:
			NetsError.getInstance().fatal("ChangeState Unexpected state. \n");
			break;
		}
	}

	
	/**
	 * Writes the head of messageToSendList without removing it; an empty list makes next() throw
	 * NoSuchElementException. The frame's class must override getByteArray, whose base version
	 * throws.
	 */
	private void sendFromList()
	{
		Iterator<Message> myIterator = messageToSendList.iterator();
		DFS13Message sendMsg = (DFS13Message)myIterator.next();
		byte[] buf = sendMsg.getByteArray();

	    fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, hexDump(buf,true));
		terminalIO.sendMessage(buf, buf.length);
		
	}
	
	/**
	 * Going back to IDLE resends any frame still at the head of the list; a timeout in another
	 * state is reported as fatal.
	 */
	private void handleTimeout(byte[] resultFrame){
		switch (linkState){
		case SEND_MESSAGE:
			changeState(LinkStates.IDLE);
			break;
		default:
			NetsError.getInstance().fatal("sm_HandleTimeOut Unexpected state. \n");
			break;
		}
	}	



	//Add message to sendlist. 
	private void handleSendOnPortRequest(DFS13Message msg) {
		
		// In IDLE the frame is sent, the state passes through SEND_MESSAGE, and sendFinished
		// removes the frame and returns to IDLE before this method returns. In any other state the
		// frame waits in the list.
		messageToSendList.add(msg);
		
		if (this.linkState == LinkStates.IDLE){
			this.sendFromList();
			this.changeState(LinkStates.SEND_MESSAGE);
			sendFinished();
		}
	}


	/**
	 * remove(0) throws IndexOutOfBoundsException on an empty list; returning to IDLE then sends
	 * any further waiting frame.
	 */
	private void sendFinished() {
		this.messageToSendList.remove(0);
		this.changeState(LinkStates.IDLE);
	}

	/**
	 * A failed connect is reported as SOCKET_CONNECTION_ERROR; the disconnect result is not
	 * checked.
	 */
	private void handleLinkLayerControlMessage(DFS13LinkLayerControlMessage msg){

		boolean result;

		switch (msg.linkControl){
		case CONNECT:
			result = this.terminalIO.connect();
			if(result == false){
				//Report the connection error to the controller
				ControlCommand errorCmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_CONNECTION_ERROR, Message.UsrMsgType.ERROR);
				this.msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13_LinkLayerTcpSM.ReportErrorToController", errorCmd);			

			}
			break;
		case DISCONNECT:
			result = this.terminalIO.disconnect();			
			break;

		default: 
			NetsError.getInstance().fatal("sm_HandleLinkLayerControlMessage Unexpected linkControl");
			break;
		}
	}

	//Receiving frame from terminal.
	private void sendFrameFromTerminalToController(byte resultFrame[], int resultFrameIndex) {
		// A frame that fails isFormatOK is still logged and forwarded.
		DFS13Message receivedMessageFromTerminal =  DFS13Message.createMessageFromITU(Message.Type.DFS_13_FRAME, resultFrame,  resultFrameIndex);		
		//This one cannot be filtrated because the GUI cannot be updated. Only log an error
		if(receivedMessageFromTerminal.isFormatOK() == false){
			fileAccess.writeToLog(enTraceLevel.LOG_ERR, "ITU message format error");
		}
	    fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, hexDump(resultFrame,false));
		msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13_LinkLayerSM.SendFrameTerminalToController", receivedMessageFromTerminal);				
	}
	@Override
	public void run(){
		doMainLinkLayerLoop();
	}
	@Override
	public void doMainLinkLayerLoop(){
		Message msg = null;
		byte resultFrame[] = new byte[3072];
		try{		
			while(true){
				// The exit flag is checked only after a receive returns, so it takes effect at the
				// next message or timeout.
				msg = msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).receive("DFS13_LinkLayerSM.DoMainLinkLayerLoop", timeOut);
				if( super._exitThread == true){
					break;
				}
				
				if( linkState == LinkStates.CLOSING){
					//Messages are ignored while closing.
					continue;
				}
				
				
				switch ( msg.getMsgType() ) {
				case DATA:
						DataReceived dataMsg = (DataReceived)msg;
						sendFrameFromTerminalToController(dataMsg.getdata(), dataMsg.getdata().length);

						break;
				case LINK_LAYER_CONTROL:
					handleLinkLayerControlMessage((DFS13LinkLayerControlMessage)msg);
					break;
				case LINK_LAYER_ERROR:
					handleLinkLayerError((DFS13LinkLayerErrorMessage)msg);
					break;
				case DFS_13_FRAME:
					handleSendOnPortRequest((DFS13Message)msg);
					break;
				case TIMEOUT: 
					handleTimeout(resultFrame);
					break;
				case GUI_COMMAND:
					GuiCommand gc = (GuiCommand)msg;
					if (gc.getCmd() == GuiCommand.enCommand.GUICMD_CLOSE){
						// CLOSING is entered before the 20 ms sleep and the ACCEPT reply, so later
						// messages are skipped at the top of the loop.
						changeState(LinkStates.CLOSING);
						Thread.sleep(20);
						msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13LinkLayerSM.DoMainLinkLayerLoop",  new GuiCommandResp(GuiCommandResp.Status.ACCEPT));
					} else {
						NetsError.getInstance().fatal("Only guicommand supported in DFS13LinkLayer is the CLOSE command");
					}
					break;
				default:
					NetsError.getInstance().fatal("Unexpected msg in DoMainLinkLayerLoop");
					break;
				}
			}
		}
		catch(Exception e){
			//Main loop has closed. This is not normal operation and the application should close down.
			if (linkState != LinkStates.CLOSING){
				// Outside CLOSING an exception is reported as fatal; in CLOSING it is only logged,
				// and either way the loop ends.
				NetsError.getInstance().fatal("DFS13LinkLayerTcpSM closing prematurely");
			} else { //If link state is closing, then this is ok, and common when closing application.
				fileAccess.writeToLog(enTraceLevel.LOG_ERR, "DFS13LinkLayerTcpSM interrupted");	
			}	
		}	
	}
}
