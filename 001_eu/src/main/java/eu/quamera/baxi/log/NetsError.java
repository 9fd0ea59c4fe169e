/*
 * Holds the numeric error codes, their display names and a process-wide singleton that appends
 * fatal errors to a separate "Fatal" log file. getErrorString maps a code to text and falls back
 * to a message that carries the raw number. fatal tags the text with the calling class and hands
 * it to writeToLog. writeToLog echoes it to BaxiDebug and, unless the level is LOG_NEVER, appends
 * it to the prefix+"Fatal" dated file in _logpath using FileAccess's helpers. initializePart1 sets
 * the directory and initializePart2 sets the level and prefix; until they run, the field defaults
 * apply.
 */
package eu.quamera.baxi.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class NetsError 
{
	
	/**
	 * Marks that no error is set yet. getErrorString has no case for it, for ERR_UNKNOWN or for
	 * the MSGROUTER codes, so those come back as the default text.
	 */
	public final static int ERR_NOT_SET                      = -1;	
	public final static int ERR_SEND_LOW_LEVEL_FAIL          = 2011;	
	public final static int ERR_BUSY                         = 6003;	
	public final static int ERR_BAXI_LOCKED                  = 6006;
	
	public final static int MSGROUTER_GENERAL_ERROR          = 2101;
	public final static int MSGROUTER_TIMEOUT                = 2102;
	public final static int MSGROUTER_SOCKET_ERROR           = 2103;
	public final static int MSGROUTER_MESSAGE_LENGTH_ERROR   = 2104;
	public final static int MSGROUTER_SENDING_OF_MESSAGE_FAILED= 2105;
	public final static int MSGROUTER_CONNECTION_ERROR        = 2106;

	
	public final static int ERR_UNKNOWN                      = 7001;	
	public final static int ERR_OPEN_REJECTED                = 7005;
	public final static int ERR_OBSOLETE_TERMINAL_VERSION    = 7007;
	public final static int ERR_HOST_CONTACT                 = 7008;
	public final static int ERR_NO_RESPONSE_FROM_TERMINAL    = 7009;
	public final static int ERR_LOG_DIR_CREATE               = 7010;
	public final static int ERR_OPEN_TERMINAL_IO_FAIL        = 7011;	
	public final static int ERR_UNEXPECTED_TERMINAL_FRAME    = 7012;	
	public final static int ERR_CLOSE_REJECTED               = 7013;
	public final static int ERR_NO_RESPONSE_FROM_CONTROLLER  = 7014;
	public final static int ERR_UNKNOWN_TERMINAL_FRAME       = 7015;
	public final static int ERR_TERMINAL_REBOOT_DETECTED     = 7016;
	
	
	public final static int USB_GENERAL_ERROR                = 8001;
	public final static int USB_DEVICE_NOT_FOUND             = 8002;
	public final static int USB_SCAN_FAILED  		         = 8003;
	public final static int USB_READ_FAILED  	             = 8004;
	public final static int USB_WRITE_FAILED  	             = 8005;
	public final static int USB_CONNECTION_FAILED            = 8006;
	

    public final static int SOCKET_GENERAL_ERROR             = 2111;
	public final static int SOCKET_TIMEOUT                   = 2112;
	public final static int SOCKET_SOCKET_ERROR              = 2113;
	public final static int SOCKET_MESSAGE_LENGTH_ERROR      = 2114;
	public final static int SOCKET_SENDING_OF_MESSAGE_FAILED = 2115;
	public final static int SOCKET_CONNECTION_ERROR          = 2116;


	/**
	 * The default is LOG_ALWAYS, so fatal errors are written even before initializePart2 is
	 * called.
	 */
	private enTraceLevel _tracelevel = enTraceLevel.LOG_ALWAYS;
	/**
	 * A relative path until initializePart1 supplies one.
	 */
	private String _logpath = "logfiles";
	private String _logprefix = "baxilog";
	private String _logname = "Fatal";
	
	public void initializePart1(String logpath)
	{
        _logpath = logpath;
	}

	public void initializePart2(int tracelevel,String logprefix)
	{
        _tracelevel = enTraceLevel.setFromIntValue(tracelevel);
		_logprefix = logprefix;
	}

	/**
	 * The holder class delays creating the instance until getInstance first runs, and class
	 * initialisation creates it once across threads.
	 */
	private static class NetsErrorHolder 
	{
		public  static final NetsError INSTANCE = new NetsError();
	}
	private NetsError()
	{
		// Singleton, use getInstance()
	}
	
	public static NetsError getInstance() 
	{
		return NetsErrorHolder.INSTANCE;
	}
	
	 public static String getErrorString(int errCode) 
	 { 
		 
		 String errStr;
	                            
		 // Most codes return the constant's own name, but ERR_BUSY reads TERMINAL_BUSY and
		 // SOCKET_CONNECTION_ERROR reads SOCKET_CONNECT_FAILED. An unlisted code such as 1234
		 // gives "ERR Unknown err code:1234".
		 switch (errCode) 
		 {
		 	case ERR_SEND_LOW_LEVEL_FAIL        :errStr = "ERR_SEND_LOW_LEVEL_FAIL"; break;
		 	case ERR_BUSY                       :errStr = "TERMINAL_BUSY"; break;
		 	case ERR_BAXI_LOCKED                :errStr = "ERR_BAXI_LOCKED"; break;
			
		 	case ERR_OPEN_REJECTED              :errStr = "ERR_OPEN_REJECTED"; break;
		 	case ERR_OBSOLETE_TERMINAL_VERSION  :errStr = "ERR_OBSOLETE_TERMINAL_VERSION"; break;
		 	case ERR_HOST_CONTACT               :errStr = "ERR_HOST_CONTACT"; break;
		 	case ERR_NO_RESPONSE_FROM_TERMINAL  :errStr = "ERR_NO_RESPONSE_FROM_TERMINAL"; break;
		 	case ERR_LOG_DIR_CREATE             :errStr = "ERR_LOG_DIR_CREATE"; break;
		 	case ERR_OPEN_TERMINAL_IO_FAIL      :errStr = "ERR_OPEN_TERMINAL_IO_FAIL"; break;
		 	case ERR_UNEXPECTED_TERMINAL_FRAME  :errStr = "ERR_UNEXPECTED_TERMINAL_FRAME"; break;
		 	case ERR_CLOSE_REJECTED             :errStr = "ERR_CLOSE_REJECTED"; break;
		 	case ERR_NO_RESPONSE_FROM_CONTROLLER:errStr = "ERR_NO_RESPONSE_FROM_CONTROLLER"; break;
		 	case ERR_UNKNOWN_TERMINAL_FRAME     :errStr = "ERR_UNKNOWN_TERMINAL_FRAME"; break;
		 	case ERR_TERMINAL_REBOOT_DETECTED	:errStr = "ERR_TERMINAL_REBOOT_DETECTED"; break;

		 	case USB_GENERAL_ERROR              :errStr = "USB_GENERAL_ERROR"; break;
		 	case USB_DEVICE_NOT_FOUND           :errStr = "USB_DEVICE_NOT_FOUND"; break;
		 	case USB_SCAN_FAILED                :errStr = "USB_SCAN_FAILED"; break;
		 	case USB_READ_FAILED                :errStr = "USB_READ_FAILED"; break;
		 	case USB_WRITE_FAILED               :errStr = "USB_WRITE_FAILED"; break;
		 	case USB_CONNECTION_FAILED          :errStr = "USB_CONNECTION_FAILED"; break;

		 	case SOCKET_GENERAL_ERROR           :errStr = "SOCKET_GENERAL_ERROR"; break;
		 	case SOCKET_TIMEOUT                 :errStr = "SOCKET_TIMEOUT"; break;
		 	case SOCKET_SOCKET_ERROR            :errStr = "SOCKET_SOCKET_ERROR"; break;
		 	case SOCKET_MESSAGE_LENGTH_ERROR    :errStr = "SOCKET_MESSAGE_LENGTH_ERROR"; break;
		 	case SOCKET_SENDING_OF_MESSAGE_FAILED  :errStr = "SOCKET_SENDING_OF_MESSAGE_FAILED"; break;
		 	case SOCKET_CONNECTION_ERROR        :errStr = "SOCKET_CONNECT_FAILED"; break;
		    default:
		    	errStr = "ERR Unknown err code:"+Integer.toString(errCode);
		        break;
		 }
		 		 
		 return errStr; 
	 }	
	
	/**
	 * The exception's message only goes to BaxiDebug; the file line carries errStr alone.
	 */
	public void fatal(String errStr,Exception e)
	{
		 BaxiDebug.Print("Exception:"+e.getMessage());

		 fatal(errStr);
	}
	
	public void fatal(String errStr)
	{
		// Stack frame 1 is the method that called fatal(String), recorded by its class name.
		String caller = new Throwable().getStackTrace()[1].getClassName();
		String text = caller + " : ERROR: "+errStr;
		
		writeToLog(text);
	}
		
	private void writeToLog(String text)
	{
        BaxiDebug.Print(text);

        // A level at or below LOG_NEVER stops the file write but not the BaxiDebug echo.
        if (_tracelevel.getValue() <= enTraceLevel.LOG_NEVER.getValue())
            return;

        // The file is only tried when the directory exists or could be created.
        if (FileAccess.createLogDir(_logpath)!=false)
		{
			// For example, prefix "baxilog" yields _logpath/baxilogFatal_YYYY_MM_DD.log.
			String logfile = _logpath+File.separator+FileAccess.getBaxiLogFileName (_logprefix+_logname);
        	// Frame 2 skips writeToLog and fatal(String) and gives fatal's caller again, so the
        	// line holds that class name twice.
        	String caller  = new Throwable().getStackTrace()[2].getClassName();
	
			try
			{
				// Opens in append mode and closes after each message.
				try (BufferedWriter out = new BufferedWriter(new FileWriter(logfile, true)))
				{
					out.write(FileAccess.getLogFileLine(caller + " : " + text));
				}
			}
			catch(IOException ex)
			{
				// The failure is only reported to BaxiDebug, and the message is not retried.
				BaxiDebug.Print("Cannot write to Fatal log: " + 
								NetsError.class.getName() + 
								System.getProperty("line.separator") + 
						    	Arrays.toString(ex.getStackTrace()));
			}

	}
}

}
