/*
 * Opens a list of USB devices one at a time through a single shared USBCommunicator and sends each
 * the stored device attribute bytes. The caller then reports the result: badTerminalFound closes
 * the current device and moves on, and foundTerminal hands the open communicator to the wrapper.
 * The position in the list is kept in index between these calls. When the list runs out,
 * DeviceNotFound is reported and the wrapper is told to clean up.
 */
package eu.quamera.baxi.io.communication;

import eu.quamera.baxi.io.USBErrorReason;
import eu.quamera.baxi.io.USBIOListener;
import eu.quamera.baxi.io.USBWrapper;
import eu.quamera.baxi.io.exception.USBIFaceAlreadyClaimedException;

import java.util.List;

import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotClaimedException;

public class USBTerminalFinder {
	private List<UsbDevice> ingenicoDevices;
	private String terminalID;
	private USBIOListener baxiListener;
	private byte[] deviceAttributes;
	private USBCommunicator communicator;
	private USBWrapper wrapper;
	/**
	 * Starts at -1 so the first openNextTerminal opens element 0; it is never reset, so a later
	 * scan continues from where the last one stopped.
	 */
	private int index = -1;

	public USBTerminalFinder(List<UsbDevice> ingenicoDevices,
			String terminalID, USBIOListener baxiListener, USBWrapper wrapper) {
		this.ingenicoDevices = ingenicoDevices;
		this.terminalID = terminalID;
		this.baxiListener = baxiListener;
		communicator = new USBCommunicator(baxiListener);
		this.wrapper = wrapper;
	}

	public void startFindingTerminal(byte[] deviceAttributes) {
		this.deviceAttributes = deviceAttributes;
		baxiListener.sendTerminalIDToLinklayer(terminalID);
		openNextTerminal();
	}

	public void badTerminalFound() {
		try {
			// close returns false without error when nothing is open, and the scan still advances.
			communicator.close();
			openNextTerminal();
		} catch (UsbNotActiveException | UsbDisconnectedException
				| InterruptedException | UsbException e) {
			baxiListener
					.sendErrorToLinkLayer(USBErrorReason.Scan,
							"Could not move on to next terminal in terminalFinder scan due to: "
									+ e.getMessage());
		}
	}

	public void foundTerminal() {
		// The scan ends here and the communicator stays open, now owned by the wrapper.
		wrapper.setCommunicator(communicator);
	}

	private void openNextTerminal() {
		// With three devices, indices 0, 1 and 2 are tried; once index is 2, 2 < 2 fails and the
		// not-found branch runs.
		if (index < ingenicoDevices.size() - 1) {
			index++;
			try {
				communicator.openCommunication(ingenicoDevices.get(index));
				communicator.sendMessage(deviceAttributes,
						deviceAttributes.length);
			} catch (UsbNotActiveException | UsbDisconnectedException
					| UsbException | InterruptedException
					| USBIFaceAlreadyClaimedException e) {
				baxiListener
						.sendLog("Could not open terminal due to: "
								+ e.getMessage()
								+ " moving on to the next one");
				try {
					// Release the device that opened but could not take the message
					communicator.close();
				} catch (UsbException | InterruptedException ce) {
					baxiListener.sendLog("Could not close terminal due to: " + ce.getMessage());
				}
				// Recursive, so each failing device adds a stack frame until one opens or the list
				// ends.
				openNextTerminal();
			}

		} else {
			baxiListener
					.sendErrorToLinkLayer(USBErrorReason.DeviceNotFound,
							"Could not find any terminal with the given terminalID");
			wrapper.noTerminalFoundClean();
		}
	}

	public boolean sendMessage(byte[] buf, int length) {
		if (communicator != null) {
			try {
				return communicator.sendMessage(buf, length);
			} catch (UsbNotActiveException | UsbNotClaimedException
					| UsbDisconnectedException | UsbException
					| InterruptedException e) {
				baxiListener
						.sendErrorToLinkLayer(USBErrorReason.Write,
								"Could not write to USBport in terminalFinder due to: "
										+ e.getMessage());
				return false;
			}
		} else {
			baxiListener
					.sendErrorToLinkLayer(
							USBErrorReason.Write,
							"could not send message to terminal since communication is not open in terminalFinder");
			return false;
		}
	}
}
