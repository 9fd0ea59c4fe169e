/*
 * Holds the numeric error codes and their display strings, and a single shared instance that
 * reports fatal errors. fatal names the calling class, prints the line to debug output and, unless
 * the trace level is LOG_NEVER, appends it to a dated fatal log file before throwing. The path,
 * prefix and trace level start as defaults and can be changed by initialize; the "Fatal" name part
 * never changes.
 */
package eu.quamera.baxi.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Process-wide sink for fatal errors. Defines the numeric error codes and their display strings.
 */
public class NetsError {
	public static final int ERR_NOT_SET = -1;
	public static final int ERR_SEND_LOW_LEVEL_FAIL = 2011;
 
	public static final int ERR_BUSY = 6003;
	
	public static final int ERR_BAXI_LOCKED = 6006;

	/* Message Router Errors */
	public static final int MSGROUTER_GENERAL_ERROR = 2101;
	/**
	 * Router codes run from 2101 to 2106, and the socket codes below repeat the same sequence 10
	 * higher: 2102 is MSGROUTER_TIMEOUT and 2112 is SOCKET_TIMEOUT.
	 */
	public static final int MSGROUTER_TIMEOUT = 2102;
	public static final int MSGROUTER_SOCKET_ERROR = 2103;
	public static final int MSGROUTER_MESSAGE_LENGTH_ERROR = 2104;
	public static final int MSGROUTER_SENDING_OF_MESSAGE_FAILED = 2105;
	public static final int MSGROUTER_CONNECTION_ERROR = 2106;

	public static final int ERR_UNKNOWN = 7001;
	public static final int ERR_OPEN_REJECTED = 7005;
	public static final int ERR_OBSOLETE_TERMINAL_VERSION = 7007;
	public static final int ERR_HOST_CONTACT = 7008;
	public static final int ERR_NO_RESPONSE_FROM_TERMINAL = 7009;
	public static final int ERR_LOG_DIR_CREATE = 7010;
	public static final int ERR_OPEN_TERMINAL_IO_FAIL = 7011;
	public static final int ERR_UNEXPECTED_TERMINAL_FRAME = 7012;
	public static final int ERR_CLOSE_REJECTED = 7013;
	public static final int ERR_NO_RESPONSE_FROM_CONTROLLER = 7014;
	public static final int ERR_UNKNOWN_TERMINAL_FRAME = 7015;

	public static final int SOCKET_GENERAL_ERROR = 2111;
	public static final int SOCKET_TIMEOUT = 2112;
	public static final int SOCKET_SOCKET_ERROR = 2113;
	public static final int SOCKET_MESSAGE_LENGTH_ERROR = 2114;
	public static final int SOCKET_SENDING_OF_MESSAGE_FAILED = 2115;
	public static final int SOCKET_CONNECTION_ERROR = 2116;

	/**
	 * Only writeToLog reads these fields. Calls to initialize from other threads are not
	 * synchronized with fatal.
	 */
	private enTraceLevel _tracelevel;
	private String _logpath;
	private String _logprefix;
	private String _logname;

        /**
         * Holder class gives lazy, thread-safe creation on first getInstance.
         */
        private static class NetsErrorHolder {
		public static final NetsError INSTANCE = new NetsError();
	}
	 
        /**
         * Until initialize is called, fatal lines go to logfiles/baxilogFatal_YYYY_MM_DD.log.
         */
        private NetsError()
	{
		_tracelevel = enTraceLevel.LOG_ALWAYS;
		_logpath = "logfiles";
		_logprefix = "baxilog";
		_logname = "Fatal";
			 
	}
	 
	public static NetsError getInstance() {
		return NetsErrorHolder.INSTANCE;
	}
	 
	/**
	 * The "Fatal" suffix is kept, so fatal logs stay apart from the normal log.
	 */
	public void initialize(int tracelevel, String logpath, String logprefix) {
		// setFromIntValue is called on the current level, and only its return value is kept. If
		// the result is LOG_NEVER, later fatal calls only print to debug output.
		_tracelevel = _tracelevel.setFromIntValue(tracelevel);
		_logpath = logpath;
		_logprefix = logprefix;
	}	 
        
	/**
	 * Codes without a case, such as ERR_NOT_SET and ERR_UNKNOWN, fall to default: 7001 gives "ERR
	 * Unknown err code:7001".
	 */
	public static String getErrorString(int errCode) {
		String errStr;

		// Each named code maps to a fixed string. Most strings repeat the constant name, but the
		// router codes gain an ERR_ prefix and lose words, so 2106 gives
		// "ERR_MSGROUTER_CONNECT_FAILED".
		switch (errCode) {
		case ERR_SEND_LOW_LEVEL_FAIL:
			errStr = "ERR_SEND_LOW_LEVEL_FAIL";
			break;

		case MSGROUTER_GENERAL_ERROR:
			errStr = "ERR_MSGROUTER_GENERAL_ERROR";
			break;
		case MSGROUTER_TIMEOUT:
			errStr = "ERR_MSGROUTER_TIMEOUT";
			break;
		case MSGROUTER_SOCKET_ERROR:
			errStr = "ERR_MSGROUTER_SOCKET";
			break;
		case MSGROUTER_MESSAGE_LENGTH_ERROR:
			errStr = "ERR_MSGROUTER_MESSAGE_LENGTH";
			break;
		case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
			errStr = "ERR_MSGROUTER_SEND_FAILED";
			break;
		case MSGROUTER_CONNECTION_ERROR:
			errStr = "ERR_MSGROUTER_CONNECT_FAILED";
			break;

		case ERR_BUSY:
			errStr = "TERMINAL BUSY";
			break;
			
		case ERR_BAXI_LOCKED:
			errStr = "ERR_BAXI_LOCKED";
			break;
		
		case ERR_OPEN_REJECTED:
			errStr = "ERR_OPEN_REJECTED";
			break;
		case ERR_OBSOLETE_TERMINAL_VERSION:
			errStr = "ERR_OBSOLETE_TERMINAL_VERSION";
			break;
		case ERR_HOST_CONTACT:
			errStr = "ERR_HOST_CONTACT";
			break;
		case ERR_NO_RESPONSE_FROM_TERMINAL:
			errStr = "ERR_NO_RESPONSE_FROM_TERMINAL";
			break;
		case ERR_LOG_DIR_CREATE:
			errStr = "ERR_LOG_DIR_CREATE";
			break;
		case ERR_OPEN_TERMINAL_IO_FAIL:
			errStr = "ERR_OPEN_TERMINAL_IO_FAIL";
			break;
		case ERR_UNEXPECTED_TERMINAL_FRAME:
			errStr = "ERR_UNEXPECTED_TERMINAL_FRAME";
			break;
		case ERR_CLOSE_REJECTED:
			errStr = "ERR_CLOSE_REJECTED";
			break;
		case ERR_NO_RESPONSE_FROM_CONTROLLER:
			errStr = "ERR_NO_RESPONSE_FROM_CONTROLLER";
			break;
		case ERR_UNKNOWN_TERMINAL_FRAME:
			errStr = "ERR_UNKNOWN_TERMINAL_FRAME";
			break;
		case SOCKET_GENERAL_ERROR:
			errStr = "SOCKET_GENERAL_ERROR";
			break;
		case SOCKET_TIMEOUT:
			errStr = "SOCKET_TIMEOUT";
			break;
		case SOCKET_SOCKET_ERROR:
			errStr = "SOCKET_SOCKET_ERROR";
			break;
		case SOCKET_MESSAGE_LENGTH_ERROR:
			errStr = "SOCKET_MESSAGE_LENGTH_ERROR";
			break;
		case SOCKET_SENDING_OF_MESSAGE_FAILED:
			errStr = "SOCKET_SENDING_OF_MESSAGE_FAILED";
			break;
		case SOCKET_CONNECTION_ERROR:
			errStr = "SOCKET_CONNECTION_ERROR";
			break;

		default:
			errStr = "ERR Unknown err code:" + Integer.toString(errCode);
			break;

		}

		return errStr;
	}

	/**
	 * Always throws IllegalStateException after logging, so the caller never continues past fatal.
	 */
	public void fatal(String errStr) {
		// find the caller
		String caller = new Throwable().getStackTrace()[1].getClassName();
		// Stack frame 1 is the method that called fatal. A call from SocketIO.getIPAddress gives
		// "eu.quamera.baxi.io.SocketIO : ERROR: Could not parse IP address:...".
		String text = caller + " : ERROR: " + errStr;
		writeToLog(text);
		
		// The exception message is the same text that was logged, so code that catches it sees
		// both the caller and the reason.
		throw new IllegalStateException(text);
	}

	private void writeToLog(String text)
	{
		BaxiDebug.Print(text);
		// Every level above LOG_NEVER writes the line. The level is not compared with a
		// per-message level as FileAccess.writeToLog does.
		if (_tracelevel.getValue() > enTraceLevel.LOG_NEVER.getValue()) {
			// If the directory cannot be created, the line reaches only the debug output.
			if (FileAccess.createLogDir(_logpath)) {
				// Uses File.separator, not the delimiter chosen in FileAccess.
				String fileName = _logpath + File.separator+ FileAccess.getBaxiLogFileName(_logprefix + _logname);
				
				// The file is opened in append mode and closed after each line, so repeated fatal
				// calls on the same day add to one file.
				try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName, true))) {
					out.write(FileAccess.getLogFileLine(text));
				} catch (IOException ex) {
					// A write failure is printed with its stack trace and then swallowed, so fatal
					// still goes on to throw IllegalStateException.
					BaxiDebug.Print("Cannot write to Fatal log: " + NetsError.class.getName()+ System.getProperty("line.separator") +Arrays.toString(ex.getStackTrace()));

				}
			}

		}
	}
}
