/*
 * Keeps a terminal ID and serial number in one supervision file, whose path TamperingProtect gives
 * for the Context, and can overwrite that file with a lock marker. createTIDSupervisionFile writes
 * the two values as two lines, parseTIDFile reads them back as "TID;serial", and
 * lockTIDSupervisionFile replaces the whole content with the locked string.
 * isTIDSupervisionFileLocked then looks for that string on the first line. The file is the only
 * shared state, so once it is locked the ID and serial are no longer in it. No method here throws
 * an IOException: each failure is logged through FileAccess at LOG_ALWAYS and the method returns
 * its default.
 */
package eu.quamera.baxi.protocols.dfs13;

import android.content.Context;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TidSupervision
{

    /**
     * Checks only that the file exists, so an empty or unreadable file still counts as created.
     */
    static boolean isTIDSupervisionFileCreated(Context context){
        File file = new File(TamperingProtect.getTerminalSupervisionFileName(context));
        return file.exists();
    }

    /*
     * Create the TID Supervision file
     */
    public static void createTIDSupervisionFile(String terminalID, String terminalSerialNumber, FileAccess fileAccess, Context context) {
        FileWriter fw = null;
        try {
            // Append false truncates earlier content, including a lock marker, so afterwards
            // isTIDSupervisionFileLocked sees the terminal ID on the first line instead of the
            // marker.
            fw = new FileWriter(TamperingProtect.getTerminalSupervisionFileName(context), false);
            // The CRLF separator lets readLine in parseTIDFile split the ID from the serial. The
            // serial gets no line ending, and readLine still returns it up to the end of the file.
            fw.write(terminalID + "\r\n");
            fw.write(terminalSerialNumber);
        } catch( IOException e ) {
            fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in CreateTIDSupervisionFile with message: " + e.getMessage());
        }
        finally
        {
            if ( fw != null )
            {
                try
                {
                    fw.close();
                }
                catch( IOException e )
                {
                    fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside CreateTIDSupervisionFile with message: " + e.getMessage());
                }
            }
        }
    }

    /*
     * Check if File is Locked or not
     * return true if locked otherwise false
     */
    public static boolean isTIDSupervisionFileLocked(FileAccess fileAccess, Context context) {
        boolean retVal = false;
        FileReader fileReader = null;
        // A missing file is reported as not locked, and nothing is logged.
        if ( isTIDSupervisionFileCreated(context) )
        {
            try {
                fileReader = new FileReader(TamperingProtect.getTerminalSupervisionFileName(context));
                BufferedReader bufferIn = new BufferedReader(fileReader);
                String baxiKeyString = bufferIn.readLine();
                // Only the first line is compared. An empty file makes readLine return null, which
                // does not match the locked string, so the result stays false.
                retVal = TamperingProtect.getbaxiLockedString().equals(baxiKeyString);

            } catch( IOException e ) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in isTIDSupervisionFileLocked with message: " + e.getMessage());
            } catch( RuntimeException runEx ) {
                fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "isTIDSupervisionFileLocked failed with message: "+runEx.getMessage());
            }
            finally
            {
                if(fileReader != null)
                {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside isTIDSupervisionFileLocked with message: " + e.getMessage());
                    }
                }

            }
        }
        return retVal;
    }

    /*
     * Lock the file
     */
    public static void lockTIDSupervisionFile(FileAccess fileAccess, Context context) {
        FileWriter fw = null;
        try {
            // Overwrites the whole file, so the ID and serial from createTIDSupervisionFile are
            // lost. The marker has no line ending, but readLine still returns it as the first
            // line.
            fw = new FileWriter(TamperingProtect.getTerminalSupervisionFileName(context), false);
            fw.write(TamperingProtect.getbaxiLockedString());
        } catch( IOException e ) {
            fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in lockTIDSupervisionFile with message: " + e.getMessage());
        }
        finally
        {
            if ( fw != null )
            {
                try
                {
                    fw.close();
                }
                catch( IOException e )
                {
                    fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside lockTIDSupervisionFile with message: " + e.getMessage());
                }
            }
        }
    }

    /*
     * Read Terminal ID and serial number from file and return "TID;serial number"
     */
    public static String parseTIDFile(FileAccess fileAccess, Context context)
    {
        String terminalID = "";
        String terminalSerialNumber = "";
        FileReader fileReader = null;
        try{
            fileReader = new FileReader(TamperingProtect.getTerminalSupervisionFileName(context));
            BufferedReader bufferIn = new BufferedReader(fileReader);
            // On a locked file the first line is the marker and the second readLine returns null,
            // so the result is the marker followed by ";null".
            terminalID = bufferIn.readLine();
            terminalSerialNumber = bufferIn.readLine();

        } catch (IOException e) {
            fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in parseTIDFile with message: " + e.getMessage());
        } catch( RuntimeException runEx ) {
            fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "ParseTIDFile, read of file failed with message:"+runEx.getMessage());
        }
        finally
        {
            if(fileReader != null)
            {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "IOException occured in finally inside parseTIDFile with message: "+e.getMessage());
                }
            }

        }
        // If the file is missing, the FileReader constructor throws before either value is read,
        // so the result is just ";". An empty file gives "null;null".
        return terminalID + ";" + terminalSerialNumber;
    }
}
