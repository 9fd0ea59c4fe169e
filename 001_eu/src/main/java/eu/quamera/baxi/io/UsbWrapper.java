/*
 * Finds the configured USB device by name, opens it through a USBCommunicator and watches for it
 * being detached. open runs findTerminal, which checks permission, registers a detach receiver and
 * then opens communication. close unregisters the receiver and closes the communicator, and
 * sendMessage forwards to it. When the open device is detached, the receiver sends a disconnect
 * notification and closes the communicator.
 */
package eu.quamera.baxi.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import eu.quamera.baxi.io.shelf.USBDeviceShelf;

import java.util.HashMap;
import java.util.Iterator;

public class UsbWrapper {

    private final UsbManager usbManager;
    private final Context mApplicationContext;

    /**
     * Compared case-insensitively with UsbDevice.getDeviceName, both when opening and when a
     * detach broadcast arrives.
     */
    private String usbDeviceName;
    private USBIOListener usbIOListener = null;
    /**
     * Looked up from the vendor string; open goes ahead only if neither id is -1, and neither id
     * is used to pick the device.
     */
    private final int vendorId;
    private final int productId;

    private UsbDeviceConnection conn;

    private USBCommunicator communicator = null;

    public final static String TAG = "USBWrapper";

    /**
     * Keeps registering and unregistering paired; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private boolean isUsbDeviceDetachedReceiverRegistered = false;

    public UsbWrapper(Context parentActivity, USBIOListener usbIOListener, String terminalVendor,
            String deviceName) {

        mApplicationContext = parentActivity;
        usbManager = (UsbManager) mApplicationContext.getSystemService(Context.USB_SERVICE);
        this.usbDeviceName = deviceName;

        this.usbIOListener = usbIOListener;
        this.vendorId = USBDeviceShelf.getVendorId(terminalVendor);
        this.productId = USBDeviceShelf.getProductId(terminalVendor);
    }

    /**
     * port, baud and deviceName are not used; findTerminal matches on usbDeviceName instead. An
     * exception from findTerminal is logged and yields false.
     */
    public boolean open(int port, int baud, String deviceName) {
        boolean retValue = false;

        if (vendorId != -1 && productId != -1) {
            try {
                retValue = this.findTerminal();
            } catch (Exception e) {
                retValue = false;
                usbIOListener.sendLog(e.getMessage());
            }

        } else {
            usbIOListener.sendLog("No such vendorid and/or productId defined");
        }
        return retValue;
    }

    public boolean isOpen() {
        if (communicator != null) {
            return communicator.isOpen();
        }
        return false;
    }

    /**
     * Unregisters the receiver first, then returns USBCommunicator.close's result. That result is
     * false if the communicator was already closed, for instance by the detach receiver.
     */
    public boolean close(boolean bUserClose) {
        if (communicator != null) {
            try {
                setUsbDeviceDetachedReceiver(false);
                return this.communicator.close();
            } catch (Exception e) {
                usbIOListener.sendLog("Could not close due to:" + e.getMessage());
                return false;
            }
        } else {
            usbIOListener.sendLog("Close on USBWrapper when it is not open");
            return false;
        }
    }

    /**
     * Exceptions from the communicator are reported as Write errors. When the communicator is not
     * open it returns false, and that result is passed back without a report.
     */
    public boolean sendMessage(final byte[] buf, final int length) {
        if (communicator != null) {
            try {
                return this.communicator.sendMessage(buf, length);
            } catch (Exception e) {
                usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write,
                        "Could not write to USB port due to: " + e.getMessage());
                return false;
            }
        } else {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.Write,
                    "could not send message to terminal since communication is not open");
            return false;
        }
    }

    /**
     * Takes the first attached device whose name matches and stops scanning there, with or without
     * permission. Without permission it reports Init and then, since retValue stays false,
     * DeviceNotFound as well; a failed openCommunication also reports DeviceNotFound. An
     * exception, including an interrupt during openCommunication's sleep, is logged and returns
     * false without DeviceNotFound.
     */
    private boolean findTerminal() {

        boolean retValue = false;

        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviter = usbDeviceList.values().iterator();
        try {
            while (deviter.hasNext()) {
                UsbDevice usbDevice = deviter.next();
                if (usbDevice != null && usbDevice.getDeviceName().equalsIgnoreCase(usbDeviceName)) {
                    if (!usbManager.hasPermission(usbDevice)) {
                        usbIOListener.sendErrorToLinkLayer(USBErrorReason.Init,
                                "Permission is denied.");
                    } else {
                        // Registered before opening, so the receiver stays registered if opening
                        // fails, until close is called.
                        setUsbDeviceDetachedReceiver(true);

                        // Replaces any earlier communicator each time a matching device with
                        // permission is found.
                        communicator = new USBCommunicator(usbIOListener, usbManager);
                        retValue = communicator.openCommunication(usbDevice);
                    }
                    break;
                }
            }

        } catch (Exception e) {
            usbIOListener.sendLog(e.getMessage());
            return false;
        }
        if (!retValue) {
            usbIOListener.sendErrorToLinkLayer(USBErrorReason.DeviceNotFound,
                    "USB device is not found.");
        }
        return retValue;
    }

    /**
     * true registers for ACTION_USB_DEVICE_DETACHED and false unregisters; repeating the current
     * state does nothing.
     */
    private void setUsbDeviceDetachedReceiver(boolean enable) {
        if (enable) {
            if (!isUsbDeviceDetachedReceiverRegistered) {
                isUsbDeviceDetachedReceiverRegistered = true;
                mApplicationContext.registerReceiver(mUsbDeviceDetachedReceiver, new IntentFilter(
                        UsbManager.ACTION_USB_DEVICE_DETACHED));
            }
        } else {
            if (isUsbDeviceDetachedReceiverRegistered) {
                isUsbDeviceDetachedReceiverRegistered = false;
                mApplicationContext.unregisterReceiver(mUsbDeviceDetachedReceiver);
            }
        }
    }

    /**
     * Receive USB device detached to track if the device is still attached.
     */
    private BroadcastReceiver mUsbDeviceDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                    && intent.getParcelableExtra(UsbManager.EXTRA_DEVICE) != null) {

                UsbDevice usbDevice = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {

                    // compare with the opened device
                    if (usbDevice.getDeviceName().equalsIgnoreCase(usbDeviceName)
                            && communicator != null && communicator.getUsbDevice() != null
                            && communicator.getUsbDevice().getDeviceName()
                            .equalsIgnoreCase(usbDevice.getDeviceName())) {

                        // Sent before close, which sends CLIENT_DISCONNECTED again; USBWrapperIO
                        // queues only the first, because its connectionStatus is already false by
                        // then. The receiver stays registered afterwards, since only
                        // close(boolean) unregisters it.
                        usbIOListener
                                .sendNotificationToLinkLayer(eu.quamera.baxi.io.USBNotificationType.CLIENT_DISCONNECTED);

                        try {
                            communicator.close();
                        } catch (Exception e) {
                            usbIOListener.sendErrorToLinkLayer(
                                    USBErrorReason.Close,
                                    "Could not close usb port due to: "
                                            + e.getMessage());
                        }
                    }
                }
            }
        }
    };

}
