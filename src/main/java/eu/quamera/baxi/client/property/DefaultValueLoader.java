/*
 * Maps setting names to default string values in a table filled once in the constructor and not
 * changed afterwards. PropertyProvider looks here whenever the settings file has no value for a
 * key. getPropertyAsInt also parses these strings when a file value is not a number, so numeric
 * defaults must stay valid integers.
 */
package eu.quamera.baxi.client.property;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the settings that the settings file leaves out.
 */
public class DefaultValueLoader {

	/**
	 * Values are strings even when numeric, the same form Properties holds, so one lookup path
	 * serves both file values and defaults.
	 */
	private final Map<String, String> defaultValues = new HashMap<String, String>();

	public DefaultValueLoader() {
		defaultValues.put("LogFilePrefix", "baxilog");
		defaultValues.put("LogFilePath", "logfiles");
		defaultValues.put("HostIpAddress", "203.0.113.10");
		defaultValues.put("VendorInfoExtended", "Acme;Retail;02.13.01;57807343803;");
		defaultValues.put("BaudRate", "9600");
		defaultValues.put("HostPort", "9670");

		defaultValues.put("TraceLevel", "4");
		defaultValues.put("ComPort", "1");
		defaultValues.put("DeviceString", "SAGEM MONETEL USB Telium");

		defaultValues.put("IndicateEotTransaction", "1");

		defaultValues.put("CutterSupport", "0");
		defaultValues.put("PrinterWidth", "24");
		defaultValues.put("DisplayWidth", "20");

		defaultValues.put("PowerCycleCheck", "0");
		defaultValues.put("TidSupervision", "0");

		defaultValues.put("AutoGetCustomerInfo", "0");
		defaultValues.put("TerminalReady", "0");
		defaultValues.put("UseDisplayTextID", "1");
		defaultValues.put("UseExtendedLocalMode", "1");

		defaultValues.put("SerialDriver", "ingenico");

		defaultValues.put("UseSplitDisplayText", "0");
		defaultValues.put("CardInfoAll", "0");
		defaultValues.put("SocketListener", "0");
		defaultValues.put("SocketListenerPort", "6001");
		defaultValues.put("LogAutoDeleteDays", "7");
	}

	/**
	 * Names are case-sensitive HashMap keys; an unknown name gives null, which getPropertyAsString
	 * passes on as its result.
	 */
	public String getDefaultValue(String propertyName) {
		return defaultValues.get(propertyName);
	}
}
