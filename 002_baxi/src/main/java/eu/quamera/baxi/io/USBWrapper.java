/*
 * Finds a payment terminal on the USB bus by the vendor and product ids looked up for the
 * configured vendor, opens it through a USBCommunicator, and passes sends, closes and hot-plug
 * events on to it, reporting logs and errors through the USBIOListener. open scans the hub tree.
 * With one match, or with terminal finding switched off, it opens the first match directly; with
 * several matches it hands them to a USBTerminalFinder instead. The first sendMessage after that
 * starts the finder with the sent bytes, and later sends go to the finder. Once foundTerminal ends
 * the search, sends go to the communicator.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.io.communication.USBCommunicator;
import eu.quamera.baxi.io.communication.USBTerminalFinder;
import eu.quamera.baxi.io.exception.USBIFaceAlreadyClaimedException;
import eu.quamera.baxi.io.shelf.USBDeviceShelf;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbNotActiveException;
import javax.usb.UsbNotClaimedException;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

public class USBWrapper
{

    /**
     * Ids come from USBDeviceShelf for the vendor name; open treats -1 in either one as not
     * defined and refuses to scan.
     */
    private short vendorId;

    private short productId;

    private USBIOListener baxiListener;

    private USBCommunicator communicator = null;

    private USBTerminalFinder terminalFinder = null;

    /**
     * When false, open uses the first matching device even if several are attached.
     */
    private boolean terminalFinderOn;

    /**
     * Holds the bytes of the first sendMessage after a multi-device open, which are handed to the
     * finder as the attributes to look for.
     */
    private byte[] deviceAttr = null;

    private UsbServicesListener servicesListener;

    private UsbServices services;

    private String terminalID;

    /**
     * Set by the send that starts the finder, cleared by foundTerminal or noTerminalFoundClean;
     * while set, sendMessage routes to the finder instead of the communicator.
     */
    private boolean findingTerminal = false;

    public USBWrapper(USBIOListener baxiListener, String terminalVendor, String terminalID,
            boolean terminalFinder)
    {
        this.baxiListener = baxiListener;
        this.terminalID = terminalID;
        this.terminalFinderOn = terminalFinder;

        this.vendorId = USBDeviceShelf.getVendorId(terminalVendor);
        this.productId = USBDeviceShelf.getProductId(terminalVendor);
    }

    /**
     * Walks the hub tree depth-first with an explicit stack and returns every attached device
     * whose descriptor matches both ids. A matching device is collected but never descended into,
     * even if it is a hub, while other hubs are pushed and scanned later. Example: a root holding
     * match A and hub H with match B yields A and B; a tree with no match yields an empty list,
     * never null.
     */
    @SuppressWarnings("unchecked")
    List<UsbDevice> findTerminals(UsbHub rootHub)
    {
        List<UsbDevice> result = new ArrayList<UsbDevice>();

        Stack<UsbHub> hubStack = new Stack<UsbHub>();
        hubStack.push(rootHub);

        while(!hubStack.isEmpty())
        {
            UsbHub hub = hubStack.pop();
            List<UsbDevice> deviceList = hub.getAttachedUsbDevices();

            for(UsbDevice device : deviceList)
            {
                UsbDeviceDescriptor desc = device.getUsbDeviceDescriptor();

                if(desc.idVendor() == vendorId && desc.idProduct() == productId)
                {
                    baxiListener.sendLog("Found ingenico usbdevice");

                    result.add(device);

                    continue;
                }

                if(device.isUsbHub())
                {
                    hubStack.push((UsbHub) device);
                }
            }
        }
        return result;
    }

    /**
     * False until a communicator exists, so it is also false while the finder is still searching.
     */
    public boolean isOpen()
    {
        if(communicator != null)
        {
            return communicator.isOpen();
        }
        return false;
    }

    /**
     * The hot-plug listener is unregistered before closing, because its attach handler would
     * otherwise reopen this now-closed communicator when the device reappears. Any USB or
     * interrupt failure is logged and gives false.
     */
    public boolean close(boolean bUserClose)
    {
        if(this.communicator != null)
        {
            try
            {
                this.services.removeUsbServicesListener(this.servicesListener);
                return this.communicator.close();
            }
            catch(UsbNotActiveException | UsbDisconnectedException | UsbException | InterruptedException e)
            {
                baxiListener.sendLog("Could not close due to:" + e.getMessage());
            }
        }
        else
        {
            baxiListener.sendLog("Close on USBWrapper when it is not open");
        }
        return false;
    }

    public boolean sendMessage(byte[] buf, int length)
    {
        // First send after a multi-device open: the buffer is not written but kept as the
        // attributes the finder looks for, length is ignored, and true is returned at once.
        if(terminalFinder != null && communicator == null && !findingTerminal)
        {
            findingTerminal = true;
            this.deviceAttr = buf; //set the deviceAttributes for the device 
            terminalFinder.startFindingTerminal(deviceAttr); //start finding terminal with deviceAttr
            return true;
        }
        // After the search ends, the communicator must have been set through setCommunicator or a
        // single-device open; otherwise the link layer gets a Write error and false is returned.
        if(!findingTerminal)
        {
            if(communicator != null)
            {
                try
                {
                    return communicator.sendMessage(buf, length);
                }
                catch(UsbNotActiveException | UsbNotClaimedException | UsbDisconnectedException | UsbException
                        | InterruptedException e)
                {
                    baxiListener.sendErrorToLinkLayer(USBErrorReason.Write,
                            "Could not write to USBport due to: " + e.getMessage());
                }
            }
            else
            {
                baxiListener.sendErrorToLinkLayer(USBErrorReason.Write,
                        "could not send message to terminal since communication is not open");
            }
        }
        else
        {
            // During the search every send goes to the finder.
            return terminalFinder.sendMessage(buf, length);
        }

        return false;
    }

    public boolean open(int port, int baud)
    {
        // Fails before touching the USB services when the vendor has no ids.
        if(this.vendorId == -1 || this.productId == -1)
        {
            baxiListener.sendLog("No such vendorid and/or productId defined");
            return false;
        }
        try
        {
            this.services = UsbHostManager.getUsbServices();

            //Create a listener for usbServices
            this.servicesListener = new UsbServicesListener()
            {

                @Override
                public void usbDeviceAttached(UsbServicesEvent event)
                {
                    // Reopens only an existing communicator that is currently closed, and only with
                    // a device of the terminal's vendor and product ids.
                    UsbDeviceDescriptor desc = event.getUsbDevice().getUsbDeviceDescriptor();
                    if(communicator != null && !communicator.isOpen()
                            && desc.idVendor() == vendorId && desc.idProduct() == productId)
                    {
                        try
                        {
                            communicator.openCommunication(event.getUsbDevice());
                        }
                        catch(UsbNotActiveException | UsbDisconnectedException | UsbException | InterruptedException
                                | USBIFaceAlreadyClaimedException e)
                        {
                            baxiListener.sendErrorToLinkLayer(USBErrorReason.Connect,
                                    "Could not reconnect to usb port due to: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void usbDeviceDetached(UsbServicesEvent event)
                {
                    // Only removal of the device the communicator holds counts. The link layer is
                    // told CLIENT_DISCONNECTED before the close, and a disconnect exception during
                    // the close is only logged.
                    if(communicator != null && event.getUsbDevice().equals(communicator.getUsbDevice()))
                    {
                        baxiListener.sendNotificationToLinkLayer(USBNotificationType.CLIENT_DISCONNECTED);

                        try
                        {
                            communicator.close();
                        }
                        catch(UsbDisconnectedException e)
                        {
                            baxiListener.sendLog("Device Disconnected due to: " + e.getMessage());
                        }
                        catch(UsbNotActiveException | InterruptedException | UsbException e)
                        {
                            baxiListener.sendErrorToLinkLayer(USBErrorReason.Connect,
                                    "Could not close usb port due to: " + e.getMessage());
                        }
                    }
                }
            };

            List<UsbDevice> ingenicoDevices = findTerminals(services.getRootUsbHub());

            if(ingenicoDevices == null || ingenicoDevices.isEmpty())
            {
                baxiListener.sendLog("Could not find any usb device in scan");

                return false;
            }

            // Example: a single match is opened directly even with the finder on; three matches
            // with the finder off open only the first one found, and the rest are ignored.
            if(ingenicoDevices.size() == 1 || terminalFinderOn != true)
            {
                //only one device found or the terminalfinder disabled
                this.services.addUsbServicesListener(servicesListener);

                UsbDevice commDevice = ingenicoDevices.get(0);

                this.communicator = new USBCommunicator(baxiListener);

                // The result of opening the device becomes the result of open; the listener is
                // already registered either way.
                return this.communicator.openCommunication(commDevice);
            }

            //more than one usbdevice, start terminalFinder 
            this.services.addUsbServicesListener(servicesListener);

            //create a new terminalfinder object to find the right terminal
            terminalFinder = new USBTerminalFinder(ingenicoDevices, terminalID, baxiListener, this);

            //send the current terminalID to the linklayer
            baxiListener.sendTerminalIDToLinklayer(terminalID);

            //the terminalfinder takes over from here
            return true;

        }
        catch(SecurityException | UsbException | UsbNotActiveException | UsbDisconnectedException
                | InterruptedException | USBIFaceAlreadyClaimedException e)
        {
            // Any setup failure is only logged, and open returns false below.
            baxiListener.sendLog(e.getMessage());
        }
        return false;
    }

    /**
     * Reset all members related to finding terminal
     */
    public void noTerminalFoundClean()
    {
        // After this no finder or communicator remains, so sendMessage reports a Write error until
        // open runs again.
        if(services != null && servicesListener != null) //remove instances of the services if they exists
        {
            services.removeUsbServicesListener(servicesListener);
        }

        //clean attributes
        terminalFinder = null;
        // Dropping the communicator also stops the attach and detach handlers from acting on any
        // device.
        communicator = null;
        findingTerminal = false;
    }

    /**
     * decline the previous terminal and try the next one
     */
    public void badTerminalFound()
    {
        if(terminalFinder != null)
        {
            terminalFinder.badTerminalFound();
        }
        else
        {
            baxiListener.sendErrorToLinkLayer(USBErrorReason.Scan,
                    "terminalfinder not set when bad terminal was found");
        }
    }

    /**
     * Accept the found terminal and continue the transaction
     */
    public void foundTerminal()
    {
        if(terminalFinder != null)
        {
            terminalFinder.foundTerminal();
            // Clearing the finder and the flag sends later messages to the communicator, which
            // must be set by then.
            terminalFinder = null;
            findingTerminal = false;
        }
        else
        {
            baxiListener.sendErrorToLinkLayer(USBErrorReason.Scan,
                    "terminalfinder not set when the right terminal was found");
        }

    }

    /**
     * This method sets a communicator if none is set yet
     */
    public void setCommunicator(USBCommunicator communicator)
    {
        // A communicator already set, such as one from a single-device open, is kept, and the
        // argument is ignored.
        if(this.communicator == null)
        {
            this.communicator = communicator;
        }
    }

    public void setTerminalID(String terminalID)
    {
        this.terminalID = terminalID;
    }
}
