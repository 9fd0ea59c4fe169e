package eu.quamera.baxi.io.communication;

import eu.quamera.baxi.io.USBErrorReason;
import eu.quamera.baxi.io.USBIOListener;
import eu.quamera.baxi.io.USBNotificationType;
import eu.quamera.baxi.io.exception.USBIFaceAlreadyClaimedException;

import java.util.List;

import javax.usb.UsbClaimException;
import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbEndpoint;
import javax.usb.UsbEndpointDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfacePolicy;
import javax.usb.UsbIrp;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotClaimedException;
import javax.usb.UsbNotOpenException;
import javax.usb.UsbPipe;
import javax.usb.event.UsbPipeDataEvent;
import javax.usb.event.UsbPipeErrorEvent;
import javax.usb.event.UsbPipeListener;
import javax.usb.util.UsbUtil;

public class USBCommunicator {

	private USBIOListener baxiListener;

	class CommunicationAttributes {

		private byte inEndpoint = -1;
		private byte outEndpoint = -1;

		private UsbInterface iface;

		private UsbDevice device;

		/**
		 * @return the usbDevice
		 */
		public UsbDevice getDevice() {
			return device;
		}

		/**
		 * @param device
		 *            the usbDevice to set
		 */
		public void setDevice(UsbDevice device) {
			this.device = device;
		}

		/**
		 * @return the inEndpoint
		 */
		public byte getInEndpoint() {
			return inEndpoint;
		}

		/**
		 * @param inEndpoint
		 *            the inEndpoint to set
		 */
		public void setInEndpoint(byte inEndpoint) {
			this.inEndpoint = inEndpoint;
		}

		/**
		 * @return the outEndpoint
		 */
		public byte getOutEndpoint() {
			return outEndpoint;
		}

		/**
		 * @param outEndpoint
		 *            the outEndpoint to set
		 */
		public void setOutEndpoint(byte outEndpoint) {
			this.outEndpoint = outEndpoint;
		}

		/**
		 * @return the iface
		 */
		public UsbInterface getIface() {
			return iface;
		}

		/**
		 * @param iface
		 *            the iface to set
		 */
		public void setIface(UsbInterface iface) {
			this.iface = iface;
		}

	}

	private class ListenerThread extends Thread {
		private volatile boolean listening = true;

		@Override
		public void run() {
			if (inPipe != null) {
				// One read buffer of 3072 bytes is reused by every IRP, so a single read never
				// returns more than that.
				byte[] data = new byte[3072];
				// A new IRP is submitted on each pass, reusing the same buffer
				while (listening) {
					try {
						UsbIrp irp = inPipe.createUsbIrp();
						irp.setData(data);
						inPipe.asyncSubmit(irp);
						// Each pass waits 200 ms and then aborts the read if nothing came, so a new
						// read is submitted about five times a second and only one is ever pending.
						// Received bytes reach the link layer through the pipe listener's data
						// event, not through this loop.
						Thread.sleep(200);
						inPipe.abortAllSubmissions();
					} catch (UsbDisconnectedException e) {
						baxiListener.sendLog("Usb Read failed due to disconnect");
						listening = false;
					} catch (UsbException e) {
						baxiListener.sendErrorToLinkLayer(
								USBErrorReason.Read,
								"Usb read failed due to " + e.getMessage());
						listening = false;
					} catch (InterruptedException e) {
						// An interrupt ends the loop the same way an error does, so the pipe below
						// is still cleaned up.
						listening = false;
					}
				}

				// listening has stopped, so we can close the pipe
				try {
					// Pending submissions are aborted and the listener is detached before the pipe
					// is closed, because javax.usb does not close a pipe that still has
					// submissions pending.
					inPipe.abortAllSubmissions();
					inPipe.removeUsbPipeListener(portEventListener);
					inPipe.close();
				} catch (UsbDisconnectedException e) {
					baxiListener.sendLog("Device Disconnected due to: "
							+ e.getMessage());
				} catch (UsbNotActiveException | UsbNotOpenException | UsbException e) {
					baxiListener.sendErrorToLinkLayer(USBErrorReason.Close,
							"Could not close pipe due to " + e.getMessage());
				}

			}
		}

		/**
		 * The loop only sees this between passes, so stopping can take up to one 200 ms sleep.
		 */
		public void stopListening() {
			listening = false;
		}
	}

	private CommunicationAttributes commAttr = null;
	private UsbPipe inPipe;
	@SuppressWarnings("rawtypes")
	private UsbPipeListener portEventListener;
	private ListenerThread listenerThread;
	private UsbDevice device = null;

	public USBCommunicator(USBIOListener baxiListener) {
		this.baxiListener = baxiListener;
	}

	// will return null if it doesn't find what it is looking for, otherwise it
	// will return a commAttr object with
	// inEndpont, outEndpoint and the iface
	@SuppressWarnings("unchecked")
	CommunicationAttributes findEndpoints(UsbDevice device) {

		CommunicationAttributes result = new CommunicationAttributes();

		final UsbConfiguration config = device.getActiveUsbConfiguration();
		if (config == null) {
			return null;
		}

		for (final UsbInterface iface : (List<UsbInterface>) config
				.getUsbInterfaces()) {
			final List<UsbEndpoint> endpoints = iface.getUsbEndpoints();
			if (endpoints.size() != 2)
				continue;

			// Now check which direction is which
			final UsbEndpointDescriptor ed1 = endpoints.get(0)
					.getUsbEndpointDescriptor();
			final UsbEndpointDescriptor ed2 = endpoints.get(1)
					.getUsbEndpointDescriptor();
			if (ed1 == null || ed2 == null)
				continue;
			// both endpoints need the bulk type bit set
			if ((ed1.bmAttributes() & 0x02) == 0
					|| (ed2.bmAttributes() & 0x02) == 0)
				continue;

			byte in = -1;
			byte out = -1;
			final byte a1 = ed1.bEndpointAddress();
			final byte a2 = ed2.bEndpointAddress();

			if ((a1 & UsbConst.ENDPOINT_DIRECTION_MASK) != 0
					&& (a2 & UsbConst.ENDPOINT_DIRECTION_MASK) == 0) {
				in = a1;
				out = a2;
			} else if ((a2 & UsbConst.ENDPOINT_DIRECTION_MASK) != 0
					&& (a1 & UsbConst.ENDPOINT_DIRECTION_MASK) == 0) {
				out = a1;
				in = a2;
			} else {
				continue;
			}

			result.setInEndpoint(in);
			result.setOutEndpoint(out);
			result.setIface(iface);
			result.setDevice(device);

			return result;
		}

		return null;
	}

	/*
	 * opens the communication. Takes as input the usb device you want to open.
	 * Returns false if it does not find suitable endpoints on the device
	 * 
	 * @Throws USBIFaceAlreadyClaimedException if the USBIFace is already claimed
	 */
	public synchronized boolean openCommunication(final UsbDevice device)
			throws UsbClaimException, UsbNotActiveException,
			UsbDisconnectedException, UsbException, InterruptedException,
			USBIFaceAlreadyClaimedException {
		// The device is stored before the endpoint check, so getUsbDevice returns the last device
		// tried even when opening it fails.
		this.device = device;
		final CommunicationAttributes commAttr = findEndpoints(device);
		if (commAttr == null) {
			baxiListener
					.sendErrorToLinkLayer(USBErrorReason.Connect,
							"could not get endpoints for the usbinterface");
			return false;
		}

		this.commAttr = commAttr;
		if (!commAttr.getIface().isClaimed()) {
			// The policy forces the claim. The loop below then polls every 100 ms with no time
			// limit until the claim shows up.
			this.commAttr.getIface().claim(new UsbInterfacePolicy() {
				public boolean forceClaim(UsbInterface usbInterface) {
					return true;
				}
			});
			while (!this.commAttr.getIface().isClaimed()) {
				Thread.sleep(100);
			}
			// CLIENT_CONNECTED is sent before the reader thread starts.
			baxiListener
					.sendNotificationToLinkLayer(USBNotificationType.CLIENT_CONNECTED);
			startListening();
			return true;
		} else {
			throw new USBIFaceAlreadyClaimedException(
					"The current usb interface is already claimed");
		}

	}

	private synchronized void startListening() throws UsbNotActiveException,
			UsbNotClaimedException, UsbDisconnectedException, UsbException {
		if (commAttr != null) {
			final UsbEndpoint inEndpoint = commAttr.getIface()
					.getUsbEndpoint(commAttr.getInEndpoint());
			// The pipe is wrapped because both the reader thread and the pipe's event delivery use
			// it.
			inPipe = UsbUtil.synchronizedUsbPipe(inEndpoint.getUsbPipe());

			// Create listener
			portEventListener = new UsbPipeListener() {

				@Override
				public void errorEventOccurred(UsbPipeErrorEvent event) {
					// pipe errors are ignored
				}

				@Override
				public void dataEventOccurred(UsbPipeDataEvent event) {
					baxiListener.sendToLinkLayer(event.getData());
				}
			};

			// The listener is attached before the reader thread starts, so every completed read is
			// forwarded.
			inPipe.addUsbPipeListener(portEventListener);
			if (!inPipe.isOpen()) {
				inPipe.open();
			}

			listenerThread = new ListenerThread();
			listenerThread.start();
		} else {
			baxiListener.sendErrorToLinkLayer(USBErrorReason.Read,
					"Trying to start listening before open");
		}
	}

	// please call this if you want to stop the listening thread
	private synchronized void stopListening() throws InterruptedException {
		// This only works while the interface is still claimed. Otherwise it just reports an error
		// and leaves the thread running, so close() must call it before release().
		if (commAttr != null && commAttr.iface.isClaimed()
				&& listenerThread != null) {
			listenerThread.stopListening();
			// join waits until the thread has aborted and closed the in pipe.
			listenerThread.join();
			listenerThread = null;
		} else {
			baxiListener
					.sendErrorToLinkLayer(USBErrorReason.Close,
							"Trying to stop listening in closed state");
		}
	}

	public synchronized boolean isOpen() {
		if (commAttr != null) {
			// Open means the interface is claimed and a reader thread exists.
			return commAttr.iface.isClaimed() && listenerThread != null;

		}
		return false;

	}

	/*
	 * Closes this communication: stops listening and releases the interface.
	 * Returns true only if it actually closed.
	 */
	public synchronized boolean close() throws InterruptedException,
			UsbClaimException, UsbNotActiveException,
			UsbDisconnectedException, UsbException {

		if (commAttr != null) {
			this.stopListening();
			// The interface is released only after the reader thread has finished with the in
			// pipe.
			this.commAttr.getIface().release();
			baxiListener
					.sendNotificationToLinkLayer(USBNotificationType.CLIENT_DISCONNECTED);
			commAttr = null;

			return true;
		}
		return false;
	}

	/*
	 * Given a byte array with the message you want to send it will send it over
	 * the out endpoint Make sure that the byte array does not contain the old
	 * old content, only the new content
	 * 
	 * Returns false if the communication is not open
	 */
	public synchronized boolean sendMessage(byte[] buf, final int length)
			throws UsbNotActiveException, UsbNotClaimedException,
			UsbDisconnectedException, UsbException, InterruptedException {

		if (commAttr != null) {
			final UsbEndpoint endpoint = commAttr.getIface().getUsbEndpoint(
					commAttr.getOutEndpoint());
			// The out pipe is opened for each message and closed again afterwards. The call blocks
			// until the write completes.
			final UsbPipe outPipe = endpoint.getUsbPipe();
			if (!outPipe.isOpen()) {
				outPipe.open();
			}
			final UsbIrp irpWrite = outPipe.createUsbIrp();
			irpWrite.setData(buf);
			outPipe.asyncSubmit(irpWrite);
			irpWrite.waitUntilComplete();
			outPipe.close();
			return true;
		}
		return false;
	}

	public UsbDevice getUsbDevice() {
		return device;
	}
}
