/*
 * Holds the app's settings in a Properties object, backed by a map of built-in defaults, and
 * shares them through one lazily created instance. readProperties loads the first of three files
 * in the app's external files directory that can be read, copying a file from the app's assets
 * when it is missing on disk. Lookups return the loaded or set value and otherwise fall back to
 * the default. writeProperties puts current values back into the first file that can be updated.
 * It edits the first uncommented key=value line for each key in place, so other lines and comments
 * keep their text.
 */
package eu.quamera.baxi.properties;

import android.content.Context;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.util.Conversions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Scanner;

public class BaxiPropertyHandler {

    /**
     * Field initializers have already created defaultValues before this body runs, so the puts
     * work. Every default is a string, including numbers, because getPropertyAsInt parses them on
     * demand.
     */
    private BaxiPropertyHandler() {
        /* Default values are set */
        defaultValues.put(logFilePrefix, "baxilog");
        defaultValues.put(hostIpAddress, "203.0.113.10");
        defaultValues.put(vendorInfoExtended, "Acme;Retail;02.13.01;57807343803;");
        defaultValues.put(baudRate, "9600");
        defaultValues.put(hostPort, "9670");

        defaultValues.put(traceLevel, "4");
        defaultValues.put(comPort, "1");
        defaultValues.put(deviceString, "SAGEM MONETEL USB Telium");

        defaultValues.put(indicateEotTransaction, "1");

        defaultValues.put(cutterSupport, "0");
        defaultValues.put(printerWidth, "24");
        defaultValues.put(displayWidth, "20");

        defaultValues.put(powerCycleCheck, "0");
        defaultValues.put(tidSupervision, "0");

        defaultValues.put(autoGetCustomerInfo, "0");
        defaultValues.put(terminalReady, "0");
        defaultValues.put(useDisplayTextID, "1");
        defaultValues.put(useExtendedLocalMode, "1");

        defaultValues.put(serialDriver, "ingenico");

        defaultValues.put(useSplitDisplayText, "0");
        defaultValues.put(cardInfoAll, "0");
        defaultValues.put(socketListenerPort, "6001");
        defaultValues.put(logAutoDeleteDays, "7");

        defaultValues.put(mPosReceipt, "0");
        defaultValues.put(alwaysUseTotalAmountInExtendedLM, "0");

        defaultValues.put(terminalVendor, "ingenico");
    }

    //Lazy unsynchronized Singleton.
    private static class PropertyHolder {
        /**
         * The JVM initializes PropertyHolder, and so builds the instance, on the first getInstance
         * call rather than when BaxiPropertyHandler is loaded.
         */
        private final static BaxiPropertyHandler INSTANCE = new BaxiPropertyHandler();
    }

    public static BaxiPropertyHandler getInstance() {
        return PropertyHolder.INSTANCE;
    }

    /* Constants */
    public static final String logFilePrefix = "LogFilePrefix";
    public static final String hostIpAddress = "HostIpAddress";
    public static final String vendorInfoExtended = "VendorInfoExtended";

    public static final String serialDriver = "SerialDriver";

    public static final String deviceString = "DeviceString";

    public static final String terminalVendor = "TerminalVendor";
    public static final String baudRate = "BaudRate";
    public static final String hostPort = "HostPort";


    public static final String traceLevel = "TraceLevel";
    public static final String comPort = "ComPort";
    public static final String indicateEotTransaction = "IndicateEotTransaction";
    public static final String cutterSupport = "CutterSupport";
    public static final String printerWidth = "PrinterWidth";
    public static final String displayWidth = "DisplayWidth";
    public static final String powerCycleCheck = "PowerCycleCheck";
    public static final String tidSupervision = "TidSupervision";
    public static final String autoGetCustomerInfo = "AutoGetCustomerInfo";
    public static final String terminalReady = "TerminalReady";
    public static final String useDisplayTextID = "UseDisplayTextID";
    public static final String useExtendedLocalMode = "UseExtendedLocalMode";

    public static final String useSplitDisplayText = "UseSplitDisplayText";
    public static final String cardInfoAll = "CardInfoAll";
    public static final String socketListenerPort = "SocketListenerPort";
    public static final String logAutoDeleteDays = "LogAutoDeleteDays";
    public static final String mPosReceipt = "MPosReceipt";
    public static final String alwaysUseTotalAmountInExtendedLM = "AlwaysUseTotalAmountInExtendedLM";

    public static final String FIELD_NOT_SET = "-1";

    /* Allowed file names */
    private final String iniFile = "baxi.ini";
    private final String propertiesFile = "baxi.properties";
    private final String xmlFile = "baxi.xml";

    /**
     * Holds only keys that came from a file or from setProperty. Defaults stay in defaultValues,
     * which is why saveFile writes back only these keys.
     */
    private Properties baxiProperties = new Properties();
    private final Map<String, String> defaultValues = new HashMap<>();


    /**
     * Returns true only if the file exists or was copied from assets and its whole text was
     * parsed. Values read are added over any already in baxiProperties.
     */
    private boolean loadFile(final Context appCtx, final String path, final String fname) {
        Scanner scan = null;
        boolean res = true;
        if (!copyfileFromAsset(appCtx, path, fname)) {
            BaxiDebug.Print("Could not find the file " + fname + ".");
            return false;
        }
        try {
            scan = new Scanner(new File(path + fname));
            // The \A delimiter makes next() return the whole file as one token. An empty file has
            // no token, so next() throws NoSuchElementException, which is caught below.
            String content = scan.useDelimiter("\\A").next();
            // Backslashes are doubled so Properties.load keeps them as written instead of treating
            // them as escapes. For example, a line Path=C:\logs loads as C:\logs, whereas
            // unmodified it would become C:logs.
            baxiProperties.load(new StringReader(content.replace("\\", "\\\\")));
            BaxiDebug.Print(fname + " file is loaded");
        } catch (FileNotFoundException e) {
            res = false;
            BaxiDebug.Print("Could not load " + fname + ": " + e.getMessage());
        } catch (IOException e) {
            res = false;
            BaxiDebug.Print("Could not load " + fname + ": " + e.getMessage());
        } catch (NoSuchElementException e) {
            res = false;
            BaxiDebug.Print("Could not load " + fname + ": " + e.getMessage());
        } finally {
            try {
                if (scan != null) {
                    scan.close();
                }
            } catch (Exception e) {
                BaxiDebug.Print("Could close the file " + fname + ": " + e.getMessage());
            }
        }
        return res;
    }


    /**Searches for the property with the name propertyName in s, and replaces its value there with
     * the value currently held for it in BaxiProperties
     * @param propertyName
     * @param s--Content from propertyFile
     * @return True if the property could be substituted in s
     */
    private boolean prepareSaveProperty(String propertyName, StringBuilder s) {
        // Lines end at LF or CRLF. If the name is absent, propStart is -1 and the method returns
        // false below.
        int propStart = s.indexOf(propertyName + "=");
        // When propStart is -1 the search starts at 0, so end may come from an unrelated line. The
        // propStart check below discards that case.
        int end = s.indexOf("\n", propStart);

        if (end < 0) {
            //In case it's end of file.
            end = s.length();
        } else if (end > 0 && s.charAt(end - 1) == '\r') {
            end--;
        }
        if (propStart >= 0 && end >= 0) {
            // A '#' between the line start and the name counts as commented out; one in the value
            // does not. Example: in "#BaudRate=9600\r\nBaudRate=19200" the first match at index 1
            // sees '#' at index 0 and is skipped.
            while (s.substring(s.lastIndexOf("\n", propStart) + 1, propStart).indexOf("#") >= 0) {
                //Commented out, go to the next occurrence.
                propStart = s.indexOf(propertyName + "=", end);
                if (propStart < 0) {
                    return false;
                }
                end = s.indexOf("\n", propStart);
                if (end < 0) {
                    end = s.length();
                } else if (s.charAt(end - 1) == '\r') {
                    end--;
                }
            }
            int valueStart = propStart + (propertyName + "=").length();
            // Replaces everything up to the line end, so the new value may be longer or shorter
            // than the old one. For example, BaudRate=9600 set to 19200 becomes BaudRate=19200.
            s.replace(valueStart, end, getPropertyFilterOnSave(propertyName, getPropertyAsString(propertyName)));
            return true;
        }
        return false;
    }

    /**
     * The name is matched ignoring case. A value with no double quote gets one added on each side,
     * so A;B; is saved as "A;B;". A value already containing a quote is saved as is.
     */
    private String getPropertyFilterOnSave(String propertyName, String value) {
        if (propertyName.equalsIgnoreCase(vendorInfoExtended) && !value.contains("\"")) {
            return "\"" + value + "\"";
        }
        return value;
    }

    /**
     * Reads the whole file, patches it in memory for every key in baxiProperties, then writes the
     * result back over the file. A key with no line in the file is not added, because
     * prepareSaveProperty's false result is ignored. Returns false when the file cannot be found
     * or copied, or when any step throws.
     */
    private boolean saveFile(final Context appCtx, final String path, final String fname) {
        Scanner scan = null;
        BufferedWriter writer = null;

        boolean res = true;
        if (!copyfileFromAsset(appCtx, path, fname)) {
            BaxiDebug.Print("Could not find the file " + fname + ". The changes will not be updated in that file.");
            return false;
        }
        try {
            File f;
            scan = new Scanner((f = new File(path + fname)));
            String content = scan.useDelimiter("\\A").next();
            StringBuilder s = new StringBuilder(content);
            for (Object property : baxiProperties.keySet()) {
                //property is Object since its used to to load property-file, but propertyname is always String.
                prepareSaveProperty(property.toString(), s);
            }
            // FileWriter truncates the file. It is opened only after the content was read, so the
            // text being patched is already in memory.
            writer = new BufferedWriter(new FileWriter(f));
            writer.write(s.toString());
            BaxiDebug.Print(fname + " file is updated");
        } catch (FileNotFoundException e) {
            res = false;
            BaxiDebug.Print("Could not find the file " + fname + ": " + e.getMessage());
        } catch (IOException e) {
            res = false;
            BaxiDebug.Print("Could not update " + fname + ": " + e.getMessage());
        } catch (Exception e) {
            res = false;
            BaxiDebug.Print("Could not update " + fname + ": " + e.getMessage());
        } finally {
            // Closing the writer flushes the buffered text to the file.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (scan != null) {
                    scan.close();
                }
            } catch (Exception e) {
                BaxiDebug.Print("Could close the file " + fname + ": " + e.getMessage());
            }
        }
        return res;
    }


    /**
     * Tries the files in a fixed order and stops at the first that loads. A later file is used
     * only when the earlier ones are missing from both disk and assets, or fail to parse. With no
     * context or no external files directory, nothing is read and lookups use defaults. This
     * method, writeProperties and copyfileFromAsset are synchronized on the instance; the getters
     * and setters are not.
     */
    public synchronized void readProperties(final Context appCtx) {
        if (appCtx != null && appCtx.getExternalFilesDir(null) != null) {
            String path = appCtx.getExternalFilesDir(null).getAbsolutePath() + File.separator;
            if (loadFile(appCtx, path, iniFile)) {
                //iniFile file is loaded
            } else if (loadFile(appCtx, path, propertiesFile)) {
                //propertiesFile file is loaded
            } else if (loadFile(appCtx, path, xmlFile)) {
                //xmlFile file is loaded
            } else {
                BaxiDebug.Print("Default values are loaded to properties, not from file");
            }
        } else {
            BaxiDebug.Print("Default values are loaded to properties, not from file");
        }
    }

    /**
     * Uses the same file order as readProperties. The first file present on disk or in assets is
     * therefore tried first in both directions.
     */
    public synchronized void writeProperties(final Context appCtx) {
        if (appCtx != null && appCtx.getExternalFilesDir(null) != null) {
            String path = appCtx.getExternalFilesDir(null).getAbsolutePath() + File.separator;
            if (saveFile(appCtx, path, iniFile)) {
                //iniFile file is saved
            } else if (saveFile(appCtx, path, propertiesFile)) {
                //propertiesFile file is saved
            } else if (saveFile(appCtx, path, xmlFile)) {
                //xmlFile file is saved
            } else {
                BaxiDebug.Print("No file could be found to save the Settings to");
            }
        } else {
            BaxiDebug.Print("Default values are loaded to properties, not from file");
        }
    }

    /**
     * Returns true at once when the file already exists on disk, so an asset never replaces a copy
     * that is already there. Otherwise it copies the asset with the same name and returns true. It
     * returns false if the asset cannot be opened or copied.
     */
    synchronized protected boolean copyfileFromAsset(final Context appCtx, final String path, final String filename) {
        if (new File(path + filename).exists()) {
            BaxiDebug.Print("No need to copy file " + filename + " from Assets.");
            return true;
        }
        InputStream in = null;
        BufferedWriter out = null;

        try {
            int offset;
            byte[] buffer = new byte[1024];
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdirs also creates any missing parent directories of the target path.
                dir.mkdirs();
            }
            in = appCtx.getAssets().open(filename);
            // Append mode does not change the result here, because the file did not exist at the
            // check above.
            final FileWriter fStream = new FileWriter(path + filename, true);
            out = new BufferedWriter(fStream);

            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // bytes is written as offset chars after conversion.
            while ((offset = in.read(buffer)) > 0) {
                out.write(Conversions.byteArr2CharArr(buffer, offset), 0, offset);
            }

            BaxiDebug.Print("File " + path + filename + " copied successfully from Assets.");
            return true;
        } catch (IOException ex) {
            BaxiDebug.Print("Could not copy file " + filename + " from Assets.");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                BaxiDebug.Print("Could close the file " + filename + ": " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Returns the loaded or set value, else the default, else null for a name that has no default.
     */
    public String getPropertyAsString(String propertyName) {
        return baxiProperties.getProperty(propertyName, defaultValues.get(propertyName));
    }

    /**
     * A non-numeric stored value falls back to the parsed default; for example, a stored
     * BaudRate=fast yields 9600. For a name with neither a stored value nor a default, parseInt
     * gets null both times, and the second NumberFormatException reaches the caller.
     */
    public int getPropertyAsInt(String propertyName) {
        try {
            return Integer.parseInt(baxiProperties.getProperty(propertyName, defaultValues.get(propertyName)));

        } catch (NumberFormatException ex) {
            BaxiDebug.Print("Property: " + propertyName + " Could not be red from the ini-file since it's not a number (Setting default value)");
        }
        return Integer.parseInt(defaultValues.get(propertyName));
    }

    /**
     * Changes memory only. writeProperties must run to persist it, and only keys that already have
     * a line in the file get written.
     */
    public void setProperty(String propertyName, String value) {
        baxiProperties.setProperty(propertyName, value);
    }

    /**
     * Stores the number as its decimal string, so getPropertyAsInt reads it back unchanged.
     */
    public void setProperty(String propertyName, int value) {
        baxiProperties.setProperty(propertyName, String.valueOf(value));
    }
}
