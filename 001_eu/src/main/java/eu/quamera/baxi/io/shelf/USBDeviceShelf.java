/*
 * Pairs a UsbDevice with a name, and maps a terminal vendor string to the fixed vendor and product
 * IDs that the class knows. Both lookups compare against the INGENICO string without regard to
 * case and return -1 for any other vendor.
 */
package eu.quamera.baxi.io.shelf;

import android.hardware.usb.UsbDevice;

public class USBDeviceShelf 
{
	private UsbDevice   device;
	private String deviceName;
	
	private static final int   ingenicoVendorId = 0x0797;
	private static final int   ingenicoProductId = 0x0028; 	
	
	private static final String INGENICO = "ingenico";
	public USBDeviceShelf ( UsbDevice aDevice,String aDeviceName )
	{
		device = aDevice;
		deviceName = aDeviceName;
    }
	/**
	 * A null terminalVendor throws NullPointerException from toLowerCase.
	 */
	public static short getVendorId(String terminalVendor)
	{
		String s = terminalVendor.toLowerCase();
		
		if (s.equals(INGENICO))
		{
			return (short) ingenicoVendorId;
		}
		return -1;	
	}
	public static short getProductId(String terminalVendor)
	{
		String s = terminalVendor.toLowerCase();
		
		if (s.equals(INGENICO))
		{
			return (short) ingenicoProductId;
		}
		return -1;	
		
	}
	public UsbDevice getDevice()
	{
		return device;
	}
	public String getDeviceName()
	{
		return  deviceName;
	}
	public void setDevice( UsbDevice aDevice)
	{
		 device = aDevice;
	}
	/**
	 * Only the vendor ID is compared, so any product from that vendor matches; ingenicoProductId
	 * is not checked here.
	 */
	public static boolean isIngenicoDevice( UsbDevice aDevice )
	{
		return aDevice.getVendorId() == ingenicoVendorId;
	}
	
}
