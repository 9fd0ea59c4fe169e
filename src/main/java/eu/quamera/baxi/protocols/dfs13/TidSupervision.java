/*
 * Keeps one supervision file, named by TamperingProtect, that holds either a terminal ID and
 * serial number on two CRLF-separated lines or, once locked, only the BAXI_LOCKED_STRING marker.
 * createTIDSupervisionFile and lockTIDSupervisionFile both truncate and rewrite the whole file, so
 * locking discards the stored ID and serial. After a lock, parseTIDFile yields the marker followed
 * by ";null". The reading methods read the file back line by line. IOExceptions in the reading and
 * writing methods are logged and swallowed, so callers see problems only as default return values.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.BaxiDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TidSupervision {

    /**
     * Checks only that the file exists, so a locked file also counts as created.
     */
    public static boolean isTIDSupervisionFileCreated() {
        boolean bCreated = true;
        
        // Check if file exists
        File file = new File(TamperingProtect.TERMINAL_SUPERVISION_FILE_NAME);   
        if (file.exists()) {
            bCreated = true; // The file requested exists
        } else {
            bCreated = false;
        }
        return bCreated;
    }
    
    /**
     * Writes the ID, CRLF, then the serial with no trailing newline; for example ("1234", "SN99")
     * produces 1234\r\nSN99, which parseTIDFile returns as 1234;SN99.
     */
    public static void createTIDSupervisionFile(String terminalID, String terminalSerialNumber) {
        FileWriter writer = null;
        try {
            // If file already existed, it gets overridden
            writer = new FileWriter(TamperingProtect.TERMINAL_SUPERVISION_FILE_NAME, false);
            writer.write(terminalID + "\r\n");
            writer.write(terminalSerialNumber);
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // This close handles a write that throws before the explicit close; closing an already
            // closed FileWriter again has no effect.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }    
    }
    
    // Locked means the terminalid file exists and has content "LOCKED" 
    // Return true if locked
    public static boolean isTIDSupervisionFileLocked() {
        // Stays false when the file is missing, when it cannot be read, or when its first line
        // differs from the marker, so a file holding a terminal ID reads as not locked.
        boolean retVal = false;
        
        // If file does not exist return the value false (not locked)
        if (TidSupervision.isTIDSupervisionFileCreated() == false) {
            
        } else {
            try {
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader (TamperingProtect.TERMINAL_SUPERVISION_FILE_NAME);
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
                }
                // If the open above failed, fileReader is null and this constructor throws
                // NullPointerException; the outer RuntimeException catch reports it through
                // BaxiDebug and the result stays false.
                BufferedReader bufferIn  = new BufferedReader( fileReader );
                try {
                    // Read the first line of the file
                    String stringFromFile = bufferIn.readLine();
                    // Compares the first line exactly. readLine strips the terminator, so the
                    // marker written without a newline still matches. An empty file gives null,
                    // which equals rejects.
                    if (TamperingProtect.BAXI_LOCKED_STRING.equals(stringFromFile)) {
                        retVal = true;
                    }
                    fileReader.close(); 
                } catch (IOException ex) {
                    Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException ex) {
                            Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }                   
                } 
            } catch (RuntimeException e) {
                BaxiDebug.Print("IsTIDSupervisionFileLocked, read of file failed:" + e.toString());
            }
        }
        return retVal;
    }
    
    public static void lockTIDSupervisionFile() {
        FileWriter writer = null;
        try {
            // If file already existed, it gets overridden
            writer = new FileWriter(TamperingProtect.TERMINAL_SUPERVISION_FILE_NAME, false);
            // Replaces the whole content with the marker alone, with no newline, discarding the
            // terminal ID and serial.
            writer.write(TamperingProtect.BAXI_LOCKED_STRING);
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }           
    }
    
    /*
     * Read Terminal ID and serial number from file and return "TID;serial number"
     */
    public static String parseTIDFile() {
        // Starts empty so that a file that cannot be opened yields ";" rather than failing.
        String terminalID = "";
        String terminalSerialNumber = "";
                
        try {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(TamperingProtect.TERMINAL_SUPERVISION_FILE_NAME);
            } catch (FileNotFoundException ex) {
                Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
            }
            BufferedReader bufferIn  = new BufferedReader( fileReader );
            try {
                // Reads lines in the order createTIDSupervisionFile writes them; a missing second
                // line makes readLine return null, which the concatenation below renders as the
                // text null.
                terminalID = bufferIn.readLine();
                terminalSerialNumber = bufferIn.readLine();
                fileReader.close(); 
            } catch (IOException ex) {
                Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException ex) {
                        Logger.getLogger(TidSupervision.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }                   
            }             
        } catch (RuntimeException e) {
            BaxiDebug.Print("ParseTIDFile, read of file failed:" + e.toString());
        }
        return terminalID + ";" + terminalSerialNumber;
    }
}
