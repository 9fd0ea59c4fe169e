/*
 * Drives one USB device through a pair of bulk endpoints, using two background threads.
 * openCommunication calls findEndpoints, which opens the device, sends a fixed series of control
 * transfers and picks the bulk endpoints. A reader thread then passes each received chunk to the
 * USBIOListener. A sender thread waits until sendMessage posts a buffer. sendMessage and the
 * sender share mData, length and sendPending under the sSendLock monitor. close stops both
 * threads, releases the interface, closes the connection and notifies the listener.
 */
package eu.quamera.baxi.io;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class USBCommunicator {

    /**
     * Kept only so getUsbDevice can report which device was opened; UsbWrapper's detach receiver
     * compares its name.
     */
    private UsbDevice device = null;
    private USBIOListener usbIOListener = null;
    private UsbDeviceConnection connection = null;

    /*
     * Threads
     */
    private ListenerThread listenerThread = null;
    /**
     * Both thread fields are set by startListening and startSending and cleared by
     * stopListeningAndSending; isOpen needs both to be non-null.
     */
    private SendMessageThread sendMessageThread = null;

    // This is used as a monitor for synchronization
    private static final Object[] sSendLock = new Object[] {};

    /**
     * Holds what findEndpoints found: the device, interface 1 and its bulk in and out endpoints.
     * An endpoint stays null if interface 1 has no bulk endpoint in that direction.
     */
    class CommunicationAttributes {
        private UsbDevice device;
        private UsbInterface iface;
        private UsbEndpoint inEndpoint = null;
        private UsbEndpoint outEndpoint = null;

        public UsbDevice getDevice() {
            return device;
        }

        public void setDevice(UsbDevice pDevice) {
            device = pDevice;
        }

        public UsbEndpoint getInEndpoint() {
            return inEndpoint;
        }

        public void setInEndpoint(UsbEndpoint pInEndpoint) {
            inEndpoint = pInEndpoint;
        }

        public UsbEndpoint getOutEndpoint() {
            return outEndpoint;
        }

        public void setOutEndpoint(UsbEndpoint pOutEndpoint) {
            outEndpoint = pOutEndpoint;
        }

        public UsbInterface getIface() {
            return iface;
        }

        public void setIface(UsbInterface pIface) {
            this.iface = pIface;
        }
    }

    /**
     * A timeout of 0 makes bulkTransfer block until data arrives, so the listening flag is only
     * checked between transfers.
     */
    private class ListenerThread extends Thread {
        private boolean listening = true;

        public void run() {
            listening = true;
            try {
                if (connection != null && commAttr != null) {

                    while (listening) {
                        final byte[] reply = new byte[1024];
                        int ret = connection.bulkTransfer(commAttr.getInEndpoint(), reply, 1024, 0);

                        // A negative result ends the thread without reporting an error; a result
                        // of 0 passes an empty array on.
                        if (ret < 0) {
                            return;
                        }
                        // Trims the result to the bytes actually received, so a 37-byte read
                        // yields a 37-byte array rather than the 1024-byte buffer.
                        final byte[] rec = Arrays.copyOf(reply, ret);
                        usbIOListener.sendToLinkLayer(rec);
                    }
                }
            } catch (Exception e) {
                // Any exception from the transfer or the listener is reported once as a Read error
                // and ends the thread.
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Read,
                        "Read error on listening thread.");
                listening = false;
            }
        }

        public void stopListening() {
            listening = false;
        }
    }

    /**
     * Sends one posted buffer each time it wakes, until it is stopped or a transfer fails.
     */
    private class SendMessageThread extends Thread {
        private boolean running = true;

        public void run() {
            running = true;
            try {
                if (connection != null && commAttr != null) {
                    int retValue;
                    while (true) {
                        if (!running) {
                            return;
                        }
                        // Wait for next incoming send request, unless one came while this thread
                        // was busy or not yet waiting
                        synchronized (sSendLock) {
                            // The loop guards against spurious wake-ups. It also lets
                            // stopListeningAndSending wake the thread with running false and no
                            // pending send.
                            while (!sendPending && running) {
                                sSendLock.wait();
                            }
                            // Cleared under the lock, so a sendMessage arriving after this point
                            // sets the flag again and the next pass sends without waiting.
                            sendPending = false;
                        }
                        // Checked again because stop wakes the thread through the same monitor;
                        // without this, a stale buffer would be sent during shutdown.
                        if (!running) {
                            return;
                        }
                        // mData and length are read outside the lock and hold whatever the latest
                        // sendMessage stored. If two sendMessage calls come before this thread
                        // wakes, the single flag yields one transfer of the second buffer.
                        retValue = connection.bulkTransfer(
                                commAttr.getOutEndpoint(), mData, length, 0);

                        // After a failed write the loop ends, so nothing more is sent until the
                        // communication is reopened.
                        if (retValue < 0) {
                            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write,
                                    "Write error on sendMessageThread.");
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait, as stopListeningAndSending triggers, is reported
                // as Close, which USBWrapperIO only prints and logs.
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Close,
                        "SendMessageThread is closed");
            } catch (Exception e) {
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write,
                        "Write error on sendMessageThread due to: " + e.getMessage());
            }
        }

        public void stopRunning() {
            this.running = false;
        }
    }

    private CommunicationAttributes commAttr = null;

    private UsbManager usbManager = null;
    /**
     * Replaced by a copy on every sendMessage; the initial 4096-byte array is never sent, because
     * sendPending starts false.
     */
    private byte[] mData = new byte[4096];
    private int length;
    // Set by sendMessage and cleared by the sender, both under sSendLock.
    private boolean sendPending = false;

    public USBCommunicator(final USBIOListener listener, UsbManager usbMan) {
        this.usbIOListener = listener;
        this.usbManager = usbMan;
    }

    /**
     * Opens the device and stores the connection in the field. Interface 0 is force-claimed, but
     * the bulk endpoints are taken from interface 1. Returns null, with the connection closed, if
     * the claim fails or if interface 1 has fewer than two endpoints.
     */
    CommunicationAttributes findEndpoints(UsbDevice device) {

        CommunicationAttributes result = new CommunicationAttributes();

        // The connection is stored in the field before the claim, because the threads and
        // stopListeningAndSending use it later.
        connection = usbManager.openDevice(device);
        boolean fClaimedDevice = connection.claimInterface(device.getInterface(0), true);

        if (!fClaimedDevice) {
            connection.close();
            return null;
        }

        UsbInterface usbIf = device.getInterface(1); // Always use interface 1
        // Six control transfers with request type 64 and no data stage follow. Their return values
        // are not checked, so a rejected request does not stop the open.
        connection.controlTransfer(64, 0, 0, 0, null, 0, 0);

        int value = 1;
        int index = 0;

        connection.controlTransfer(64, 0, value, index, null, 0, 0);

        connection.controlTransfer(64, 0, 2, 0, null, 0, 0);

        connection.controlTransfer(64, 2, 0, 0, null, 0, 0);

        connection.controlTransfer(64, 3, 0x4138, 0, null, 0, 0);

        connection.controlTransfer(64, 4, 8, 0, null, 0, 0);

        int tEndpointCnt = usbIf.getEndpointCount();

        // Bulk endpoints are kept by direction, and when several share a direction the last one
        // scanned wins; endpoints of other types are skipped.
        if (tEndpointCnt >= 2) {
            for (int j = 0; j < tEndpointCnt; j++) {
                if (usbIf.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (usbIf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                        result.setOutEndpoint(usbIf.getEndpoint(j));
                    } else if (usbIf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                        result.setInEndpoint(usbIf.getEndpoint(j));
                    }
                }
            }
            result.setDevice(device);
            result.setIface(usbIf);
            result.setIface(usbIf);
            return result;
        }
        connection.releaseInterface(device.getInterface(0));
        connection.close();
        return null;
    }

    /**
     * Returns false, leaving the field unchanged, when findEndpoints fails. The local commAttr
     * shadows the field, which is set only on success so that startListening and startSending see
     * it. The listener starts 500 ms before the sender, and the sleep holds this object's lock, so
     * close and sendMessage wait meanwhile.
     */
    public synchronized boolean openCommunication(UsbDevice pDevice) throws InterruptedException {

        this.device = pDevice;

        CommunicationAttributes commAttr = findEndpoints(pDevice);

        if (commAttr == null) {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Connect,
                    "could not get endpoints for the usbinterface");
            return false;
        }
        this.commAttr = commAttr;
        usbIOListener
                .sendNotificationToLinkLayer(eu.quamera.baxi.io.USBNotificationType.CLIENT_CONNECTED);
        this.startListening();
        Thread.sleep(500);
        this.startSending();
        return true;
    }

    private synchronized void startListening() {
        if (commAttr != null) {
            listenerThread = new ListenerThread();
            listenerThread.start();
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Read,
                    "Trying to start listening thread before open");
        }
    }

    private synchronized void startSending() {
        if (commAttr != null) {
            sendMessageThread = new SendMessageThread();
            sendMessageThread.start();
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write,
                    "Trying to start sending thread before open");
        }
    }

    /**
     * Stops the listener first, then the sender, joining each for at most 500 ms, and then
     * releases the interface and closes the connection. The notify under sSendLock wakes a sender
     * parked in wait so it can see running false. Without an open state it only reports a Close
     * error.
     */
    private synchronized void stopListeningAndSending() {
        if (commAttr != null && commAttr.iface != null && listenerThread != null) {
            try {
                this.listenerThread.stopListening();
                this.listenerThread.interrupt();
                this.listenerThread.join(500);
                this.listenerThread = null;
                this.sendMessageThread.stopRunning();
                synchronized (sSendLock) {
                    sSendLock.notify();
                }
                this.sendMessageThread.interrupt();
                this.sendMessageThread.join(500);
                this.sendMessageThread = null;

                if (this.connection != null) {
                    if (commAttr.getIface() != null) {
                        this.connection.releaseInterface(commAttr.getIface());
                        // Nulling the interface makes isOpen report false from here on.
                        commAttr.setIface(null);
                    }
                    this.connection.close();
                    this.connection = null;
                }
            } catch (Exception e) {
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Close,
                        "Could not close pipe due to " + e.getMessage());
            }
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Close,
                    "Trying to stop threads in closed state");
        }
    }

    /**
     * True only between a successful open and close, since stopListeningAndSending nulls the
     * interface and both thread fields.
     */
    public boolean isOpen() {
        if (commAttr != null) {
            return commAttr.iface != null && listenerThread != null && sendMessageThread != null;
        }
        return false;
    }

    /**
     * CLIENT_DISCONNECTED is sent after the threads stop. Clearing commAttr makes a second close
     * return false.
     */
    public synchronized boolean close() {

        if (commAttr != null) {
            this.stopListeningAndSending();
            usbIOListener
                    .sendNotificationToLinkLayer(eu.quamera.baxi.io.USBNotificationType.CLIENT_DISCONNECTED);
            commAttr = null;
            return true;
        }
        return false;
    }

    /**
     * Copies the first length bytes, so later changes to buf do not affect the transfer.
     * Arrays.copyOf pads with zeros when length exceeds buf.length and throws on a negative
     * length. Returns true once the buffer is posted, before it is sent, and false only when not
     * open.
     */
    public synchronized boolean sendMessage(byte[] buf, int length) {
        if (commAttr != null) {
            mData = Arrays.copyOf(buf, length);
            this.length = length;
            synchronized (sSendLock) {
                sendPending = true;
                sSendLock.notify();
            }
            return true;
        }
        return false;
    }

    public UsbDevice getUsbDevice() {
        return device;
    }
}
