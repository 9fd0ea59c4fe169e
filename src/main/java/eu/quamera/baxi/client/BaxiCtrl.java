package eu.quamera.baxi.client;

import eu.quamera.baxi.client.property.DefaultValueLoader;
import eu.quamera.baxi.client.property.PropertyProvider;
import eu.quamera.baxi.io.SerialWrapperIO;
import eu.quamera.baxi.io.TcpServerWrapperIO;
import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerRs232SM;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerSM;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerTcpSM;
import eu.quamera.baxi.protocols.dfs13.DFS13SendDataMessage;
import eu.quamera.baxi.protocols.dfs13.DFS13_ControllerSM;
import eu.quamera.baxi.protocols.dfs13.DeviceAttributesData;
import eu.quamera.baxi.protocols.dfs13.HostSM;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;
import eu.quamera.baxi.util.Conversions;
import eu.quamera.baxi.util.EventListenerList;
import eu.quamera.baxi.util.NetsThread;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface adapter for a multi layer Nets/DFS client device implementation.
 */
public class BaxiCtrl implements Runnable {

	private static final int TWO_SECONDS = 2 * 1000;
	private static final int FIVE_SECONDS = 5 * 1000;

	protected NetsMessageQueueMap _msgQueueMap;
    private HostSM _Host;
    private DFS13_ControllerSM _Controller;
    private DFS13LinkLayerSM _LinkLayer;
    private NetsThread _hostThread;
    private NetsThread _linkLayerThread;
    private NetsThread _testerControllerThread;
	private NetsThread _controllerThread;
	private NetsThread _baxiCtrlMessageReceiverThread;
	private TerminalIO _TerminalIO;
	
	private InputValidator _inputValidator;
    protected FileAccess fileAccessBaxiCtrl;
    protected FileAccess fileAccessApplCtrl;
    protected FileAccess fileAccessLinkCtrl;

	String _Version = PropertyProvider.getVersion();
	
	protected String _TerminalType;
	protected String _TerminalID;
	protected String _SiteID;
	protected String _TerminalSwcVersion;
	protected String _TerminalSerialNumber;

	String _MethodRejectInfo;
	protected byte[] _TerminalDeviceData_TLD;
	int _MethodRejectCode;
	
	String _LogFilePrefix;
	String _LogFilePath;
	String _HostIpAddress;
	String _VendorInfoExtended;
    String _DeviceString;
	int _TraceLevel;
	int _BaudRate;
	int _ComPort;
	int _HostPort;
	int _IndicateEotTransaction;
    DeviceAttributesData _DeviceAttribute = new DeviceAttributesData();
	int _PowerCycleCheck;
	int _TidSupervision;
	String _SerialDriver;

	int _MsgRouterOn;
	String _MsgRouterIpAddress;
	int _MsgRouterPort;
	
	public boolean _exitThread = false;
	
	private int _cardInfoAll;
	private int _socketListener;
	private int _socketListenerPort;
	private int _logAutoDeleteDays;

	protected BaxiCtrlEventDispatcher eventDispatcher;
	/**
	 * Allocates internal resources.
	 */
	protected void allocateBasicInternalResources() {
        // Each resource is created only when null, so this is safe to call again after a partial
        // release. The queue map is a shared instance and is initialized at each allocation, with
        // the current application log.
        if (fileAccessBaxiCtrl == null) fileAccessBaxiCtrl = new FileAccess();
        if (fileAccessApplCtrl == null) fileAccessApplCtrl = new FileAccess();
        if (fileAccessLinkCtrl == null) fileAccessLinkCtrl = new FileAccess();
		if (_msgQueueMap == null) {
			_msgQueueMap = NetsMessageQueueMap.getInstance();
		}
		_msgQueueMap.init(fileAccessApplCtrl);
		if (_inputValidator == null) {
			_inputValidator = new InputValidator(this);
		}
	}

	/**
	 * Reset open related internal resources (application level).
	 */
	private void releaseAllInternalResources() {
        if (_TerminalIO != null) {
            _TerminalIO.close(true);
            try {
                // Gives the IO layer time after close(true) before the threads that use it are
                // stopped.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(BaxiCtrl.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (_Controller != null) {
            _Controller._exitThread = true;
        }
		killAndReleaseThread(_controllerThread);
		
		// Must be set before the receiver thread is stopped; msgLoop checks this flag after each
		// receive and returns.
		_exitThread = true;
		killAndReleaseThread(_baxiCtrlMessageReceiverThread);
		_baxiCtrlMessageReceiverThread = null;
        killAndReleaseThread(_testerControllerThread);
        if (_LinkLayer != null) {
            _LinkLayer._exitThread = true;
        }
        killAndReleaseThread(_linkLayerThread);
        if (_Host != null) {
            _Host._exitThread = true;
        }
        killAndReleaseThread(_hostThread);
        
        // Recreate a new file handles at terminate to support reopen of close file.
        if (fileAccessBaxiCtrl != null) {
            fileAccessBaxiCtrl.reset();
            fileAccessBaxiCtrl = null;
        }
        if (fileAccessApplCtrl != null) {
            fileAccessApplCtrl.reset();
            fileAccessApplCtrl = null;
        }
        if (fileAccessLinkCtrl != null) {
            fileAccessLinkCtrl.reset();
            fileAccessLinkCtrl = null;
        }
        if (_TerminalIO != null) {
            _TerminalIO.dispose();
            _TerminalIO = null;
        }
        if (_Host != null) {
            _Host.stopHostSM();
        }
        // Nulling the controller makes isBasicInternalResourcesAllocated false, which marks the
        // object as closed for every command method. The message queue map is kept; it is a shared
        // instance.
        _Controller = null;
        _LinkLayer = null;
		_Host = null;
	}

	/**
	 * Null-tolerant, because a thread may never have been created when open failed early or was
	 * never called.
	 */
	private void killAndReleaseThread(NetsThread mthread) {
		if (mthread != null) {
			mthread.threadStop();
		}
	}
	
	/**
	 * Call controller that call rejected, but do some extra info handling as well.
	 * 
	 * @param rejectCode
	 */
	protected void ctrlRejectMethodCall(int rejectCode) {
		// Only records the code and its text for getMethodRejectCode and getMethodRejectInfo, and
		// logs it if logging is set up. Unlike ctrlError, it fires no event and does not
		// disconnect.
		String rejectText = "Method Reject:" + Integer.toString(rejectCode) + " " + MethodReject.getMethodRejectString(rejectCode);
		if (fileAccessBaxiCtrl != null) fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, rejectText);
		_MethodRejectCode = rejectCode;
		_MethodRejectInfo = MethodReject.getMethodRejectString(rejectCode);
	}

	/**
	 * Transform error code to clear string info and write it to log.
	 * 
	 * @param errorCode
	 */
	protected void ctrlError(int errorCode) {
		// Every error disconnects the terminal and then fires display text (source 3), print text
		// and OnError, in that order, to all listeners.
		String errorText = "ERROR: " + Integer.toString(errorCode) + " " + NetsError.getErrorString(errorCode);
		if (fileAccessBaxiCtrl != null) fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, errorText);

		/*
		 * Disconnect so the current connection is not left as is.
		 */
		if (_TerminalIO != null) 
			_TerminalIO.disconnect();

		eventDispatcher.fire_OnDisplayText(3, errorCode, errorText);
		eventDispatcher.fire_OnPrintText(errorText);
		eventDispatcher.fire_OnError(errorCode, NetsError.getErrorString(errorCode));
	}

	/**
	 * Returns the property value, or the ini file value when the property is "-1".
	 */
    private String setStringSetting(PropertyProvider handler, String property, String propertyName) {
        if (property.equals("-1")) {
            String result = handler.getPropertyAsString(propertyName).trim();
            if (result.startsWith("\"")) result = result.substring(1);
            if (result.endsWith("\"")) result = result.substring(0, result.length() - 1);
            return result;
        }
        return property;
    }
    
    // TODO: Both read poperty methods, should be moved to handler.

    private int setIntSetting(PropertyProvider handler, int property, String propertyName) {
        // -1 is the marker for "not set", so an int property holding -1 at this point always takes
        // the ini value. Any other value, including 0, is kept.
        if (property == -1) {
            return handler.getPropertyAsInt(propertyName);
        }
        return property;
    }

	private void readPropertiesFromIniFile() {
        // Called only from the constructor. Values set through the setters afterwards are not
        // overwritten; those set before do not exist yet.
        PropertyProvider handler = PropertyProvider.getInstance();
        handler.init(new DefaultValueLoader());
        handler.readProperties();
            
		_LogFilePrefix = setStringSetting(handler, _LogFilePrefix, "LogFilePrefix");
		_HostIpAddress = setStringSetting(handler, _HostIpAddress, "HostIpAddress");
		_VendorInfoExtended = setStringSetting(handler, _VendorInfoExtended, "VendorInfoExtended");
		_SerialDriver = setStringSetting(handler, _SerialDriver, "SerialDriver");
		_DeviceString = setStringSetting(handler, _DeviceString, "DeviceString");
		_LogFilePath = setStringSetting(handler, _LogFilePath, "LogFilePath");

		_BaudRate = setIntSetting(handler, _BaudRate, "BaudRate");
		_HostPort = setIntSetting(handler, _HostPort, "HostPort");
		_TraceLevel = setIntSetting(handler, _TraceLevel, "TraceLevel");
		_ComPort = setIntSetting(handler, _ComPort, "ComPort");
		_IndicateEotTransaction  = setIntSetting(handler, _IndicateEotTransaction, "IndicateEotTransaction");
		_DeviceAttribute.CutterSupport = setIntSetting(handler, _DeviceAttribute.CutterSupport, "CutterSupport");
		_DeviceAttribute.PrinterWidth = setIntSetting(handler, _DeviceAttribute.PrinterWidth, "PrinterWidth");
		_DeviceAttribute.DisplayWidth = setIntSetting(handler, _DeviceAttribute.DisplayWidth, "DisplayWidth");
		_PowerCycleCheck = setIntSetting(handler, _PowerCycleCheck, "PowerCycleCheck");
		_TidSupervision = setIntSetting(handler, _TidSupervision, "TidSupervision");
		_DeviceAttribute.AutoGetCustomerInfo = setIntSetting(handler, _DeviceAttribute.AutoGetCustomerInfo, "AutoGetCustomerInfo");
		_DeviceAttribute.TerminalReady = setIntSetting(handler, _DeviceAttribute.TerminalReady, "TerminalReady");
		_DeviceAttribute.UseDisplayTextID = setIntSetting(handler, _DeviceAttribute.UseDisplayTextID, "UseDisplayTextID");
		_DeviceAttribute.UseExtendedLocalMode = setIntSetting(handler, _DeviceAttribute.UseExtendedLocalMode, "UseExtendedLocalMode");
		_DeviceAttribute.UseSplitDisplayText = setIntSetting(handler, _DeviceAttribute.UseSplitDisplayText, "UseSplitDisplayText");

		_cardInfoAll = setIntSetting(handler, _cardInfoAll, "CardInfoAll");
		_socketListenerPort = setIntSetting(handler, _socketListenerPort, "SocketListenerPort");
		_logAutoDeleteDays = setIntSetting(handler, _logAutoDeleteDays, "LogAutoDeleteDays");
		_socketListener = setIntSetting(handler, _socketListener, "SocketListener");
                
		// The tcp assembly always uses the socket listener
		if (PropertyProvider.getTcpAssembly()) {
                    _socketListener = 1;
		}
        }

	private String getHeader() {
		return "";
	}

	/**
	 * Each log gets the command framed by separator lines. Logs whose FileAccess is null (before
	 * open, after close) are skipped silently.
	 */
	private void writeUserCommandToLog(String commandText) {
        if (fileAccessBaxiCtrl != null) {
            fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE,
                    "********************************************************************************");
            fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, commandText);
            fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE,
                    "********************************************************************************");
        }

        if (fileAccessApplCtrl != null) {
            fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_TRACE,
                    "********************************************************************************");
            fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_TRACE, commandText);
            fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_TRACE,
                    "********************************************************************************");
        }

        if (fileAccessLinkCtrl != null) {
            fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_TRACE,
                    "********************************************************************************");
            fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_TRACE, commandText);
            fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_TRACE,
                    "********************************************************************************");
        }
	}

	/**
	 * Handles 'R - reject/reject busy' in initial GuiCommand response if needed.
	 * Also retrieves initial reject info from Controller. ctrlRejectMethodCall, or ctrlError, called when needed.
	 * 
	 * @param cmd Command to be passed to Controller
	 * @return 1 on accept response, otherwise 0
	 */
	private int tryCommand(GuiCommand cmd) {
		// Sends the command, then maps the controller reply to a method reject code. Any status
		// not listed here, ACCEPT included, counts as accepted and yields 1. A timeout yields
		// REJECT, and with it reject 7101 on top of error 7014.
		int retVal = 0;
		_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.TryCommand", cmd);
		
		GuiCommandResp.Status controllerStatus = statusFromController();
		if (controllerStatus == GuiCommandResp.Status.REJECT_BUSY_WITH_REQ) {
			ctrlRejectMethodCall(MethodReject.PROCESSING_PREVIOUS_COMMAND);  // 7100 - Busy with request
		} else if (controllerStatus == GuiCommandResp.Status.REJECT_BUSY_WITH_ADM) {
			ctrlRejectMethodCall(MethodReject.TERMINAL_BUSY_ADM);  // 7104 - Busy with administration
		} else if (controllerStatus == GuiCommandResp.Status.REJECT) {
			ctrlRejectMethodCall(MethodReject.UNABLE_TO_PROCESS);  // 7101 - Rejected/initial rejection
		} else if (controllerStatus == GuiCommandResp.Status.REJECT_CLOSED) {
			ctrlRejectMethodCall(MethodReject.NOT_ACTIVE);  // 7103 - Closed/not open, therefore command not accepted
		} else {
			retVal = 1;
		}
		return retVal;
	}

	/**
	 * All initial properties is reset to -1 indicating that default values should be used.
	 * This method is called in the constructor to ensure a primary state of member variables.
	 */
	private void resetAllProperties() {
		_LogFilePrefix = "-1";
		_LogFilePath = "-1";
		_HostIpAddress = "-1";
		_VendorInfoExtended = "-1";
		_TraceLevel = -1;
		_BaudRate = -1;
		_ComPort = -1;
		_HostPort = -1;
		_IndicateEotTransaction = -1;
		_DeviceAttribute.CutterSupport = -1;
		_DeviceAttribute.PrinterWidth = -1;
		_DeviceAttribute.DisplayWidth = -1;
		_PowerCycleCheck = -1;
		_TidSupervision = -1;
		_DeviceAttribute.AutoGetCustomerInfo = -1;
		_DeviceAttribute.TerminalReady = -1;
		_DeviceAttribute.UseDisplayTextID  = -1;
		_DeviceAttribute.UseExtendedLocalMode = -1;
		_DeviceString = "-1";
		_SerialDriver = "-1";

		_MsgRouterIpAddress = "-1";
		_MsgRouterOn = -1;
		_MsgRouterPort = -1;
		_DeviceAttribute.UseSplitDisplayText = -1;

		_TerminalType = "";
		_TerminalID = "";
		setTerminalSerialNumber("");
		_TerminalDeviceData_TLD = null;
		
		_cardInfoAll = -1;
		_socketListener = -1;
		_socketListenerPort = -1;
		_logAutoDeleteDays = -1;
	}
	
    /**
     * Exactly one GUI command reply is expected per request. More than one queued reply means
     * replies got out of step, which is reported as fatal. The result is REJECT unless a
     * GUI_COMMAND_RESP arrives within five seconds. A timeout also raises error 7014.
     */
    private GuiCommandResp.Status statusFromController() {
    	GuiCommandResp.Status retVal = GuiCommandResp.Status.REJECT;
    	
    	int messagesInBaxiCtrlQueue = _msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL).numberOfMessagesInQueue();
    	if (messagesInBaxiCtrlQueue > 1) // only allowed to have one answer, then look for errors.
    		NetsError.getInstance().fatal("BaxiCtrl queue build up");
    	Message msg = _msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL).receive("BaxiCtrl.StatusFromController", FIVE_SECONDS);
    	switch (msg.getMsgType()) {
    	case GUI_COMMAND_RESP:
    		GuiCommandResp resp = (GuiCommandResp)msg;
    		retVal = resp.getstatus();
    		break;
    	case TIMEOUT:
    		ctrlError(NetsError.ERR_NO_RESPONSE_FROM_CONTROLLER); // 7014 - Did Close within timeout
    		break;
    	default:
    		NetsError.getInstance().fatal("BaxiCtrl unexpected message");
    	}
    	
       return retVal;
    }

	/**
	 * Returns state of internal resources.
	 */
	private boolean isBasicInternalResourcesAllocated() {
		// The controller is created in open() and nulled in releaseAllInternalResources, so it
		// doubles as the open/closed flag for every command method.
		if (_Controller == null)
			return false;
		else
			return true;
	}

	/**
	 * BBSData is built from the version just stored. For a dotted version string V it is "BJ" +
	 * the first four digits of V + "00a;", so "1.00.00" gives "BJ100000a;".
	 */
	private void fillInDeviceAttributes(DeviceAttributesData da) {
		da.setBaxiVersion(_Version);
		da.IndicateEotTransaction = _IndicateEotTransaction;
        da.BBSData = "BJ" + da.getBaxiVersion() + "00a;"; 
        da.ECRData = _VendorInfoExtended;
	}

    /**
     * Body of the receiver thread started in open(). It turns messages from the BAXI_CTRL_MSG_REC
     * queue into listener events and stored terminal data. It runs until _exitThread is seen after
     * a receive. A message received after the flag is set is dropped.
     */
    protected void msgLoop() {
        for (;;) {
            Message message = _msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL_MSG_REC).receive("BaxiCtrl.DoMainBaxiCtrlMessageReceiverLoop", 0);
            
            if (_exitThread)
                return;
            boolean nullFound = false;
            // A null message or null user type is logged and skipped after a one-second pause, so
            // a broken queue cannot spin the loop. Interruption of that pause is treated as fatal.
            if (message == null) {
                fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message == null");
                nullFound = true;
            } else
            if (message.getUserMessageType() == null) {
                fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message.getUserMessageType() == null");
                nullFound = true;
            }
            
            if (nullFound) {                
                try {
                    Thread.sleep (1000);
                } catch (InterruptedException e) {
                    NetsError.getInstance().fatal("BaxiCtrl: msgloop interrupted");
                }               
                continue;
            }
            
            switch (message.getUserMessageType()) {
            case SRR_TLD:
                // Terminal identity data from the terminal replaces the values reset to empty
                // strings and null in resetAllProperties; the getters return these.
                _TerminalID = message.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID);
                _TerminalType = message.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_VERSION);
                _TerminalSerialNumber = message.getTLDEntryAsString(TLDParser.TLD_TAG_ITU_SERIAL_NO);
                _TerminalDeviceData_TLD = message.getTerminalDeviceData();
                _SiteID= message.getTLDEntryAsString(TLDParser.TLD_TAG_SITE_ID);
                _TerminalSwcVersion= message.getTLDEntryAsString(TLDParser.TLD_TAG_SWC_VERSION);
                
                fileAccessBaxiCtrl.writeToLog(
                    enTraceLevel.LOG_TRACE, "BaxiCtrl.msgLoop() SRR_TLD \n" +
                    "TermnalID:            " + _TerminalID + "\n" +
                    "TerminalSerialNumber: " + _TerminalSerialNumber + "\n" +
                    "SiteID:               " + _SiteID + "\n" +
                    "TerminalSwcVersion:   " + _TerminalSwcVersion);  
                break;
            case DISPLAY_TEXT:
                eventDispatcher.fire_OnDisplayText(message.getDisplayTextSourceID(), message.getDisplayTextID(), message.getDisplayText());
                break;
            case TERMINAL_READY:
                eventDispatcher.fire_OnTerminalReady();
                break;
            case PRINT_TEXT:
                eventDispatcher.fire_OnPrintText(message.getPrintText());
                break;
            case LOCAL_MODE:                    
                eventDispatcher.fire_OnLocalMode(
                        message.getLMResultData(),
                        message.getLMResult(),
                        message.getLMAckUpdate(),
                        message.getLMIssuer(),
                        message.getLMTruncatedPan(),
                        message.getLMTimeStamp(),
                        message.getLMVerificationMethod(),
                        message.getLMSessionNumber(),
                        message.getLMStanAuth(),
                        message.getLMSequenceNumber(),
                        message.getLMTotalAmount(),
                        message.getLMRejectionSource(),
                        message.getLMRejectionReason(),
                        message.getLMTipAmount(),
                        message.getLMSurchargeAmount(),
                        message.getLM_TerminalID(),
                        message.getLM_AcquirerMerchantID(),
                        message.getLM_CardIssuerName(),
                        message.getLM_ResponseCode(),
                        message.getLM_TCC(),
                        message.getLM_AID(),
                        message.getLM_TVR(),
                        message.getLM_TSI(),
                        message.getLM_ATC(),
                        message.getLM_AED(),
                        message.getLM_IAC(),
                        message.getLM_OrganisationNumber(),
                        message.getLM_BankAgent(),
                        message.getLM_EncryptedPAN(),
                        message.getLM_AccountType());
                break;
            case LAST_FINANCIAL_RESULT:                    
                eventDispatcher.fire_OnLastFinancialResult(
                        message.getLMResultData(),
                        message.getLMResult(),
                        message.getLMAckUpdate(),
                        message.getLMIssuer(),
                        message.getLMTruncatedPan(),
                        message.getLMTimeStamp(),
                        message.getLMVerificationMethod(),
                        message.getLMSessionNumber(),
                        message.getLMStanAuth(),
                        message.getLMSequenceNumber(),
                        message.getLMTotalAmount(),
                        message.getLMRejectionSource(),
                        message.getLMRejectionReason(),
                        message.getLMTipAmount(),
                        message.getLMSurchargeAmount(),
                        message.getLM_TerminalID(),
                        message.getLM_AcquirerMerchantID(),
                        message.getLM_CardIssuerName(),
                        message.getLM_ResponseCode(),
                        message.getLM_TCC(),
                        message.getLM_AID(),
                        message.getLM_TVR(),
                        message.getLM_TSI(),
                        message.getLM_ATC(),
                        message.getLM_AED(),
                        message.getLM_IAC(),
                        message.getLM_OrganisationNumber(),
                        message.getLM_BankAgent(),
                        message.getLM_EncryptedPAN(),
                        message.getLM_AccountType());
                break;
            case SEND_DATA: 
                // Single-element arrays act as out-parameters for the parser; the results are read
                // back from index 0 after the call.
                byte [][] referenceToTldField = new byte[1][];
                String []referenceToTldTypeAsString = new String[1];
                boolean tldFieldCreated = TLDParser.createTldFieldFromReceivedSendData((DFS13SendDataMessage)message,referenceToTldField,referenceToTldTypeAsString);
                byte[] tldField = referenceToTldField[0];
                String tldTypeAsString = referenceToTldTypeAsString[0];
                
                // Possible todo, add output properties for all tags for TLD1, TLD8 and TLD12.                
                if (tldFieldCreated)
                {
                    eventDispatcher.fire_OnTLDReceived(tldTypeAsString, tldField);
                } else 
                {
                    ctrlError(NetsError.ERR_UNKNOWN_TERMINAL_FRAME); // 7015 - Received unknown frame
                }
                break;
            case STANDARD_RESPONSE:
                // A NullPointerException from an empty standard response is swallowed, so no
                // OnStdRsp event fires for it.
                try {
                    eventDispatcher.fire_OnStdRsp(message.getStdRspCodeString());
                } catch (NullPointerException e) {
                    // Ignore empty messages
                }        
                break;
            case ERROR:
                // Only CONTROL_COMMAND messages carry an error code. An ERROR user message of any
                // other type is dropped without an event.
                if (message.getMsgType() == Message.Type.CONTROL_COMMAND) {
                    ControlCommand ctrlCmd = (ControlCommand)message;
                    int errorCode;
                    switch (ctrlCmd.getctrlCmd()) {
                    case NO_RESPONSE_FROM_TERMINAL:
                        errorCode = NetsError.ERR_NO_RESPONSE_FROM_TERMINAL;  // 7009 - No response from terminal
                        break;
                    case BAXI_LOCKED:
                        errorCode = NetsError.ERR_BAXI_LOCKED;  // 6006 - Error administration failed
                        break;
                    case SEND_LOW_LEVEL_FAIL:
                        errorCode = NetsError.ERR_SEND_LOW_LEVEL_FAIL;  // 2011 - Serial port couldn't be opened
                        break;
                    case OBSOLETE_TERMINAL_VERSION:
                        errorCode = NetsError.ERR_OBSOLETE_TERMINAL_VERSION;  // 7007 - The version of the Nets terminal is obsolete 
                        break;
                        case UNEXPECTED_TERMINAL_FRAME:
                        errorCode = NetsError.ERR_UNEXPECTED_TERMINAL_FRAME;  // 7012 - The terminal has sent a message not according to specification
                            break;
                        case UNKNOWN_TERMINAL_FRAME:
                        errorCode = NetsError.ERR_UNKNOWN_TERMINAL_FRAME;  // 7015 - Received unknown frame 
                            break;
                        case MSGROUTER_CONNECTION_ERROR:
                        errorCode = NetsError.MSGROUTER_CONNECTION_ERROR;  // 2106 - Protocol error sent to HostApplication
                            break;
                        case MSGROUTER_GENERAL_ERROR:
                        errorCode = NetsError.MSGROUTER_GENERAL_ERROR;  // 2101 - Error in Hostapplication
                            break;
                        case MSGROUTER_MESSAGE_LENGTH_ERROR:
                        errorCode = NetsError.MSGROUTER_MESSAGE_LENGTH_ERROR;  // 2104 - Received message from HostApplication is too long
                            break;
                        case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
                        errorCode = NetsError.MSGROUTER_SENDING_OF_MESSAGE_FAILED;  // 2105 - HostApplication failed
                            break;
                        case MSGROUTER_SOCKET_ERROR:
                        errorCode = NetsError.MSGROUTER_SOCKET_ERROR;  // 2103 - Socket error
                            break;
                        case MSGROUTER_TIMEOUT:
                        errorCode = NetsError.MSGROUTER_TIMEOUT;  // 2102 - Timeout waiting for response from HostApplication.
                            break;
                        case HOST_CONNECT_FAILED:
                        errorCode = NetsError.ERR_HOST_CONTACT;  // 7008 - Error from Host/Chip Card response
                            break;
                        case SOCKET_CONNECTION_ERROR:
                            errorCode = NetsError.SOCKET_CONNECTION_ERROR;
                            break;
                        case SOCKET_RECEIVE_GENERAL_ERROR:
                            errorCode = NetsError.SOCKET_GENERAL_ERROR;
                            break;
                        case SOCKET_MESSAGE_LENGTH_ERROR:
                            errorCode = NetsError.SOCKET_MESSAGE_LENGTH_ERROR;
                            break;                        
                        case SOCKET_SENDING_OF_MESSAGE_FAILED:
                            errorCode = NetsError.SOCKET_SENDING_OF_MESSAGE_FAILED;
                            break;                        
                        case SOCKET_SOCKET_ERROR:
                            errorCode = NetsError.SOCKET_SOCKET_ERROR;
                            break;                        
                        case SOCKET_TIMEOUT:
                            errorCode = NetsError.SOCKET_TIMEOUT;
                            break;                        
                    // Any control command not listed maps to 7001 after a debug print, so new
                    // error kinds still reach OnError.
                    default:
                            BaxiDebug.Print("Unknown ControlCommand > " + ctrlCmd.getctrlCmd().toString());
                            errorCode = NetsError.ERR_UNKNOWN;
                            break;
                    }
                    ctrlError(errorCode);
                }
                break;
            default:
                NetsError.getInstance().fatal("Controller_OnBaxiCtrlUserMessage unexp UserMessageType");
                break;
            }                
        }
    }

    public void run () {
        msgLoop();
    }
    
	/**
	 * Creates the Baxi instance object and initializes
	 * its internal instance resources.
	 */
	public BaxiCtrl() {
		_msgQueueMap = null;
		_Host = null;
		_Controller = null;
		_LinkLayer = null;
		_hostThread = null;
		_linkLayerThread = null;
		_testerControllerThread = null;
		_controllerThread = null;
		_baxiCtrlMessageReceiverThread = null;
		_TerminalIO = null;
		_inputValidator = null;

        fileAccessBaxiCtrl = null;
        fileAccessApplCtrl = null;
        fileAccessLinkCtrl = null;
		eventDispatcher = new BaxiCtrlEventDispatcher(new EventListenerList());

		resetAllProperties();
        
        Runtime.getRuntime().addShutdownHook(new Thread(){
            public void run() {
                releaseAllInternalResources();
            }
        });

		readPropertiesFromIniFile();
		
	}

	TerminalIO getTerminalIO() {
		return _TerminalIO;
	}

	public String getLogFilePrefix() {
		return _LogFilePrefix;
	}

	public void setLogFilePrefix(String value) {
		_LogFilePrefix = value;
	}

	public String getLogFilePath() {
		return _LogFilePath;
	}

	public void setLogFilePath(String value) {
		_LogFilePath = value;
	}

	public String getHostIpAddress() {
		return _HostIpAddress;
	}

	public void setHostIpAddress(String value) {
		_HostIpAddress = value;
	}

	public String getVendorInfoExtended() {
		return _VendorInfoExtended;
	}

	public void setVendorInfoExtended(String value) {
		_VendorInfoExtended = value;
	}

	public int getTraceLevel() {
		return _TraceLevel;
	}

	public void setTraceLevel(int value) {
		_TraceLevel = value;
	}

	public int getBaudRate() {
		return _BaudRate;
	}

	public void setBaudRate(int value) {
		_BaudRate = value;
	}

	public int getComPort() {
		return _ComPort;
	}

	public void setComPort(int value) {
		_ComPort = value;
	}

	public String getDeviceString() {
		return _DeviceString;
	}

	public void setDeviceString(String value) {
		_DeviceString = value;
	}
	
	/**
	 * True only for 1; an unresolved -1 or 0 reads as false.
	 */
	public boolean getCardInfoAll() {
		return _cardInfoAll == 1;
	}

	public void setCardInfoAll(boolean value) {
		_cardInfoAll = value?1:0;
	}

	public int getCardInfoAllAsInt() {
		return _cardInfoAll;
	}

	public void setCardInfoAll(int value) {
		_cardInfoAll = value;
	}

	public int getSocketListener() {
		return _socketListener;
	}

	public void setSocketListener(int value) {
		_socketListener = value;
	}
	
	public int getSocketListenerPort() {
		return _socketListenerPort;
	}

	public void setSocketListenerPort(int value) {
		_socketListenerPort = value;
	}

	public int getLogAutoDeleteDays() {
		return _logAutoDeleteDays;
	}

	public void setLogAutoDeleteDays(int value) {
		_logAutoDeleteDays = value;
	}
	
	/**
	 * Gets in "real" value (not change after call to Open method). 
	 * 
	 * @return HostPort.
	 */
	public int getHostPort() {
    	return _HostPort;
    }
	
	/**
	 * Set in "real" value (take effect after call to Open method). 
	 * 
	 * @param value
	 */
    public void setHostPort(int value) {
    	_HostPort = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method). 
     * 
     * @return
     */
	public int getIndicateEotTransaction() {
    	return _IndicateEotTransaction;
    }
	
	/**
	 * Set in "real" value (take effect after call to Open method). 
	 * 
	 * @param value
	 */
    public void setIndicateEotTransaction(int value) {
    	_IndicateEotTransaction = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method).
     * 
     * @return
     */
    public int getCutterSupport() {
    	return _DeviceAttribute.CutterSupport;
    }
    
    /**
     * 
     * @param value
     */
    public void setCutterSupport(int value) {
    	_DeviceAttribute.CutterSupport = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method). 
     * 
     * @return
     */
    public int getPrinterWidth() {
    	return _DeviceAttribute.PrinterWidth;
    }
    
    /**
     * Set in "real" value (take effect after call to Open method). 
     * 
     * @param value
     */
    public void setPrinterWidth(int value) {
    	_DeviceAttribute.PrinterWidth = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method). 
     * 
     * @return
     */
    public int getDisplayWidth() {
    	return _DeviceAttribute.DisplayWidth;
    }
    
    /**
     * Set in "real" value (take effect after call to Open method). 
     * 
     * @param value
     */
    public void setDisplayWidth(int value) {
    	_DeviceAttribute.DisplayWidth = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method). 
     * 
     * @return
     */
    public int getPowerCycleCheck() {
    	return _PowerCycleCheck;
    }
    
    /**
     * Set in "real" value (take effect after call to Open method). 
     * 
     * @param value
     */
    public void setPowerCycleCheck(int value) {
    	_PowerCycleCheck = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method). 
     * 
     * @return
     */
    public int getTidSupervision() {
    	return _TidSupervision;
    }
    
    /**
     * Set in "real" value (take effect after call to Open method). 
     * 
     * @param value
     */
    public void setTidSupervision(int value) {
    	_TidSupervision = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method). 
     * 
     * @return
     */
    public int getAutoGetCustomerInfo() {
    	return _DeviceAttribute.AutoGetCustomerInfo;
    }
    
    /**
     * Set in "real" value (take effect after call to Open method). 
     * 
     * @param value
     */
    public void setAutoGetCustomerInfo(int value) {
    	_DeviceAttribute.AutoGetCustomerInfo = value;
    }
    
    /**
     * Gets in "real" value (not change after call to Open method).
     *  
     * @return
     */
    public int getTerminalReady() {
    	return _DeviceAttribute.TerminalReady;
    }
    
    /**
     * Set in "real" value (take effect after call to Open method). 
     * 
     * @param value
     */
    public void setTerminalReady(int value) {
    	_DeviceAttribute.TerminalReady = value;
    }
	
	public String getVersion() {
		// For example, version 1.0 gives "BAXI.java: 1.0 <C> Nets".
		return "BAXI.java: " + _Version + " <C> Nets";
	}

	public String getTermType() {
		return _TerminalType;
	}

	public String getTerminalID() {
		return _TerminalID;
	}


	/**
	 * Terminal Device Data object should be gathered in Baxi. 
	 * property should be exposed to the application layer.
	 */
	public byte[] getTerminalDeviceData_TLD() {
		return _TerminalDeviceData_TLD;
	}

	public String getMethodRejectInfo() {
		return _MethodRejectInfo;
	}
	

	public int getMethodRejectCode() {
		return _MethodRejectCode;
	}
	
    public int getUseDisplayTextID() {
    	return _DeviceAttribute.UseDisplayTextID;
    }

    public void setUseDisplayTextID(int value) {
    	_DeviceAttribute.UseDisplayTextID = value; 
    }
    
    public int getUseExtendedLocalMode() {
    	return _DeviceAttribute.UseExtendedLocalMode;
    }

    public void setUseExtendedLocalMode(int value) {
    	_DeviceAttribute.UseExtendedLocalMode = value; 
    }

    public String getSerialDriver() {
    	return _SerialDriver;
    }

    public void setSerialDriver(String value) {
    	_SerialDriver = value;
    }

    public int getMsgRouterOn() {
    	return _MsgRouterOn;
    }

    public void setMsgRouterOn(int value) {
    	_MsgRouterOn = value;
    }
    
    public String getMsgRouterIpAddress() {
    	return _MsgRouterIpAddress;
    }

    public void setMsgRouterIpAddress(String value) {
    	_MsgRouterIpAddress = value;
    }
    
    public int getMsgRouterPort() {
    	return _MsgRouterPort;
    }

    public void setMsgRouterPort(int value) {
    	_MsgRouterPort = value;
    }
    
    public int getUseSplitDisplayText() {
    	return _DeviceAttribute.UseSplitDisplayText;
	}

    public void setUseSplitDisplayText(int value) {
    	_DeviceAttribute.UseSplitDisplayText = value;
	}
    
    /*
     * Releases all internal resources.
     */
    public void dispose() {
    	dispose(true);
    }
    
    /**
     * Handles disposing and graceful closing.
     * Cleans up internal resources and disables methods.
     * Idea/Reason is that we could leave things (buffers, objects) to be
     * garbage collected, but this is NOT VERY CLEAN if the STATUS
     * of other resources which are fact associated with the internal ones is not reset
     * first > message queue, background thread etc.
     * - Second thought, at least the thread is a management case even if no internal resource.
     */
    protected void dispose(boolean disposing) {
    	
		// With false nothing is released.
		if (disposing == true) {
			releaseAllInternalResources();
		}
	}

	/**
	 * Extracts the wanted tag from a TLD buffer.
	 * 
	 * @param wantedTldTag Tag to look for.
	 * @param tldBuffer Tag Length Description byte array.
	 * @return
	 */
	public byte[] getTLDTag(byte[] wantedTldTag, byte[] tldBuffer) {
		return TLDParser.getTLDTag(wantedTldTag, tldBuffer);
	}

	/**
	 * 
	 * @return 1 on successful open (in sense of accepted base settings), else 0.
	 */
	public int open() {
		// Open is done in two steps. The controller first has to accept GUICMD_OPEN_REQUEST. After
		// that the host starts, the terminal link opens, and GUICMD_OPEN is sent. Returns 1 only
		// if every step succeeded. A reject at the first step is reported through the method
		// reject code (7102). A failure at a later step is reported through ctrlError.
		boolean bSuccessful = true;
		writeUserCommandToLog("Open()");

		
		// Cleared before the receiver thread starts. msgLoop tests this flag after each receive,
		// so a value left true from an earlier close would make the new thread exit at once.
		_exitThread = false;
			
		// The controller reference is the marker for "already open". A repeated open while it is
		// set keeps the current file handles, queue map and validator.
		if (false == isBasicInternalResourcesAllocated()) {
			allocateBasicInternalResources();
		}
		
		if (bSuccessful) {
			int rejectCode = _inputValidator.validateForOpen();
			if (rejectCode == -1) {
				bSuccessful = true;
			} else {
				bSuccessful = false;
				ctrlRejectMethodCall(rejectCode);
			}

			//Updates the trace level log for all files.
			NetsError.getInstance().initialize(_TraceLevel, _LogFilePath, _LogFilePrefix);
		}
		
		// With LOG_NEVER no log file is initialized. The three FileAccess objects still exist, and
		// the dispatcher gets its own before any error can fire, so writeToLog calls need no null
		// guard.
		eventDispatcher.setFileAccessBaxiCtrl( fileAccessBaxiCtrl );
		if (bSuccessful && _TraceLevel == enTraceLevel.LOG_NEVER.getValue()) {
			// No log files when tracing is off
		} else if (bSuccessful) {
            if (fileAccessBaxiCtrl.initialize(_TraceLevel, _LogFilePath, _LogFilePrefix + "Bax", _logAutoDeleteDays)) {
                fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, getHeader());
                fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_ERR, "");                                
			}
			else {
				bSuccessful = false;
				ctrlError(NetsError.ERR_LOG_DIR_CREATE);  // 7010 - Log open error
			}

			if (fileAccessApplCtrl.initialize(_TraceLevel, _LogFilePath, _LogFilePrefix + "Appl", _logAutoDeleteDays)) {
				fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, getHeader());
				fileAccessApplCtrl.writeToLog(enTraceLevel.LOG_ERR, "");                                
			}
			else {
				bSuccessful = false;
				ctrlError(NetsError.ERR_LOG_DIR_CREATE);  // 7010 - Log open error
			}

			if (fileAccessLinkCtrl.initialize(_TraceLevel, _LogFilePath, _LogFilePrefix + "Link", _logAutoDeleteDays)) {
				fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_ALWAYS, getHeader());
				fileAccessLinkCtrl.writeToLog(enTraceLevel.LOG_ERR, "");                                
			}
			else {
				bSuccessful = false;
				ctrlError(NetsError.ERR_LOG_DIR_CREATE);  // 7010 - Log open error
			}
			
			// Logged a second time because the first call in open ran before the log files were
			// initialized.
			writeUserCommandToLog("Open()");
		}
		
		// The link layer, controller and host are built only when missing, so a second open reuses
		// them. These threads are started whatever bSuccessful is, and close() is what stops them.
		if (_TerminalIO == null) {
            // A value of 1 selects the TCP server transport on _socketListenerPort. Any other
            // value, including an unresolved -1, selects the serial transport.
            if (_socketListener == 1) {
                _TerminalIO = new TcpServerWrapperIO (_msgQueueMap, _socketListenerPort, fileAccessLinkCtrl);
                _LinkLayer = new DFS13LinkLayerTcpSM(_msgQueueMap, _TerminalIO, fileAccessLinkCtrl);
                _linkLayerThread = new NetsThread((DFS13LinkLayerTcpSM)_LinkLayer);
            } else {
                _TerminalIO = new SerialWrapperIO (_msgQueueMap);
                _LinkLayer = new DFS13LinkLayerRs232SM(_msgQueueMap, _TerminalIO, fileAccessLinkCtrl);
                _linkLayerThread = new NetsThread((DFS13LinkLayerRs232SM)_LinkLayer);
            }
            _LinkLayer.setTerminalIO(_TerminalIO);
            _linkLayerThread.setPriority(5);
            _linkLayerThread.threadStart();
        }

        if (_Controller == null) {
            fillInDeviceAttributes(_DeviceAttribute);
            _Controller = new DFS13_ControllerSM(_DeviceAttribute, _PowerCycleCheck, _TidSupervision, _socketListener, _msgQueueMap, fileAccessApplCtrl);
            _controllerThread = new NetsThread(_Controller);
			_controllerThread.setPriority(5);
            _controllerThread.threadStart();
		}

		if (_Host == null) {
            _Host = new HostSM(_msgQueueMap);
            _hostThread = new NetsThread(_Host);
			_hostThread.setPriority(5);
            _hostThread.threadStart();
        }

		
		// The receiver thread is created only when missing, so a repeated open keeps the one thread.
		if (_baxiCtrlMessageReceiverThread == null) {
			_baxiCtrlMessageReceiverThread = new NetsThread(this);
			_baxiCtrlMessageReceiverThread.setPriority(5);
			_baxiCtrlMessageReceiverThread.threadStart();
		}
		
		if (bSuccessful) {
			GuiCommand openReqCmd = new GuiCommand(GuiCommand.enCommand.GUICMD_OPEN_REQUEST);
			_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.Open", openReqCmd);
			
			// Waits up to five seconds for the single reply. On timeout the status is REJECT, so
			// this reports 7102 after the 7014 error.
			GuiCommandResp.Status controllerStatus = statusFromController();
			if (controllerStatus != GuiCommandResp.Status.ACCEPT) {
				ctrlRejectMethodCall(MethodReject.ALREADY_OPEN); // 7102 - Open request rejected
				bSuccessful = false;
			}
		}
        
		if (bSuccessful) {
			// Host must be started before the terminal link opens and GUICMD_OPEN is sent.
			_Host.startHostSM(_HostPort, _HostIpAddress, HostSM.APPLICATION_TIMEOUT);
			
			if (!_TerminalIO.open(_ComPort, _BaudRate, _DeviceString)) {
				ctrlError(NetsError.ERR_OPEN_TERMINAL_IO_FAIL);  // 7011 - Can't connect to terminal
				bSuccessful = false;
			}
			
			if (bSuccessful) {
				GuiCommand openCmd = new GuiCommand(GuiCommand.enCommand.GUICMD_OPEN);
				_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.Open", openCmd);
				
				GuiCommandResp.Status controllerStatus = statusFromController();
				if (controllerStatus != GuiCommandResp.Status.ACCEPT) {
					ctrlError(NetsError.ERR_OPEN_REJECTED);  // 7005 Error in open
					bSuccessful = false;
				}
			}
		}
		return bSuccessful == true? 1 : 0;
	}

	/**
	 * Informs current state.
	 * 
	 * @return Current state.
	 */
	public boolean isOpen() {
        // Reflects the transport's own state. After close the transport is disposed and nulled, so
        // this returns false.
        if (_TerminalIO != null) {
            return _TerminalIO.isOpen();
        }
        return false;
	}

	/**
	 * Main close command, countered by "open".
	 * 
	 * @return Always 1.
	 */
	public int close() {
			
		// Without a controller nothing was opened, so close only sleeps and returns 1.
		if (isBasicInternalResourcesAllocated()) {
			writeUserCommandToLog("Close()");
			
			GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_CLOSE);
			_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("BaxiCtrl.Close", cmd);
			
			// A timeout here is ignored, and resources are released anyway. A reply that is not
			// ACCEPT, or any other message type, is reported as fatal.
			Message msg = _msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL).receive("BaxiCtrl.Close", FIVE_SECONDS);
	    	
			switch (msg.getMsgType()) {
				case GUI_COMMAND_RESP:
					GuiCommandResp resp = (GuiCommandResp)msg;
					if (resp.getstatus() != GuiCommandResp.Status.ACCEPT) {
						NetsError.getInstance().fatal("BaxiCtrl close not accepted by Controller");
					}
					
					break;
				case TIMEOUT:
					// Do nothing
					break;			
				default:
					NetsError.getInstance().fatal("BaxiCtrl unexpected message");
			}
			
			// Nulls the controller, so every command method after this returns 0 until the next
			// open.
			releaseAllInternalResources();	
			System.gc();
        }
		
        try {
            // Runs on every close, whether or not anything was open.
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Logger.getLogger(BaxiCtrl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 1;
	}

	/**
	 * The Administration command is used to perform an update of the Tid file and
	 * close the business day.
	 * 
	 * @param args Administration code and optional operator ID.
	 * @return See [Method reject codes] table.
	 */
	public int administration(AdministrationArgs args) {
		int retVal = 0;
		
		if (isBasicInternalResourcesAllocated()) {
			// The operator ID and admin code are logged before validation, so rejected calls are
			// logged too.
			writeUserCommandToLog("Administration(0x" + Conversions.toHex(args.AdmCode) + ", " + args.OperID + ")");
			
			// Validate input + construct command if valid
			int rejectCode = _inputValidator.validateForAdmin(args.AdmCode, args.OperID);
			
			if (rejectCode == -1) {
				GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_ADMINISTRATION);
				cmd.OperID = args.OperID;
				cmd.setAdminCode(args.AdmCode);
				
				retVal = tryCommand(cmd);
			}  else {
				ctrlRejectMethodCall(rejectCode);
			}
		}
		return retVal;
	}

	/**
	 * Command for transferring the amount to be processed by the terminal is used 
	 * for every type of credit and debit transfer not including simple cash input 
	 * or output by terminal.
	 * 
	 * @param args Operator ID, types, amounts, host data, article details,
	 *             payment condition code and auth code.
	 * 
	 * @return See [Method reject codes] table.
	 */
	public int transferAmount(TransferAmountArgs args) {
		int retVal = 0;
		// The command is filled before validation because the validator checks the GuiCommand
		// itself.
		GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_TRANSACTION);
		
		if (isBasicInternalResourcesAllocated()) {
			String commandText = "TransferAmount(" + args.getOperID() + ", " 
					+ "0x" + Conversions.toHex(args.getType1()) + ", " + Integer.toString(args.getAmount1()) + ", " 
					+ "0x" + Conversions.toHex(args.getType2()) + ", " + Integer.toString(args.getAmount2()) + ", " 
					+ "0x" + Conversions.toHex(args.getType3()) + ", " + Integer.toString(args.getAmount3()) + ", "
					+ args.getHostData() + ", " + args.getArticleDetails() + ", " 
					+ args.getPaymentConditionCode() + ", " + args.getAuthCode() + ")";
			
			writeUserCommandToLog(commandText);
			
			cmd.OperID = args.getOperID();
			cmd.Type1 = args.getType1();
			cmd.Amount1 = args.getAmount1();
			cmd.Type2 = args.getType2();
			cmd.Amount2 = args.getAmount2();
			cmd.Type3 = args.getType3();
			cmd.Amount3 = args.getAmount3();
			cmd.Data = args.getHostData();
			cmd.ArticleDetails = args.getArticleDetails();
			cmd.PaymentConditionCode = args.getPaymentConditionCode();
			cmd.AuthCode = args.getAuthCode();
			
			// Validate input
			int rejectCode = _inputValidator.validateForTransferAmount(cmd);
			if (rejectCode == -1) {
				retVal = tryCommand(cmd);
			} else {
				ctrlRejectMethodCall(rejectCode);
			}
		} else {
			ctrlRejectMethodCall(MethodReject.NOT_ACTIVE);  // 7103 - Closed/not open
		}
		 
		return retVal;
	}
	
	/**
	 * 
	 * Command for sending TLD to the terminal.
	 * 
	 * @param args TLD type and TLD field.
	 * @return
	 */
	public int sendTLD(SendTldArgs args) {
		GuiCommand cmd;
		int retVal = 0;

		// A null args object returns 0 without setting a reject code. The checks run in order:
		// type (7508), field format (7509), then conversion (7510).
		if (args != null) {
			if (isBasicInternalResourcesAllocated()) {
				// Uses the platform default charset; only used for the log line.
				String strTldField = new String(args.getTldField());
				writeUserCommandToLog("SendTLD(" + args.getTldType() + ", " + strTldField + ")");
				TLDParser.enType tldType = TLDParser.getTldTypeFromString(args.getTldType());
				if (tldType != TLDParser.enType.NOT_SET) {
					boolean tldFieldOk = TLDParser.validateTldField(tldType, args.getTldField());
					if (tldFieldOk) {
						cmd = TLDParser.buildGuiCmdSendDataFromTLD(tldType, args.getTldField());
						if (cmd.getCmd() != GuiCommand.enCommand.GUICMD_INVALID) {
							retVal = tryCommand(cmd);
						} else {
							ctrlRejectMethodCall(MethodReject.ARG_TLD_COULD_NOT_BUILD); //7510 Failed conversion of tld field to structured data message
						}
					} else {
						ctrlRejectMethodCall(MethodReject.ARG_TLD_BAD_FIELD_VALUE);  //7509 - Bad format of tld field
					}
				} else {
					ctrlRejectMethodCall(MethodReject.ARG_TLD_UNKNOWN_TYPE);  //7508 - Wrong type of tld
				}
			} 
		} else {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * TransferCardData is used for manually entering card data via keyboard.
	 * 
	 * @param args Track type and track data of the card to be used.
	 * @return See [Method reject codes] table.
	 */
	public int transferCardData(TransferCardDataArgs args) {
		GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_TRANSFER_CARDDATA);
		int retVal = 0;
		
		if (isBasicInternalResourcesAllocated()) {
			// Track data is card data and is kept out of the log
			writeUserCommandToLog("TransferCardData(0x" + Conversions.toHex(args.getTrackType()) + ", " + "***" + ")");
			
			// Validate input + construct command if valid
			int rejectCode = _inputValidator.validateForTransferCardData(args.getTrackType(), args.getTrackData());
			if (rejectCode == -1) {
				cmd.TrackType = (byte) args.getTrackType();
				cmd.TrackData = args.getTrackData();	
				
				retVal = tryCommand(cmd);
			} else {
				ctrlRejectMethodCall(rejectCode);
			}
		}
		return retVal;
	}

	/**
	 * BiBAdministration is used to perform BIB-administrative commands.
	 * 
	 * @param args Command code for administering the BIB system and optional operator ID.
	 * @return See [Method reject codes] table.
	 */
	public int biBAdministration(BiBAdministrationArgs args) {
		int retVal = 0;
		
		if (isBasicInternalResourcesAllocated()) {
			writeUserCommandToLog("BiBAdministration(0x" + Conversions.toHex(args.AdmCode) + ", " + args.OperID + ")");
			
			// Validate input + construct command if valid
			int rejectCode = _inputValidator.validateForBibAdmin(args.AdmCode, args.OperID);
			if (rejectCode == -1) {
				GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_BIB_ADMINISTRATION);
				cmd.OperID = args.OperID;
				cmd.setAdminCode(args.AdmCode);
				retVal = tryCommand(cmd);
			} else {
				ctrlRejectMethodCall(rejectCode);
			}
			
		}
		return retVal;
	}

	/**
	 * BiBTransaction activates the iBI protocol in the terminal.
	 * 
	 * @param args The amount to be processed in the iBI protocol and the
	 *             information required for the iBI protocol to work properly.
	 * @return See [Method reject codes] table.
	 */
	public int biBTransaction(BiBTransactionArgs args) {
		int retVal = 0;
		
		if (isBasicInternalResourcesAllocated()) {
			writeUserCommandToLog("BiBTransaction(" + Integer.toString(args.getAmount()) + ", " + args.getTransactionData() + ")");
			
			// Validate input + construct command if valid
			int rejectCode = _inputValidator.validateForBibTransaction(args);
			if (rejectCode == -1) {			
				GuiCommand cmd = new GuiCommand(GuiCommand.enCommand.GUICMD_BIB_TRANSACTION);
				cmd.bibAmount = args.getAmount();
				cmd.bibData = args.getTransactionData();
				
				retVal = tryCommand(cmd);
			}
			else {
				ctrlRejectMethodCall(rejectCode);
			}
		}
		return retVal;
	}
	
	public void addBaxiCtrlEventListener(BaxiCtrlEventListener baxiCtrlEventListener) {
			eventDispatcher.addBaxiCtrlEventListener(baxiCtrlEventListener);
		}
	
	public void removeBaxiCtrlEventListener(BaxiCtrlEventListener baxiCtrlEventListener) {
			eventDispatcher.removeBaxiCtrlEventListener(baxiCtrlEventListener);
		}

	public String getTerminalSerialNumber() {
		return _TerminalSerialNumber;
	}

	public void setTerminalSerialNumber(String TerminalSerialNumber) {
		this._TerminalSerialNumber = TerminalSerialNumber;
	}

}
