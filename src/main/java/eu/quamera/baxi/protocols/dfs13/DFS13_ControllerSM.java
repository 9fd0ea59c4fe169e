package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

/**
 * This class implements the DFS13 Controller state machine
 *
 */
public class DFS13_ControllerSM implements Runnable {
  // set when the thread is closing, makes the main loop exit.
  public boolean _exitThread = false;

  private static final int TIMEOUT_WAIT_FOR_TERMINAL_READY = 60000;
  private static final int TIMEOUT_WAIT_FOR_HOST_DISCONNECT = 5000;
  private static final int TIMEOUT_RESET_TIMER             = 60000;
  private static final int TIMEOUT_RESPONSE                = 60000;
  private static final int TIMEOUT_CLIENT_CONNECT          = 5000;

  /**
   * Limits application-level resends only; host data reposts use a fixed limit of 10.
   */
  private static final int MAX_RESEND_ATTEMPTS = 3;
  private NetsMessageQueueMap _msgQueueMap;
  private int _timeout;
  private States _state;
  private int _resendCounter ;
  private int _hostResendCounter ;
  private GuiCommand _currentGuiCommand = null;
  private TamperingProtect _tamperingProtect;
  private byte [] _receiveSendDataFrame;
  private FileAccess _fileAccess;
  private boolean _waitForTerminalReady;
  private DeviceAttributesData _DAData;
  private boolean _suppressStandardResponseOnHostMsg;
  private int _PowerCycleCheck;
  private int _TidSupervision;
  private int _socketListener;
  private boolean _isItuHandShakeDone;

  @Override
  public void run() {
    loop();
  }

  // internal states in DFS 13 protocol state machine
  enum States
  {
    CLOSED, WAIT_FOR_CLIENT,
    WAIT_SRR, WAIT_SR_TM, WAIT_SR_LM, WAIT_SR_BM,
    TM, LM, BM
  }

  /**
   * The state is set to CLOSED directly rather than through changeState. Until the first
   * transition, _waitForTerminalReady stays false and no state change is logged.
   */
  public DFS13_ControllerSM(DeviceAttributesData da, int powerCycleCheck, int tidSupervision,
                            int socketListener, NetsMessageQueueMap queueMap, FileAccess fileAccess) {
    _resendCounter = 0;
    _hostResendCounter = 0;
    _DAData = da;
    _msgQueueMap = queueMap;
    // start the state machine in the closed state
    _state = States.CLOSED;
    // no timeout while closed
    _timeout = 0;
    // This array is replaced by the frame built in handleHostResponse, so its size matters only
    // until the first host message.
    _receiveSendDataFrame = new byte[3072];
    _fileAccess  = fileAccess;
    _tamperingProtect = null;
    _suppressStandardResponseOnHostMsg = false;
    _PowerCycleCheck = powerCycleCheck;
    _TidSupervision = tidSupervision;
    _isItuHandShakeDone = false;
    _exitThread = false;
    _socketListener = socketListener;
  }

  /**
   * Sends the device attributes to the ITU
   */

  private void sendDeviceAttributesToITU() {
    //Set up the TID supervision and send the device attributes
    _tamperingProtect = new TamperingProtect(_TidSupervision, _PowerCycleCheck, _fileAccess);
    // A new TamperingProtect is created each time this runs, before the device attributes are
    // sent.
    sendAndLog(enTraceLevel.LOG_TRACE,
        QueueType.DFS_13_LOW_LEVEL, new DFS13DeviceAttributesMessage(_DAData));
  }
  //  -Convert internal state codes to string in order to write them into the FileLog

  private String getStateName(States state) {
    String name = null;
    switch(state) {
      case CLOSED:
        name = "CLOSED";
        break;
      case WAIT_FOR_CLIENT:
        name = "WAIT_FOR_CLIENT";
        break;
      case WAIT_SR_LM:
        name = "WAIT_SR_LM";
        break;
      case WAIT_SR_BM:
        name = "WAIT_SR_BM";
        break;
      case WAIT_SRR:
        name = "WAIT_SRR";
        break;
      case LM:
        name = "LM";
        break;
      case BM:
        name = "BM";
        break;
      case TM:
        name = "TM";
        break;
      case WAIT_SR_TM:
        name = "WAIT_SR_TM";
        break;
      default:
        NetsError.getInstance().fatal("GetStateName unexp state");
    }
    return name;
  }

  /**
   * Used only when a command-96 frame arrives in BM with the power cycle check set to 1. The
   * warning is queued before the admin cancel is scheduled.
   */
  private void handlePowerCycle()
  {
    // display and print a warning about possible power cycle fraud
    Message msgDisplayText =
            new DFS13DisplayTextMessage(TamperingProtect.REJECT_ON_POWERCYCLE);
    Message msgPrintText = new DFS13PrintTextMessage(TamperingProtect.REJECT_ON_POWERCYCLE);
    sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, msgDisplayText);
    sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, msgPrintText);
    InjectAbort myAdminAbort = new InjectAbort(_msgQueueMap);
    myAdminAbort.delayedAdminCancel();
  }
  
  private void reportBaxiLocked() {
    Message msgDisplayText =
        new DFS13DisplayTextMessage(TamperingProtect.REJECT_ON_LOCKED_BAXI);
    Message msgPrintText =
        new DFS13PrintTextMessage(TamperingProtect.REJECT_ON_LOCKED_BAXI);
    sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, msgDisplayText);
    sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, msgPrintText);
    // Runs the full error handling with BAXI_LOCKED, which disconnects and, outside CLOSED,
    // WAIT_FOR_CLIENT and LM, moves the state.
    handleError(ControlCommand.EnCommand.BAXI_LOCKED);
  }
  
  /**
   * Besides being passed to send, placeFirst selects the log text. The resend text shows
   * _resendCounter after it was incremented.
   */
  private void sendAndLog(enTraceLevel tracelevel, QueueType to, Message msg, boolean placeFirst) {

    _msgQueueMap.getMessageQueueHandler(to).send("SendAndLog()  ::", msg, placeFirst);
    String logString = "";
    if(placeFirst) {
      logString = "Repost:"+msg.getName();
    }
    else {
      logString = "Activating internal resend:" + msg.getName() + "resend no:" + Integer.toString(_resendCounter);
    }
    _fileAccess.writeToLog(tracelevel, logString);

  }

  private void sendAndLog(enTraceLevel tracelevel, QueueType to, Message msg) {

    _msgQueueMap.getMessageQueueHandler(to).send("SendAndLog", msg);
    // Messages to BAXI_CTRL_MSG_REC and null messages are sent but not logged. The null check
    // keeps getName from being called on the close wake-up message.
    if (to != QueueType.BAXI_CTRL_MSG_REC && msg != null) {
      String logString = "SendAndLog()            :: <" + msg.getName() + ">" + " => queue." + to.toString();
      _fileAccess.writeToLog(tracelevel, logString);
    }

  }

  /**
   * boolean to check if  expecting a reply
   */
  private boolean isWaitForReplyState()
  {
    boolean bWaitForReply;
    switch(_state) {
      case WAIT_SR_LM:
      case WAIT_SR_BM:
      case WAIT_SRR:
      case WAIT_SR_TM:
        bWaitForReply = true;
        break;
      default:
        bWaitForReply = false;
        break;
    }
    return bWaitForReply;
  }

  /**
   * Sets the timeout for the new state and then updates the state machine to the new state
   */

  private void changeState(States newState) {
    String s = "ChangeState()           :: (" + getStateName(_state) + ") -> (" + getStateName(newState) + ")";
    _fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, s);

    switch(newState) {
      case CLOSED:
      case LM: // allow infinite timeout in local mode.
        _suppressStandardResponseOnHostMsg = false;
        _timeout = 0;
        // The flag is reloaded from the device attributes only when entering CLOSED or LM. Until
        // the first such change it keeps the field default of false.
        _waitForTerminalReady = _DAData.TerminalReady == 1;
        //Wait forever
        break;
      case WAIT_FOR_CLIENT:
        if (_socketListener == 1) {
          _timeout = TIMEOUT_CLIENT_CONNECT;
        } else {
          _timeout = 50;
        }
        break;
      case WAIT_SR_LM:
      case WAIT_SR_BM:
      case WAIT_SRR:
      case WAIT_SR_TM:
        _timeout = TIMEOUT_RESPONSE;
        break;
      case BM: // may later be changed by a reset timer frame
        _timeout = TIMEOUT_RESET_TIMER;
        break;
      case TM:
        // _state still holds the state being left, because the assignment comes after this switch.
        // Entering TM from LM clears the flag, so TM gets TIMEOUT_WAIT_FOR_HOST_DISCONNECT instead
        // of TIMEOUT_WAIT_FOR_TERMINAL_READY.
        if (_state == States.LM) { // first frame sent to host.
          _waitForTerminalReady = false;
        }
        if (_waitForTerminalReady) {
          _timeout = TIMEOUT_WAIT_FOR_TERMINAL_READY;
        } else {
          _timeout = TIMEOUT_WAIT_FOR_HOST_DISCONNECT;
        }
        break;
      default:
        NetsError.getInstance().fatal("ChangeState Unexpected state.\n");
        break;
    }
    // Must stay after the switch, because the TM case reads the previous state.
    _state = newState;
  }


  /**
   * Sleeps 300 ms on this thread, which holds up every other queued message, and then reposts the
   * host data. After 10 reposts that were not reset by a command-91 frame, an error or a close, it
   * reports NO_RESPONSE_FROM_TERMINAL. Ten reposts add up to 3000 ms of sleep.
   */
  private void hostMessageCollision(Message msg) {
    if(_hostResendCounter < 10) {
      try {
        Thread.sleep(300);
      } catch (InterruptedException ex) {
        _fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, 
                               "Thread interrupted in hostMessageCollision in DFS13ControllerSM");
      }
      _hostResendCounter++;
      sendAndLog(enTraceLevel.LOG_DEBUG,
          QueueType.DFS_13_CONTROLLER, msg);
    }
    else {
      handleError(ControlCommand.EnCommand.NO_RESPONSE_FROM_TERMINAL);
    }
  }

  /**
   * Clears the pending GUI command and both resend counters so no retry follows an error. CLOSED,
   * WAIT_FOR_CLIENT and LM keep their state. WAIT_SRR goes to CLOSED, and all other states go to
   * LM.
   */
  private void handleError(ControlCommand.EnCommand errCmd) {
    // clear all possible retries.
    _currentGuiCommand = null;
    _resendCounter = 0;
    _hostResendCounter = 0;
    _fileAccess.writeToLog(enTraceLevel.LOG_ERR,
                           "SM_HandleError in state " + getStateName(_state));
    _fileAccess.writeToLog(enTraceLevel.LOG_ERR,
                           "Error (enCommand) was : " + errCmd);

    // The link is disconnected first in every state, CLOSED included, before the state-specific
    // reporting.
    sendAndLog(enTraceLevel.LOG_TRACE,
        QueueType.DFS_13_LOW_LEVEL,
        new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.DISCONNECT));
    // switch on the current state
    switch (_state) {
      case CLOSED:
      case WAIT_FOR_CLIENT: //no client
      case LM://Not in device/adm mode
        // only generate error in this case
        generateError(errCmd);
        break;
      case WAIT_SR_LM:
        generateError(errCmd);
        changeState(States.LM);
        break;
      case WAIT_SR_BM:
      case BM:
        // generate error, set unknown local mode and next=LM
        generateError(errCmd);
        generateUnknownLocalMode();
        // This is generated before changeState(LM), which would reload _waitForTerminalReady, so
        // the value held during the transaction decides.
        generateTerminalReady(errCmd);
        changeState(States.LM);
        break;
      case WAIT_SRR:
        generateError(errCmd);
        generateUnknownLocalMode();
        // next = closed since device can neither be in ext nor in int mode.
        changeState(States.CLOSED);
        // This runs after changeState(CLOSED) has reloaded _waitForTerminalReady from the device
        // attributes. Whether the event is sent therefore depends on that setting, not on the
        // value held before the error.
        generateTerminalReady(errCmd);
        break;
      case TM:
      case WAIT_SR_TM:
        generateTerminalReady(errCmd);
        changeState(States.LM);
        break;
      default:
        NetsError.getInstance().fatal("SM_HandleError unexpected state");
    }
  }

  private void generateError(ControlCommand.EnCommand errCmd) {
    ControlCommand controlCommand = new ControlCommand(errCmd, Message.UsrMsgType.ERROR);
    sendAndLog(enTraceLevel.LOG_ERR,
        QueueType.BAXI_CTRL_MSG_REC,
        controlCommand);
  }

  private void generateUnknownLocalMode() {
    DFS13LocalModeMessage lm =
        new DFS13LocalModeMessage(DFS13LocalModeMessage.EnLMMessageTemplate.SIMPLE_UNKNOWN);
    sendAndLog(enTraceLevel.LOG_ERR,
        QueueType.BAXI_CTRL_MSG_REC,
        lm);
  }

  private void generateTerminalReady(ControlCommand.EnCommand errCmd) {    
    if (_waitForTerminalReady) {
      ControlCommand controlCommand = new ControlCommand(errCmd, Message.UsrMsgType.TERMINAL_READY);
      sendAndLog(enTraceLevel.LOG_ERR,
          QueueType.BAXI_CTRL_MSG_REC,
          controlCommand);
    }
  }

  /**
   * Handles a terminal frame that does not fit the current state. In a waiting state it falls back
   * to the matching stable state, reposts the frame to be handled there, and queues an internal
   * resend of the pending GUI command. Outside a waiting state the frame is treated as an error.
   * With MAX_RESEND_ATTEMPTS at 3, the fourth collision for the same pending command ends in
   * MAXIMUM_APP_RESENDS.
   */
  private void applicationLevelCollision(DFS13Message dfs13msg) {
    _fileAccess.writeToLog(enTraceLevel.LOG_ERR,
                           "Protocol collision, received:" +
                           dfs13msg.getName() + " in state " + getStateName(_state));
    Message guiCommandResend;
    if(isWaitForReplyState()) {
      // set the state to LM, BM or TM depending on the current state.
      switch (_state) {
          case WAIT_SR_LM:
              changeState(States.LM);
              break;
          case WAIT_SR_BM:
          case WAIT_SRR:
              changeState(States.BM);
              break;
          case WAIT_SR_TM:
              changeState(States.TM);
              break;
          default:
              NetsError.getInstance().fatal("SM_ApplicationLevelCollision unexpected state");
      }
      // repost the message
      sendAndLog(enTraceLevel.LOG_ERR,
                 QueueType.DFS_13_CONTROLLER,
                 dfs13msg, true);
      // check the current gui command,
      if(_currentGuiCommand != null) {
        // if not to many resends
        if(_resendCounter < MAX_RESEND_ATTEMPTS) {
          // increment the counter
          _resendCounter++;
          // resend the gui command on the dfs controllers queue
          guiCommandResend = new GuiCommand(GuiCommand.enCommand.GUICMD_INTERNAL_RESEND);
          // The resend is queued with placeFirst false, while the reposted frame above used true.
          // Without a pending GUI command only the frame is reposted.
          sendAndLog(enTraceLevel.LOG_ERR,
              QueueType.DFS_13_CONTROLLER,
              guiCommandResend, false);
        }
        else // too many resends, call the error function
          handleError(ControlCommand.EnCommand.MAXIMUM_APP_RESENDS);
      }
    }
    // not expecting anything, but still got a collision -> error
    else
      handleError(ControlCommand.EnCommand.UNEXPECTED_TERMINAL_FRAME);
  }

  private void handleTimeout() {
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE,
                           "SM_HandleTimeout()       :: <>");
    switch(_state) {
    // When no client connect arrives, reaching this timeout is what starts the handshake.
    case WAIT_FOR_CLIENT:
      sendDeviceAttributesToITU();
      sendAndLog(enTraceLevel.LOG_TRACE,
          QueueType.DFS_13_LOW_LEVEL,
          new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
      changeState(States.WAIT_SRR);
      break;
    case WAIT_SR_LM:
    case WAIT_SR_BM:
    case WAIT_SRR:
    // Without a reset timer frame, BM ends in an error after TIMEOUT_RESET_TIMER with no message.
    case BM:
    case WAIT_SR_TM:
      handleError(ControlCommand.EnCommand.NO_RESPONSE_FROM_TERMINAL);
      break;
    // The terminal ready event depends on the device attributes here, not on
    // _waitForTerminalReady.
    case TM:
      if (_DAData.TerminalReady == 1) {
        ControlCommand controlCommand = new ControlCommand(ControlCommand.EnCommand.TERMINAL_READY,
            Message.UsrMsgType.TERMINAL_READY);
        sendAndLog(enTraceLevel.LOG_DEBUG,
            QueueType.BAXI_CTRL_MSG_REC,
            controlCommand);
      }
      changeState(States.LM);
      break;
    default:
      NetsError.getInstance().fatal("SM_HandleTimeout unexpected state");
    }
  }

  private void handleControlCommand(ControlCommand controlCommand) {

    switch(controlCommand.getctrlCmd()) {
    case SEND_LOW_LEVEL_FAIL:
      handleError(ControlCommand.EnCommand.SEND_LOW_LEVEL_FAIL);
      break;

    // The error is passed to the ITU as a send data frame in any state. BM and TM then wait for
    // its response, WAIT_SR_BM keeps waiting, and any other state goes to error handling.
    case HOST_SEND_FAIL:
    case HOST_NO_RESPONSE:
    case HOST_CONNECT_FAILED:
      // build a DFS13 SendData frame carrying the host error code
      byte[] sendDataErrorCmdFrame = DFS13SendDataMessage.createErrorCommandFromECRToITUFrame(controlCommand.getctrlCmd());
      // using the error frame created above to create a DFS13SendDataMessage.
      DFS13SendDataMessage sendDataFromHost = new DFS13SendDataMessage(sendDataErrorCmdFrame, sendDataErrorCmdFrame.length);
      sendAndLog(enTraceLevel.LOG_TRACE,
        QueueType.DFS_13_LOW_LEVEL, sendDataFromHost );
      // next step is to set the correct FSM internal state.
      if(_state == States.BM)
        changeState(States.WAIT_SR_BM);
      else if (_state == States.TM)
        changeState(States.WAIT_SR_TM);
      // already waiting for an SR in bank mode, keep the state.
      else if(_state == States.WAIT_SR_BM)
        break;
      else
        handleError(controlCommand.getctrlCmd());
      break;

    case UNKNOWN_TERMINAL_FRAME:
      handleError(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME);
      break;
    case SOCKET_CLIENT_CONNECTED:
      // The handshake starts at most once per open. The flag is set by the command-99 frame and
      // cleared only by GUICMD_CLOSE. A terminal accepted before GUICMD_OPEN leaves CLOSED alone;
      // the WAIT_FOR_CLIENT timeout then sends it the device attributes.
      if(!_isItuHandShakeDone && _state != States.CLOSED) {
        //Send device attributes and wait for the response
        sendDeviceAttributesToITU();
        changeState(States.WAIT_SRR);
      }
      break;
    case MSGROUTER_CONNECTION_ERROR:
      case MSGROUTER_GENERAL_ERROR:
      case MSGROUTER_MESSAGE_LENGTH_ERROR:
      case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
      case MSGROUTER_SOCKET_ERROR:
      case MSGROUTER_TIMEOUT:
      case SOCKET_CONNECTION_ERROR:
      case SOCKET_RECEIVE_GENERAL_ERROR:
      case SOCKET_MESSAGE_LENGTH_ERROR:
      case SOCKET_SENDING_OF_MESSAGE_FAILED:
      case SOCKET_SOCKET_ERROR:
      case SOCKET_TIMEOUT:
        // message router and socket errors are reported as they are.
        handleError(controlCommand.getctrlCmd());
        break;
    default:
      NetsError.getInstance().fatal("SM_HandleControlCommand unexpected cmd");
    }

  }

  /**
   * Releases the pending GUI command once the ITU frame completing it arrives, so the next command
   * is no longer rejected as busy.
   */
  private void handlePerformedGuiCommand() {
    _currentGuiCommand = null;
    _resendCounter = 0;
  }
  //log Terminal ID, Site ID and terminal hardware from the SRR TLD data
  private void logSRR_TLD(DFS13Message dfs13msg) {
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE,
        "   Terminal ID = " +
            dfs13msg.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID ));
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE,
        "   Site ID     = " +
            dfs13msg.getTLDEntryAsString(TLDParser.TLD_TAG_SITE_ID ));

    int terminalType;
    try {
      // A missing or non-numeric entry makes parseInt throw. The fallback of 0 ends up as "unknown
      // HW".
      terminalType = Integer.parseInt(dfs13msg.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_VERSION ));
    } catch (RuntimeException e) {
          terminalType = 0;
    }

    String strTermHW;
    // cut off last two digits
    terminalType = terminalType / 100;
    switch (terminalType) {
        case 1:
            strTermHW = "i5100";
            break;
        case 5:
            strTermHW = "i7910";
            break;
        case 9:
            strTermHW = "i9500";
            break;
        case 11:
            strTermHW = "Banjo";
            break;
        case 13:
            strTermHW = "Banksys Smash";
            break;
        case 15:
            strTermHW = "i6400";
            break;
        case 30:
            strTermHW = "ICT220E (Ethernet)";
            break;
        case 31:
            strTermHW = "ICT220EG (Ethernet+GPRS)";
            break;
        case 32:
            strTermHW = "IPP350";
            break;
        case 33:
            strTermHW = "IWL220";
            break;
        case 41:
            strTermHW = "ICMP122";
            break;
        default:
            strTermHW = "unknown HW";
    }
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   Terminal HW = " + strTermHW);
  }

  private void logLocalMode(DFS13Message dfs13msg) {

    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   AccUpdate = " + Integer.toString(dfs13msg.getLMAckUpdate()));
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   Issuer = " + Integer.toString(dfs13msg.getLMIssuer()));
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   VerificationMethod = " + Integer.toString(dfs13msg.getLMVerificationMethod()));
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   TotalAmount = " + Integer.toString(dfs13msg.getLMTotalAmount()));
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   TimeStamp = " + dfs13msg.getLMTimeStamp());
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   SessionNumber = " + dfs13msg.getLMSessionNumber());
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   StanAuth = " + dfs13msg.getLMStanAuth());
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   ResultData = " + dfs13msg.getLMResultData());
  }

  private void handleTerminalFrame(DFS13Message dfs13msg) {

    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "SM_HandleTerminalFrame():: <" + dfs13msg.getName() + ">");
    switch(dfs13msg.getCmd())
    {
      case DFS13Message.Cmd.DISPLAY_TEXT:
        if(_state == States.BM) { // only send data received in bankmode
          //Send a DFS_13 Response_FM message
          sendAndLog(enTraceLevel.LOG_TRACE, 
              QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
          sendAndLog(enTraceLevel.LOG_DEBUG,
              QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
        }
        else
          applicationLevelCollision(dfs13msg);
        break;
      case DFS13Message.Cmd.PRINT_TEXT:
        if(_state == States.BM) { // only print data received in bankmode
          _fileAccess.writeToLog(enTraceLevel.LOG_TRACE,
                                 "\r\n" + dfs13msg.getPrintText());
          //Send a DFS_13 Response_FM message
          sendAndLog(enTraceLevel.LOG_TRACE, 
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13ResponseMessage(true));
          sendAndLog(enTraceLevel.LOG_DEBUG,
              QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
        }
        else
          applicationLevelCollision(dfs13msg);
        break;
      case DFS13Message.Cmd.RESET_TIMER:
        if(_state == States.BM) {
          // change the timeout value and send response.
          _timeout = ((DFS13ResetTimerMessage)dfs13msg).getResetTime();
          sendAndLog(enTraceLevel.LOG_TRACE, 
              QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
        }
        else
          applicationLevelCollision(dfs13msg);
        break;
      case DFS13Message.Cmd.LOCAL_MODE:
        if(_state == States.BM) { // if we are in bank mode
          handlePerformedGuiCommand();// note that this GUI command is now handled.
          logLocalMode(dfs13msg);
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13ResponseMessage(true));
          if(_waitForTerminalReady) {
            // With _waitForTerminalReady set, TM lasts up to TIMEOUT_WAIT_FOR_TERMINAL_READY while
            // waiting for a terminal ready send data frame. The state changes before the frame is
            // forwarded.
            changeState(States.TM);
          }
          else {
            changeState(States.LM);
          }
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
        }
        else if(_state == States.LM || _state == States.TM) {
          handlePerformedGuiCommand();// note that this GUI command is now handled.
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13ResponseMessage(true));
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
        }
        else {
          applicationLevelCollision(dfs13msg);
        }
        break;
      case DFS13Message.Cmd.LAST_FINANCIAL_RESULT:
        if(_state == States.BM) {
          sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
          sendAndLog(enTraceLevel.LOG_DEBUG,QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
        }
        else
          applicationLevelCollision(dfs13msg);
        break;
      case DFS13Message.Cmd.STANDARD_RESP:
        // Outside the three WAIT_SR states this frame has no effect apart from the counter reset
        // below.
        if(_state == States.WAIT_SR_BM) {
          changeState(States.BM);
          handlePerformedGuiCommand();
          if(_suppressStandardResponseOnHostMsg) // only suppress once
            _suppressStandardResponseOnHostMsg = false;
          else
            sendAndLog(enTraceLevel.LOG_DEBUG,
                QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
        }
        else if(_state == States.WAIT_SR_LM) {
          changeState(States.LM);
          handlePerformedGuiCommand();
          if(_suppressStandardResponseOnHostMsg) { // only suppress once
            _suppressStandardResponseOnHostMsg = false;
          }
          else {
            sendAndLog(enTraceLevel.LOG_DEBUG,
                QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
          }
        }
        else if(_state == States.WAIT_SR_TM) {
          changeState(States.TM);
          handlePerformedGuiCommand();
          if (_suppressStandardResponseOnHostMsg) { // only suppress once
            _suppressStandardResponseOnHostMsg = false;
          }
          else {
            sendAndLog(enTraceLevel.LOG_DEBUG,
                QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
          }
        }
        // Any command-91 frame resets the host repost count, even in states where the frame is
        // otherwise ignored.
        _hostResendCounter = 0;
        break;
      case DFS13Message.Cmd.DEVICE_ATTRIBUTE_REQUEST:
        // Unlike sendDeviceAttributesToITU, this keeps the existing TamperingProtect, so the frame
        // that ends WAIT_SRR is supervised by the one already in place.
        if(_state == States.BM) {
          // resend the device attributes and wait for the handshake again
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13DeviceAttributesMessage(_DAData));
          changeState(States.WAIT_SRR);
          if (_PowerCycleCheck == 1) {
            handlePowerCycle();
          }
        }
        else
          applicationLevelCollision(dfs13msg);
        break;
      case DFS13Message.Cmd.STATUS_REQUEST_RESPONSE_TLD:
        // This is set before the state check, so even a colliding frame stops
        // SOCKET_CLIENT_CONNECTED and the ITU data modes from restarting the handshake. Only
        // GUICMD_CLOSE clears it.
        _isItuHandShakeDone = true;
        if(_state == States.WAIT_SRR) {
          sendAndLog(enTraceLevel.LOG_DEBUG,
              QueueType.BAXI_CTRL_MSG_REC, dfs13msg);
          handlePerformedGuiCommand();

          //check with the tampering protection if the entered TID is correct
          _tamperingProtect.superviseTID(dfs13msg.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID),
              dfs13msg.getTLDEntryAsString(TLDParser.TLD_TAG_ITU_SERIAL_NO));
          logSRR_TLD(dfs13msg);
          changeState(States.BM);// next state is BM
        } else
          applicationLevelCollision(dfs13msg);
        break;
      case DFS13Message.Cmd.STATUS_REQUEST_RESPONSE:
        handleError(ControlCommand.EnCommand.OBSOLETE_TERMINAL_VERSION );
        break;
      case DFS13Message.Cmd.SEND_DATA:
        handleTerminalSendDataFrame((DFS13SendDataMessage)dfs13msg);
        break;
      default:
        handleError(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME);// unknown message
    }
  }
  private void handleTerminalSendDataFrame(DFS13SendDataMessage dfs13SendDataMsg) {
    ControlCommand controlCommand;
    // the send data handling is only allowed in local mode, bank mode, terminal mode and while waiting for client.
    if(_state == States.BM || _state == States.LM || _state == States.TM || _state == States.WAIT_FOR_CLIENT) {
      switch(dfs13SendDataMsg.getSendDataCode()) {
        case HOST_DISCONNECT:
          // create the host disconnect control command
          controlCommand = new ControlCommand(ControlCommand.EnCommand.HOST_DISCONNECT_REQ,
            Message.UsrMsgType.UNKNOWN );
          // send response
          sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
          // send control command to host
          sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.HOST, controlCommand);
          // only change state if we are in terminal mode and not waiting for terminal ready.
          if((_state == States.TM) && (!_waitForTerminalReady)) {
            // While still waiting for terminal ready, TM is kept, so the TERMINAL_READY frame or
            // the TM timeout ends it.
            changeState(States.LM);// now we move on to local mode.
          }
          break;
        // The positive response goes out before the data is checked, so a null buffer is still
        // acknowledged and then goes to error handling. Data forwarded from LM switches to TM, and
        // that transition also clears _waitForTerminalReady.
        case DATA_FROM_ITU_TO_HOST:
          //create a datamessage
          DataReceived dataMsg = new DataReceived(Message.Type.DATA);
          // create the host send buffer from this dfs13 message
          dataMsg.setdata(dfs13SendDataMsg.createDataFromITUToHostSendBuffer());
          // send response
          sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
            // post the dfs13 data message to the host.
            if(dataMsg.getdata() != null) {
              sendAndLog(enTraceLevel.LOG_DEBUG,
                  QueueType.HOST, dataMsg);
              // we now have data forwarded to the host, so we enter terminal mode.
              if(_state == States.LM) {
                // move on to terminal mode as higher level protocol running.
                changeState(States.TM);
              }
            }
            else
              handleError(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME);
            break;
        case TERMINAL_READY:
          if(_state == States.TM) {
            // only allow a change to LM if we are in TM.
            changeState(States.LM);
            // In TM the state drops to LM before the response and the event are sent. In LM or BM
            // the event is sent unprompted with no state change.
            controlCommand = new ControlCommand(ControlCommand.EnCommand.TERMINAL_READY,
              Message.UsrMsgType.TERMINAL_READY );
            sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
            sendAndLog(enTraceLevel.LOG_DEBUG,
                QueueType.BAXI_CTRL_MSG_REC,
                controlCommand);
          }
          else if ((_state == States.LM)||(_state == States.BM)){
            controlCommand = new ControlCommand(ControlCommand.EnCommand.TERMINAL_READY,
              Message.UsrMsgType.TERMINAL_READY );
            sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
            //Send unprompted terminal ready
            sendAndLog(enTraceLevel.LOG_DEBUG,QueueType.BAXI_CTRL_MSG_REC, controlCommand);
          }
          else {
            applicationLevelCollision(dfs13SendDataMsg);
          }
          break;
        // the remaining datamodes received from ITU are reported as incomming DFS13SendDataMessage
        case TLD_RESPONSE_FROM_ITU_TO_ECR:
        case TLD_TERM_STAT_FROM_ITU_TO_ECR:
        case TOPUP_DATA_FROM_ITU_TO_ECR:
        case ENCR_CARD_NUM:
        case ENCR_CARD_NUM_AND_ISSUER_ID:
        case REC_DATA_AMOUNTS:
        case REPORTS_DATA_HEADER:
        case TURNOVER_DATA_AMOUNTS:
        case X_REPORT_DATA_AMOUNTS:
        case Z_REPORT_DATA_AMOUNTS:
        case INFO_FIELD:
          // in these cases a positive response is sent towards the ITU.
            if (_state == States.BM || _state == States.LM || _state == States.TM || _state == States.WAIT_FOR_CLIENT) {
                sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, new DFS13ResponseMessage(true));
                sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, dfs13SendDataMsg);
            }
            // These data modes can arrive in WAIT_FOR_CLIENT before any handshake, and the first
            // one starts it by sending the device attributes.
            if(!_isItuHandShakeDone) {
                //Send device attributes and wait for the response
                sendDeviceAttributesToITU();
                 changeState(States.WAIT_SRR);
            }
            break;
        // Unknown modes are only logged; no response goes to the ITU.
        default:
            // unknown senddata mode received.
          _fileAccess.writeToLog(enTraceLevel.LOG_ERR, "Unkown Senddata " + dfs13SendDataMsg.getSendDataCode() + " received");
            break;
      }
    }
    // collition since we are not in a send data receiving state.
    else {
        applicationLevelCollision(dfs13SendDataMsg);
    }
  }


  private void handleGuiCommand(GuiCommand guiCommand) {

    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE,
                           "HandleGuiCommand()      :: <" + guiCommand.getName() + ">");
    Message msg;
    if (guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_CLOSE) {
      GuiCommandResp.Status guiStatusReport = GuiCommandResp.Status.REJECT;
      changeState(States.CLOSED);
      _currentGuiCommand = null;
      _resendCounter = 0;
      _hostResendCounter = 0;// initialize host response counter
      _isItuHandShakeDone = false;

      // pass the close command on to DFS13 Low level.
      sendAndLog(enTraceLevel.LOG_TRACE,
          QueueType.DFS_13_LOW_LEVEL, guiCommand);

      // Keep forwarding responses until no message arrives within the wait time,
      // then flag the thread for exit and wake up the main loop.
      do {
          // Each arriving message restarts this wait. The close finishes only after a full
          // TIMEOUT_WAIT_FOR_HOST_DISCONNECT passes with nothing queued. A TIMEOUT message is
          // answered with ACCEPT but does not end the loop.
          msg = _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).receive("DFS13ControllerSM.HandleGuiCommand", TIMEOUT_WAIT_FOR_HOST_DISCONNECT);
          if (msg == null)  {
              _exitThread = true;
              // Posting null to this thread's own queue wakes the receive in loop() once this
              // method returns, so loop sees _exitThread and exits. sendAndLog skips logging for a
              // null message.
              sendAndLog(enTraceLevel.LOG_DEBUG,
                  QueueType.DFS_13_CONTROLLER, null);
              return;
          }

          switch(msg.getMsgType()) {
              case GUI_COMMAND_RESP:
                  // forward the response to the Baxi controller.
                  GuiCommandResp guiRep = (GuiCommandResp)msg;
                  sendAndLog(enTraceLevel.LOG_DEBUG,
                      QueueType.BAXI_CTRL, guiRep);
                  // This continue applies to the enclosing do-while, not the switch, so every case
                  // goes back to receive.
                  continue;
              case TIMEOUT:
                  // acknowledge the close to the Baxi controller.
                  guiStatusReport = GuiCommandResp.Status.ACCEPT;
                  sendAndLog(enTraceLevel.LOG_DEBUG,
                      QueueType.BAXI_CTRL, new GuiCommandResp(guiStatusReport));
                  continue;
              default:
                  _fileAccess.writeToLog(enTraceLevel.LOG_ERR,
                      "unexpected MsgType from Lowlevel =" +  msg.getMsgType().toString());
                  continue;
          }
      } while (true);
    } // note! after this point no more GuiCommand's are processed.
    else if (guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_INTERNAL_RESEND) {
      if(_currentGuiCommand != null){
        // Replays the stored command through actOnGuiCommand. The returned status is dropped
        // and nothing is sent to BAXI_CTRL, since the original command was already answered. This
        // path skips the busy check, and it does nothing once an error has cleared the pending
        // command.
        actOnGuiCommand(_currentGuiCommand);
      }
    }   // if we have no current gui command
    else {
      if (_currentGuiCommand == null) {
        GuiCommandResp.Status guiStatusReport;
        // While the TID supervision file is locked, only the two open commands get through.
        // Everything else is rejected, and reportBaxiLocked also runs the error handling, which
        // disconnects the link.
        if (TidSupervision.isTIDSupervisionFileLocked() && (guiCommand.getCmd() != GuiCommand.enCommand.GUICMD_OPEN_REQUEST) &&
                (guiCommand.getCmd() != GuiCommand.enCommand.GUICMD_OPEN)) {
            guiStatusReport = GuiCommandResp.Status.REJECT;
            reportBaxiLocked();
        } else {
            // perform the command and store the status returned
            guiStatusReport = actOnGuiCommand(guiCommand);
            // if it was accepted and is not an open command we enter the gui command into current gui command
            if (guiStatusReport == GuiCommandResp.Status.ACCEPT &&
                    (guiCommand.getCmd() != GuiCommand.enCommand.GUICMD_OPEN_REQUEST) &&
                    (guiCommand.getCmd() != GuiCommand.enCommand.GUICMD_OPEN)) {
                // OPEN and OPEN_REQUEST are never stored, so they never make later commands fail
                // with REJECT_BUSY_WITH_REQ. A stored command is released by
                // handlePerformedGuiCommand or handleError.
                _currentGuiCommand = guiCommand;
            }
        }
        // send status message to the Baxi controller queue
        if (guiCommand.getCmd() != GuiCommand.enCommand.GUICMD_INJECTED_ADMIN_CANCEL) {
            sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL, new GuiCommandResp(guiStatusReport));
        }
      }
      else { // we are busy with another gui command
        sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL, new GuiCommandResp(GuiCommandResp.Status.REJECT_BUSY_WITH_REQ));
      }
    }
  }

  /**
   * The pre-set status is the rejection reason for the current state. Each case overwrites it only
   * with REJECT_CLOSED in CLOSED or with ACCEPT. Every accepted frame-sending command sends
   * CONNECT before its frame and then waits in WAIT_SR_BM or WAIT_SR_LM.
   */
  private GuiCommandResp.Status actOnGuiCommand(GuiCommand guiCommand) {
    // note, this method is responsible for setting next state (if the gui command is accepted)

    // set default status as reject, only changed if accepted
    GuiCommandResp.Status guiStatusReport;
    // check if we are executing any internal request -> busy with request
    if(_state == States.WAIT_SR_BM || _state == States.WAIT_SR_LM)
    {
      guiStatusReport =  GuiCommandResp.Status.REJECT_BUSY_WITH_REQ;
    }
    // check if we are in terminal mode executing any internal request -> busy with adm
    else if (_state == States.TM || _state == States.WAIT_SR_TM) {
      guiStatusReport = GuiCommandResp.Status.REJECT_BUSY_WITH_ADM;
    }
    else {
      guiStatusReport = GuiCommandResp.Status.REJECT;
    }


    switch(guiCommand.getCmd())
    {
      // This is accepted in CLOSED without a state change; only GUICMD_OPEN starts the connection.
      case GUICMD_OPEN_REQUEST:
        if(_state == States.CLOSED) {
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
        }
        break; // other cases are reject..
      case GUICMD_OPEN:
        if(_state == States.CLOSED) {
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
          changeState(States.WAIT_FOR_CLIENT);
        }
        break; // other cases are reject..
      case GUICMD_BIB_ADMINISTRATION:
      case GUICMD_ADMINISTRATION:
      case GUICMD_INJECTED_ADMIN_CANCEL:
        if(_state == States.CLOSED)
          guiStatusReport = GuiCommandResp.Status.REJECT_CLOSED;

          // In BM only the two listed admin codes are accepted; in LM any code is.
          if( (_state == States.LM) ||
          (_state == States.BM && (guiCommand.getAdminCode() == 12594 || guiCommand.getAdminCode() ==  12603)) )
          {
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
          // create the connect message and send it
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
          //create the correct message and send it.
          if(guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_BIB_ADMINISTRATION)
          {
            sendAndLog(enTraceLevel.LOG_TRACE,
                QueueType.DFS_13_LOW_LEVEL,
                new DFS13BibAdministration(guiCommand));
          }
          else
          {
            sendAndLog(enTraceLevel.LOG_TRACE,
                QueueType.DFS_13_LOW_LEVEL,
                new DFS13AdministrationMessage(guiCommand));
          }
          // set next state
          changeState(States.WAIT_SR_BM);
        }
          break;

      case GUICMD_TRANSACTION:
        if(_state == States.CLOSED)
          guiStatusReport = GuiCommandResp.Status.REJECT_CLOSED;

        if(_state == States.LM || _state == States.BM)
        {
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
          // create the connect message and send it
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL, new DFS13TransferAmountMessage(guiCommand));
          changeState(States.WAIT_SR_BM);
        }
        break;

      // BIB transactions start only from LM, while card data transfers start only from BM.
      case GUICMD_BIB_TRANSACTION:
        if (_state == States.CLOSED)
          guiStatusReport = GuiCommandResp.Status.REJECT_CLOSED;

        if (_state == States.LM) {
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
          // create the connect message and send it
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL, new DFS13BibTransaction(guiCommand));
          changeState(States.WAIT_SR_BM);
        }
        break;

      case GUICMD_TRANSFER_CARDDATA:
        if (_state == States.CLOSED)
          guiStatusReport = GuiCommandResp.Status.REJECT_CLOSED;

        if (_state == States.BM) {
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
          // create the connect message and send it
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL, new DFS13TransferCardDataMessage(guiCommand));
          changeState(States.WAIT_SR_BM);
        }
        break;

      case GUICMD_INTERNAL_RESEND:
        break;
      case GUICMD_SENDDATA:
        if(_state == States.CLOSED)
          guiStatusReport = GuiCommandResp.Status.REJECT_CLOSED;
        if( (_state == States.LM) || (_state == States.BM) )
        {
          DFS13SendDataMessage msg = new DFS13SendDataMessage(guiCommand);
          guiStatusReport = GuiCommandResp.Status.ACCEPT;
          // create the connect message and send it
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL,
              new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT));
          sendAndLog(enTraceLevel.LOG_TRACE,
              QueueType.DFS_13_LOW_LEVEL, msg);
          // check type of senddata mode, local or BM
          if (_state == States.LM) {
            // Card-number requests and bank-mode TLD requests go to WAIT_SR_BM, so their response
            // leads to BM. Other send data from LM waits in WAIT_SR_LM and returns to LM.
            if ((msg.getSendDataCode() == DFS13SendDataMessage.SendDataCode.REQ_ENCR_CARD_NUM)
                    || (msg.getSendDataCode() == DFS13SendDataMessage.SendDataCode.REQ_ENCR_CARD_NUM_AND_ISSUER_ID)
                    || (TLDParser.isBankModeSendDataTLDRequest(guiCommand)))
                changeState(States.WAIT_SR_BM); // next state will be bankmode waiting for a response.
            else
              changeState(States.WAIT_SR_LM);// next state wil be local mode.
          } else {
                changeState(States.WAIT_SR_BM);// next state will be BM
          }
        }
        break;
      default:
        NetsError.getInstance().fatal("PerformGUICommand, invalid guiCommand value.");
    }
    return guiStatusReport;
  }

  // method is called when data is received from host system.
  private void handleHostResponse(DataReceived dataReceived) {
    _fileAccess.writeToLog(enTraceLevel.LOG_TRACE,
           "SM_HandleHostResponse() :: <Data>");

    switch(_state)
    {
      case CLOSED:
      case LM:
        // do nothing if we receive host data in either of these states.
        break;
      // in case we are waiting for a response, the host data is
      // reposted after a short delay.
      case WAIT_SR_BM:
      case WAIT_SR_TM:
        // While a bank-mode or terminal-mode request is outstanding, host data is reposted to
        // this queue after a pause instead of being sent to the ITU.
        hostMessageCollision(dataReceived);
        break;
      // Host data goes to the ITU, and the state moves to the matching WAIT_SR state before the
      // frame is built. The suppress flag keeps the one command-91 frame that ends that wait from
      // being forwarded to BAXI_CTRL_MSG_REC.
      case BM:
      case TM:
        // send the data to the ITU.
        _suppressStandardResponseOnHostMsg = true;
        // depending on if we are in BM or TM set the state to be either waiting for SR
        // or waiting for SR in TM.
        if(_state == States.TM)
          changeState(States.WAIT_SR_TM);
        else
          changeState(States.WAIT_SR_BM);
        // create a DFS13 datamessage using the sendata data received from host.
        _receiveSendDataFrame = DFS13SendDataMessage.createFromHostToITUSendDataFrame(dataReceived.getdata(),
                                                                                      dataReceived.getdata().length);
        // The length comes from the newly returned array, not from the buffer allocated in the
        // constructor.
        DFS13SendDataMessage sendDataFromHost = new DFS13SendDataMessage(_receiveSendDataFrame, _receiveSendDataFrame.length);
        //send it to the low level for transmission
        sendAndLog(enTraceLevel.LOG_TRACE,
            QueueType.DFS_13_LOW_LEVEL, sendDataFromHost );

        break;
      default:
        NetsError.getInstance().fatal("Host response in state " + getStateName(_state));
    }
  }

  /**
   * This method is the main loop of DFS13Controller state machine
   *
   */

  public void loop() {

    // main DFS13 protocol state machine.
    while(true) {
      //wait using the timeout value of the current state
      Message msg = _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).receive("Loop()                  ::", _timeout);

      // Exit loop when the thread has been flagged for exit.
      if (_exitThread) return;
      // The switch dereferences msg, so it depends on the _exitThread check above to return before
      // the null wake-up message from the close path is used.
      switch(msg.getMsgType()) {
        case TIMEOUT:
          handleTimeout();
          break;
        case GUI_COMMAND:
          handleGuiCommand((GuiCommand)msg);
          break;
        case DATA:// data sent received from host.
          handleHostResponse((DataReceived)msg);
          break;
        case DFS_13_FRAME:// a frame received from a terminal.
          handleTerminalFrame((DFS13Message)msg);
          break;
        case CONTROL_COMMAND:
          // handle the contol_command.
          handleControlCommand((ControlCommand)msg);
          break;
        case LOG_COMMAND:
          _fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "" + msg.getLogText() );
          break;
        default:
          // unknown message received.. nothing to send in reply since we totally
          // don't know who sent it and what is wanted.
          NetsError.getInstance().fatal("Loop()             :: < <unknown message>");
      }
    }
  }

}
