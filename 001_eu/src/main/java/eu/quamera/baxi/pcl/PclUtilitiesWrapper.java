/*
 * Wraps one shared PclUtilities instance that lists paired Bluetooth reader companions and
 * activates one of them. createPclUtilitiesInstance must run first. Until it does, activateReader
 * returns false and getPairedReaders returns an empty list.
 */
package eu.quamera.baxi.pcl;

import android.content.Context;

import com.alnolix.pclutilities.PclUtilities;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PclUtilitiesWrapper {
	
	public static final String BT_ADDRESS_TEXT_FILE_NAME = "pairing_addr.txt";
	
	private static PclUtilities pclUtilities = null;
	
	/**
	 * Only the first call creates the instance. Later calls, even with a different context, leave
	 * it unchanged.
	 */
	public static void createPclUtilitiesInstance(Context applicationContext) {
		if (pclUtilities == null)
			pclUtilities = new PclUtilities(applicationContext,
					applicationContext.getPackageName(), BT_ADDRESS_TEXT_FILE_NAME);
	}
	
	public static boolean activateReader() {
		if (pclUtilities == null)
			return false;
		// A return code of 0 counts as success. Any other code gives false.
		int returnValue = pclUtilities.ActivateCompanion(PCLReader.getDeviceAddress());
		return returnValue == 0;	
	}
	
	public static List<PCLDevice> getPairedReaders() {
		List<PCLDevice> devices = new LinkedList<PCLDevice>();
		if (pclUtilities != null) {
			Set<PclUtilities.BluetoothCompanion> companions = pclUtilities.GetPairedCompanions();
			if (companions != null) {
				for (PclUtilities.BluetoothCompanion companion : companions) {
						// Copies each companion's Bluetooth device and activation flag into a
						// PCLDevice.
						devices.add(new PCLDevice(companion.getBluetoothDevice(),
								companion.isActivated()));
				}
			}
		}
		return devices;
	}

	/**
	 * Must only be called after createPclUtilitiesInstance, because it reads the instance without
	 * a null check.
	 */
	public static boolean existActivatedPCLDevice() {
		boolean result = false;
		Set<PclUtilities.BluetoothCompanion> companions = pclUtilities.GetPairedCompanions();
		if (companions != null) {
			for (PclUtilities.BluetoothCompanion companion : companions) {
					// Stops at the first activated companion, since one is enough for true.
					if (companion.isActivated()) {
						result = true;
						break;
					}
			}
		}
		return result;
	}
}
