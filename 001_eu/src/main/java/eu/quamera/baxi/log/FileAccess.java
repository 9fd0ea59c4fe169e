/*
 * Writes timestamped trace lines to a daily log file under the app's external files directory and
 * removes old .log files. A caller first runs initialize with a trace level and a file prefix.
 * writeToLog then echoes every message to BaxiDebug, and when initialized and the message level is
 * within the configured one, appends it to prefix_YYYY_MM_DD.log. NetsError also uses the static
 * helpers getLogFileLine, getBaxiLogFileName and createLogDir to build its own log. File writes
 * and the purge, which runs at most once a day, hold _lockThis, which also guards the shared
 * marker now.
 */
package eu.quamera.baxi.log;

import android.content.Context;
import android.os.Environment;

import eu.quamera.baxi.client.BaxiCtrl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FileAccess 
{
	private boolean _bInitialized;
    /**
     * Serialises appends and purges between threads that log at the same time.
     */
    final private Object 	_lockThis = new Object();
	private enTraceLevel _traceLevel;
	private String _logFilePrefix;
	private Context applicationContext;
	/**
	 * Age limit in days for purging; zero or less turns purging off.
	 */
	private int logDaysBackAllowed;
	final private String _directoryDelimiter = "/";
	private BaxiCtrl baxiCtrl;
	/**
	 * Time of the last purge; it is null until the first file write, so the first write always
	 * purges.
	 */
	private Calendar now = null; 

	public FileAccess(Context context, int logDaysBackAllowed, BaxiCtrl ctrl)
	{
		this.logDaysBackAllowed = logDaysBackAllowed;
		applicationContext = context;
		baxiCtrl = ctrl;
		_bInitialized = false;
		_traceLevel = enTraceLevel.LOG_NEVER;
		_logFilePrefix = "";
	}	
	
	/**
	 * Pads the fraction to three digits so the lines align. A Date-based Timestamp ends with one
	 * to three fraction digits, e.g. text ending "ss.4" is 21 characters long and gets "00", which
	 * gives ".400". Each line ends with a newline, so lines can be concatenated.
	 */
	public static String getLogFileLine(String data)
	{
		Date date = new Date();
		Timestamp timestamp = new Timestamp(date.getTime());
		String stringTime = timestamp.toString();
		
		if (stringTime.length() == 19)
			stringTime += ".000";
		else if (stringTime.length() == 20)
			stringTime += "000";
		else if (stringTime.length() == 21)
			stringTime += "00";
		else if (stringTime.length() == 22)
			stringTime += "0";
		
		String logFileLine = stringTime + "  :  " + data + "\n";	
		
		return 	logFileLine;	
	}
	private static String prepareBaxiLogFileName ()
	{
		Calendar now = Calendar.getInstance();
		
		int year = now.get(Calendar.YEAR);
		int week = now.get(Calendar.WEEK_OF_YEAR);
		int day = now.get(Calendar.DAY_OF_MONTH);
		
		// Calendar.MONTH is zero-based, hence the +1; Locale.UK keeps the digits ASCII whatever
		// the device locale.
		String month = String.format(Locale.UK, "%02d", now.get(Calendar.MONTH)+1);
		String sDay = String.format(Locale.UK, "%02d", now.get(Calendar.DAY_OF_MONTH));

		// Produces "_YYYY_MM_DD.log", so a new file starts each calendar day and the names sort by
		// date.
		String logFileName = "_" + Integer.toString(year) + "_" + month + "_" + sDay + ".log";
		
		return logFileName;
	}
	
	public static String getBaxiLogFileName (String prefix)
	{
		return prefix + prepareBaxiLogFileName ();	
	}
	
	public String getBaxiLogFileName()
	{
		return getBaxiLogFileName(_logFilePrefix);
	}
	
	/**
	 * Only builds the text and writes nothing; each setting line carries its own timestamp.
	 */
	public String getHeader()
	{
		String header = "";
		
		header +=getLogFileLine (baxiCtrl.getVersion ());
		header +=getLogFileLine ("BAXI------------------------------------------------");
		header +=getLogFileLine ("LogFilePath            = " + getLogFilePath());	
		header +=getLogFileLine ("LogFilePrefix          = " + baxiCtrl.getLogFilePrefix ());
		header +=getLogFileLine ("LogAutoDeleteDays      = " + baxiCtrl.getLogAutoDeleteDays ());
		header +=getLogFileLine ("TraceLevel             = " + baxiCtrl.getTraceLevel ());
		header +=getLogFileLine ("DeviceString           = " + baxiCtrl.getDeviceString ());
		header +=getLogFileLine ("TERMINAL--------------------------------------------");
		header +=getLogFileLine ("BaudRate               = " + baxiCtrl.getBaudRate ());
		header +=getLogFileLine ("ComPort                = " + baxiCtrl.getComPort ());
		header +=getLogFileLine ("PowerCycleCheck        = " + baxiCtrl.getPowerCycleCheck ());
		header +=getLogFileLine ("TidSupervision         = " + baxiCtrl.getTidSupervision());
		header +=getLogFileLine ("HOST------------------------------------------------");
		header +=getLogFileLine ("HostPort               = " + baxiCtrl.getHostPort());
		header +=getLogFileLine ("HostIpAddress          = " + baxiCtrl.getHostIpAddress());
		header +=getLogFileLine ("DEVICEATTRIBUTES------------------------------------");
		header +=getLogFileLine ("VendorInfoExtended     = " + baxiCtrl.getVendorInfoExtended ());
		header +=getLogFileLine ("CutterSupport          = " + baxiCtrl.getCutterSupport ());
		header +=getLogFileLine ("PrinterWidth           = " + baxiCtrl.getPrinterWidth ());
		header +=getLogFileLine ("DisplayWidth           = " + baxiCtrl.getDisplayWidth ());
		header +=getLogFileLine ("IndicateEotTrans       = " + baxiCtrl.getIndicateEotTransaction ());
		header +=getLogFileLine ("AutoGetCustomerInfo    = " + baxiCtrl.getAutoGetCustomerInfo ());
		header +=getLogFileLine ("TerminalReady          = " + baxiCtrl.getTerminalReady ());
		header +=getLogFileLine ("UseDisplayTextID       = " + baxiCtrl.getUseDisplayTextID ());
		header +=getLogFileLine ("UseExtendedLocalMode   = " + baxiCtrl.getUseExtendedLocalMode ());
		header +=getLogFileLine ("UseSplitDisplayText    = " + baxiCtrl.getUseSplitDisplayText ());
		header +=getLogFileLine ("CardInfoAll            = " + baxiCtrl.getCardInfoAllAsInt());
		header +=getLogFileLine ("AlwaysUseTotalAmountInExtendedLM = " + baxiCtrl.getAlwaysUseTotalAmountInExtendedLM ());
		header +=getLogFileLine ("MPosReceipt            = " + baxiCtrl.getMPosReceipt ());
		header +=getLogFileLine ("TCPIPSERVER-----------------------------------------");
		header +=getLogFileLine ("SocketListenerPort     = " + baxiCtrl.getSocketListenerPort ());
		return header;		
	}	
	
	/**
	 * Returns true when the directory already exists or when mkdirs created it.
	 */
	public static boolean createLogDir(String logFilePath)
	{
		boolean bSuccess;
		
		bSuccess = true;
		File dir = new File(logFilePath);
		
		if (!dir.exists())
			bSuccess = dir.mkdirs();	
				
		return bSuccess;
	}
	
	/**
	 * LOG_NEVER counts as initialized without a storage check, since nothing will be written.
	 * Other levels need mounted, writable external storage, and a failed check leaves
	 * _bInitialized as it was.
	 */
	public boolean initialize (int traceLevel, String logFilePrefix)
	{
		_traceLevel = enTraceLevel.setFromIntValue (traceLevel);
		_logFilePrefix = logFilePrefix;
		
		if (_traceLevel.getValue() == enTraceLevel.LOG_NEVER.getValue())
		{
			_bInitialized = true;
		}
		else
		{
			if (checkExternalStorageState())
			{
				_bInitialized = true;
			}			
		}
		
		return _bInitialized;
	}
	
	/**
	 * After reset, writeToLog only echoes to BaxiDebug until initialize succeeds again.
	 */
	public void reset()
	{
		_bInitialized = false;
	}
	
	
	/**
	 * Only MEDIA_MOUNTED gives true; the other states also print the reason to BaxiDebug.
	 */
	private boolean checkExternalStorageState()
	{
		boolean returnValue = false;
		
		String state = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(state)) 
		{
		    // We can read and write the media
			returnValue = true;
		} 
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{
		    // We can only read the media
			returnValue = false;
			
			BaxiDebug.Print("External storage device is readonly! Cannot write logs!");

		} 
		else 
		{
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
			returnValue = false;
			
			BaxiDebug.Print("External storage device is not mounted! Cannot write logs!");
		}
		
		return returnValue;
	}
	
	/**
	 * Deletes only .log files whose last-modified time is earlier than now minus daysBack days.
	 * With daysBack 7, a file last touched 8 days ago goes and one touched 6 days ago stays.
	 */
	private void deleteObsoleteLogs(String logDir, int daysBack)
	{
		File dir = new File (logDir);  
		
		if (dir.exists())
		{
			File[] listFiles = dir.listFiles();
		   
		   Calendar cal = Calendar.getInstance();
		   
		   // Substract the given number of days.
		   cal.add(Calendar.DATE, daysBack * -1);
		   long purgeTime = cal.getTimeInMillis();
		   
		   for(File listFile : listFiles) 
		   {
		      if (listFile.lastModified() < purgeTime) 
		      {
		         if (listFile.getName().endsWith(".log"))
		         {
		        	 if (listFile.delete()==false)
		        		 BaxiDebug.Print("Unable to delete log-file: " + listFile);
		         }
		      }
		   }			
		}
		else
		{
			BaxiDebug.Print("Log-Files were not deleted, directory " + logDir + " doesn't exist!");
		}
	}
	
	private String getLogFilePath()
	{
		// The trailing delimiter lets callers append a file name directly.
		return applicationContext.getExternalFilesDir(null).getAbsolutePath() + _directoryDelimiter 
				     + "logFiles" + _directoryDelimiter;		
	}
	
	public void writeToLog(enTraceLevel tracelevel, String text)	
	{
		// The echo runs before the initialized check, so messages reach BaxiDebug even when file
		// logging is off.
		BaxiDebug.Print(text);
		
		if (_bInitialized != true)
			return;
		
		synchronized (_lockThis) 
		{
						
			String logDir = getLogFilePath();
		
			// Example: with LOG_TRACE (2) configured, LOG_ERR (1) and LOG_TRACE messages are
			// written but LOG_DEBUG (3) is skipped.
			if (_traceLevel.getValue()> enTraceLevel.LOG_NEVER.getValue() && tracelevel.getValue() <= _traceLevel.getValue())	
			{
				String fileName = logDir + getBaxiLogFileName();
				
				// write log
				try
				{
					File f = new File (logDir);
					boolean dirExists = f.exists();
						
					if (!dirExists)
						f.mkdirs();					
				
					// Opens in append mode and closes after each line, so every message reaches
					// the file at once.
					try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName,true)))
					{
						out.write(getLogFileLine (text));
					}
				 }
				 catch(IOException ex)
				 {
					// The line is dropped; the storage check only reports the cause through
					// BaxiDebug.
					checkExternalStorageState();
				 }					
					
				// The purge runs on the first written line and again whenever the day of year
				// differs from the last purge, so at most once per day while lines keep arriving.
				if (logDaysBackAllowed > 0)
				{
					if (now == null)
					{
						// First loop - try to delete logs. Needs to be executed once in every day, but at least once.
						deleteObsoleteLogs(logDir, logDaysBackAllowed);
						now = Calendar.getInstance();
					}
					else
					{
						Calendar current = Calendar.getInstance();
						
						if (current.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
						{
							deleteObsoleteLogs(logDir, logDaysBackAllowed);
							now = Calendar.getInstance();
						}
					}				
				}
			}	
		}
	}
}
