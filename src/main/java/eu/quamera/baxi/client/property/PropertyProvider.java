package eu.quamera.baxi.client.property;

import eu.quamera.baxi.log.BaxiDebug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Scanner;

/**
 * Settings of the library: the first of baxi.ini, baxi.properties and baxi.xml in the working
 * directory that loads, read as key=value lines. Keys the file lacks take the default values.
 */
public class PropertyProvider {

	private static final String VERSION = "1.00.00";

	/* Allowed file names */
	private static final String iniFile = "baxi.ini";
	private static final String propertiesFile = "baxi.properties";
	private static final String xmlFile = "baxi.xml";

	private static PropertyProvider instance;

	private Properties baxiProperties = new Properties();
	private DefaultValueLoader defaultValues = new DefaultValueLoader();

	private PropertyProvider() {
	}

	public static synchronized PropertyProvider getInstance() {
		if (instance == null) {
			instance = new PropertyProvider();
		}
		return instance;
	}

	/**
	 * Dotted, with at least four digits: the device attributes take the first four as BBS data.
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * This build carries both transports; the SocketListener setting picks one.
	 */
	public static boolean getTcpAssembly() {
		return false;
	}

	public synchronized void init(DefaultValueLoader defaultValueLoader) {
		defaultValues = defaultValueLoader;
		baxiProperties = new Properties();
	}

	/**
	 * Reads the file whole. Returns false on a missing file, a read error or an empty file, so
	 * readProperties tries the next name.
	 */
	private boolean loadFile(final String fname) {
		Scanner scan = null;
		boolean res = true;
		try {
			scan = new Scanner(new File(fname));
			String content = scan.useDelimiter("\\A").next();
			// Properties.load treats backslash as an escape. Doubling each one keeps it literal,
			// so C:\dir stays C:\dir instead of becoming C:dir.
			baxiProperties.load(new StringReader(content.replace("\\", "\\\\")));
			BaxiDebug.Print(fname + " file is loaded");
		} catch (FileNotFoundException e) {
			res = false;
		} catch (IOException e) {
			res = false;
			BaxiDebug.Print("Could not load " + fname + ": " + e.getMessage());
		} catch (NoSuchElementException e) {
			res = false;
			BaxiDebug.Print("Could not load " + fname + ": " + e.getMessage());
		} finally {
			if (scan != null) {
				scan.close();
			}
		}
		return res;
	}

	public synchronized void readProperties() {
		if (!loadFile(iniFile) && !loadFile(propertiesFile) && !loadFile(xmlFile)) {
			BaxiDebug.Print("Default values are loaded to properties, not from file");
		}
	}

	/**
	 * Returns the default when the key is unset, and null when the key has no default either.
	 */
	public String getPropertyAsString(String propertyName) {
		return baxiProperties.getProperty(propertyName, defaultValues.getDefaultValue(propertyName));
	}

	/**
	 * A missing or non-numeric value falls back to the default.
	 */
	public int getPropertyAsInt(String propertyName) {
		try {
			return Integer.parseInt(getPropertyAsString(propertyName).trim());
		} catch (NumberFormatException ex) {
			BaxiDebug.Print("Property: " + propertyName + " Could not be read from the ini-file since it's not a number (Setting default value)");
		}
		return Integer.parseInt(defaultValues.getDefaultValue(propertyName));
	}
}
