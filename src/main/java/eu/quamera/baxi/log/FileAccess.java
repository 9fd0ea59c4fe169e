/*
 * Appends timestamped lines to a daily log file named prefix_year_month_day.log in a configured
 * directory, keeping only messages at or below the configured trace level. initialize must succeed
 * before writeToLog writes anything, and reset stops writing until initialize runs again. When
 * auto-delete is set, .log files older than the configured number of days are purged on the first
 * write and again on the first write of each new day. One lock serializes file writes and purges.
 */
package eu.quamera.baxi.log;

import eu.quamera.baxi.util.Conversions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileAccess {

/**
	 * For managing writing to log files.
	 *
	 */
	private boolean _bInitialized;
	private enTraceLevel _traceLevel;
	private String _directoryDelimiter;
	private String _logFilePath;
	private String _logFilePrefix;
	/**
	 * Guards file appends and the purge bookkeeping so concurrent writers do not interleave lines
	 * or purge twice.
	 */
	private final Object _lockThis = new Object();
	private int _logAutoDeleteDays;
	
	/**
	 * Holds the time of the last purge and stays null until the first logged write.
	 */
	private Calendar now = null;

	public FileAccess() {
		_logAutoDeleteDays = -1;
		_bInitialized = false;
		_traceLevel = enTraceLevel.LOG_NEVER;
		_logFilePath = "";
		_logFilePrefix = "";

		if (Conversions.isRunningLinux() || Conversions.isRunningAndroid()) {
			_directoryDelimiter = "/";
		} else {
			_directoryDelimiter = "\\";
		}
	}

	public static String getLogFileLine(String data) {

		Date date = new Date();
		Timestamp timestamp = new Timestamp(date.getTime());

		// make sure time is formatted to three decimals (milliseconds)
		String stringTime = timestamp.toString();
		// Pads the fractional part to three digits. For example, "…:ss.5" has length 21 and gets
		// "00" to become ".500".
		if (stringTime.length() == 19)
		{
			stringTime += ".000";
		} else if (stringTime.length() == 20)
		{
			stringTime += "000";
		} else if (stringTime.length() == 21)
		{
			stringTime += "00";
		} else if (stringTime.length() == 22)
		{
			stringTime += "0";
		}

		String logFileLine = stringTime + "  :  " + data + "\n";

		return logFileLine;
	}

	private static String prepareBaxiLogFileName() {
		String logFileName;

		Calendar now = Calendar.getInstance();
		int currentDayNumber = now.get(Calendar.DAY_OF_MONTH);
		int monthDigit = now.get(Calendar.MONTH);

		// handle one digit month/day
		String twoDigitMonth = (String.format("%02d", ++monthDigit));
		String twoDigitDay = (String.format("%02d", currentDayNumber));

		logFileName = "_" + Integer.toString(now.get(Calendar.YEAR)) + "_" + twoDigitMonth + "_" + twoDigitDay + ".log";

		return logFileName;
	}

	public static String getBaxiLogFileName(String name) {
		return (name + prepareBaxiLogFileName());
	}

	public String getBaxiLogFileName() {
		return (getBaxiLogFileName(_logFilePrefix));
	}

	public static boolean createLogDir(String logFilePath) {
		boolean bSuccess = true;

		File dir = new File(logFilePath);
		if (!dir.exists()) {

			bSuccess = dir.mkdirs();
		}

		return bSuccess;
	}

	public boolean initialize(int traceLevel, String logFilePath, String logFilePrefix, int logAutoDeleteDays) {
		// The result does not depend on the receiver; any code outside 0 to 4 becomes LOG_NEVER.
		_traceLevel = _traceLevel.setFromIntValue(traceLevel);
		_logFilePath = logFilePath;
		_logFilePrefix = logFilePrefix;
		_logAutoDeleteDays = logAutoDeleteDays;

		// Level 0 counts as initialized without touching the file system. Any other level succeeds
		// only if the directory exists or mkdirs creates it.
		if (traceLevel == enTraceLevel.LOG_NEVER.getValue()) {
			_bInitialized = true;
		} else if (createLogDir(_logFilePath)) {
			_bInitialized = true;
		}
		return _bInitialized;
	}

	public void reset() {
		_bInitialized = false;
	}

	private void deleteObsoleteLogs(String logDir, int daysBack) {
		File directory = new File(logDir);
		// delete .log files in dir last modified more than daysBack days ago
		if (directory.exists()) {
			File[] listFiles = directory.listFiles();
			Calendar cal = Calendar.getInstance();
			// The cutoff is now minus daysBack days. With 7, only .log files last modified before
			// that moment are deleted. Subdirectories are not visited.
			cal.add(Calendar.DATE, -(daysBack));
			long purgeTime = cal.getTimeInMillis();

			for (File listFile : listFiles) {
				if (listFile.lastModified() < purgeTime) {
					if (listFile.getName().endsWith(".log")) {
						BaxiDebug.Print("Deleting old log-file: " +listFile);
						if (!listFile.delete()) {
							BaxiDebug.Print("Unable to delete log-file: " +listFile);
						}
					}
				}
			}
		} else {
			BaxiDebug.Print("Log-Files were not deleted, directory " +logDir+" doesn't exist!");
		}

	}
        /**
         * Recursively deletes the contents and then the directory itself. Failures on individual
         * files are ignored, and only the final delete decides the result.
         */
        public static boolean deleteDirectory(File directory) {
            if(directory.exists()){
                File[] files = directory.listFiles();
                if(null!=files){
                    for(int i=0; i<files.length; i++) {
                        if(files[i].isDirectory()) {
                            deleteDirectory(files[i]);
                        }
                        else {
                            files[i].delete();
                        }
                    }
                }
            }
            return(directory.delete());
           
        }        
	public void writeToLog(enTraceLevel tracelevel, String text) {

		// On Android every message also goes to the console, whether or not the log is
		// initialized.
		if(Conversions.isRunningAndroid())
		{
		    BaxiDebug.Print(text); 
		}
		if (_bInitialized) {
			synchronized (_lockThis) {
				String logDir = _logFilePath + _directoryDelimiter;
				if (_traceLevel.getValue() > enTraceLevel.LOG_NEVER.getValue()) {
					// Lower values are more important. With LOG_TRACE (2) configured, LOG_ERR and
					// LOG_TRACE lines are written, and LOG_DEBUG and LOG_ALWAYS lines are dropped.
					if (tracelevel.getValue() <= _traceLevel.getValue()) {
						String fileName = logDir + getBaxiLogFileName();

						try {
							// The file is opened in append mode for each line and closed again, so
							// a new day's name starts a new file with no extra handling.
							try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName, true))) {
								out.write(getLogFileLine(text));
							}
						} catch (IOException ex) {
							Logger.getLogger(FileAccess.class.getName()).log(Level.SEVERE, null, ex);
						}

						// A value of 0 or less disables purging. Otherwise the day of year is
						// compared with the last purge, so purging runs at most once per calendar
						// day.
						if (_logAutoDeleteDays > 0) {
							if (now == null) {
								deleteObsoleteLogs(logDir, _logAutoDeleteDays);
								now = Calendar.getInstance();
							} else {
								Calendar current = Calendar.getInstance();
								if (current.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
									now = Calendar.getInstance();
									deleteObsoleteLogs(logDir, _logAutoDeleteDays);
								}
							}
						}
					}
				}
			}
		}
	}

}
