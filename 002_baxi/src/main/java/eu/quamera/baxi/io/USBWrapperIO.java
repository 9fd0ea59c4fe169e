/*
 * Adapts USBWrapper to the USBIO interface and bridges its callbacks to the DFS13 link layer. Each
 * USBIO call is delegated to the wrapper. The inner IOListener given to the wrapper turns errors,
 * received data, connection changes and the terminal ID into messages on the DFS_13_LOW_LEVEL
 * queue, and writes logs through FileAccess. Two flags, shared between the listener and
 * terminalFound, gate notifications: connectionStatus lets each connect or disconnect go out once
 * per change, and findingTerminal suppresses them while a terminal search runs.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.EnTraceLevel;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.protocols.dfs13.linklayer.DFS13LinkLayerUSBControlMessage;
import eu.quamera.baxi.protocols.dfs13.linklayer.DFS13LinkLayerUSBErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

public class USBWrapperIO implements USBIO
{
    private USBWrapper usbwrapper;
    private NetsMessageQueueMap msgQMap;
    private FileAccess fileAccess;
    /**
     * Records whether the link layer was last told it is connected, so repeated notifications of
     * the same state are not resent.
     */
    private boolean connectionStatus = false;
    /**
     * Set when the terminal ID is sent for a search and cleared by terminalFound or a
     * DeviceNotFound error; it is separate from the wrapper's own flag of the same name.
     */
    private boolean findingTerminal = false;

    private class IOListener implements USBIOListener
    {

        /**
         * Called when an error occurs in the IO layer
         * 
         * @param reason
         *            reason for the error
         * @param message
         *            the error message
         */
        @Override
        public void sendErrorToLinkLayer(USBErrorReason reason, String message)
        {
            // Every reason except Close maps to a link-layer error message; Close is only printed
            // for debugging. All reasons, Close included, are still written to the error log
            // below.
            DFS13LinkLayerUSBErrorMessage msg = null;

            switch(reason)
            {
                case Close:
                    BaxiDebug.Print(message);
                    break;
                case Connect:
                    msg = new DFS13LinkLayerUSBErrorMessage(DFS13LinkLayerUSBErrorMessage.ErrorReason.CONNECTION);
                    break;
                case Read:
                    msg = new DFS13LinkLayerUSBErrorMessage(DFS13LinkLayerUSBErrorMessage.ErrorReason.READ);
                    break;
                case Scan:
                    msg = new DFS13LinkLayerUSBErrorMessage(DFS13LinkLayerUSBErrorMessage.ErrorReason.SCAN);
                    break;
                case Write:
                    msg = new DFS13LinkLayerUSBErrorMessage(DFS13LinkLayerUSBErrorMessage.ErrorReason.WRITE);
                    break;
                case DeviceNotFound:
                    msg = new DFS13LinkLayerUSBErrorMessage(
                            DFS13LinkLayerUSBErrorMessage.ErrorReason.DEVICE_NOT_FOUND);
                    // A missing device ends any search and marks the link as not connected, so a
                    // later CLIENT_CONNECTED is sent again.
                    connectionStatus = false;
                    findingTerminal = false;
                    break;
                default:
                    msg = new DFS13LinkLayerUSBErrorMessage(DFS13LinkLayerUSBErrorMessage.ErrorReason.GENERAL);
                    break;
            }

            fileAccess.writeToLog(EnTraceLevel.LOG_ERR, message);

            if(msg != null)
            {
                msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                        .send("TerminalIO (USBIO).sendErrorToLinkLayer", msg);
            }
        }

        /**
         * Called when data needs to be sent to link layer
         * 
         * @param buffer
         *            Byte buffer with the data
         */
        @Override
        public void sendToLinkLayer(byte[] buffer)
        {
            DataReceived msg = new DataReceived(Message.Type.DATA);
            msg.setdata(buffer);
            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (USBIO).sendToLinkLayer",
                    msg);
        }

        /**
         * Called when a notification needs to be sent to the link layer
         * 
         * @param type
         *            The type of the notification
         */
        @Override
        public void sendNotificationToLinkLayer(USBNotificationType type)
        {
            // While a search runs, connect and disconnect notifications are dropped entirely, not
            // deferred.
            if(!findingTerminal)
            {
                switch(type)
                {
                    case CLIENT_CONNECTED:
                        if(!connectionStatus) // Not connected already
                        {
                            // A control message built with true signals a connection; the
                            // disconnect branch builds one with false.
                            DFS13LinkLayerUSBControlMessage msgCon = new DFS13LinkLayerUSBControlMessage(true);
                            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                                    .send("TerminalIO(USBIO).SendTerminalIDToLinkLayer", msgCon);
                            connectionStatus = true;
                        }
                        break;

                    case CLIENT_DISCONNECTED:
                        if(connectionStatus) // was connected
                        {
                            DFS13LinkLayerUSBControlMessage msgDis = new DFS13LinkLayerUSBControlMessage(false);
                            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                                    .send("TerminalIO(USBIO).SendTerminalIDToLinkLayer", msgDis);
                            connectionStatus = false;

                        }
                        break;
                    default:
                        NetsError.getInstance().fatal(
                                "TcpServerIO: Could not send Notification to link layer. Notification unknown.");
                        break;
                }
            }
        }

        /**
         * Called to log a message to file
         * 
         * @param message
         *            The message to be logged
         */
        @Override
        public void sendLog(String message)
        {
            fileAccess.writeToLog(EnTraceLevel.LOG_ALWAYS, message);
        }

        @Override
        public void sendTerminalIDToLinklayer(String terminalID)
        {
            findingTerminal = true; //we are trying to find a terminal right now
            // Marking the link connected here means a later CLIENT_CONNECTED sends nothing, while
            // a CLIENT_DISCONNECTED after the search still reaches the link layer.
            connectionStatus = true;

            // The string constructor carries the terminal ID instead of a connection flag.
            DFS13LinkLayerUSBControlMessage msg = new DFS13LinkLayerUSBControlMessage(terminalID);

            //send the message to the linklayer
            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                    .send("TerminalIO(USBIO).SendTerminalIDToLinkLayer", msg);
        }
    }

    public USBWrapperIO(NetsMessageQueueMap msgQMap, FileAccess fileAccess, String terminalVendor,
            String terminalID, boolean terminalFinder)
    {
        this.fileAccess = fileAccess;
        this.msgQMap = msgQMap;
        // The listener is an inner instance, so its callbacks update this object's flags and use
        // its queue map and log.
        this.usbwrapper = new USBWrapper(new IOListener(), terminalVendor, terminalID, terminalFinder);
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public boolean connect()
    {
        // There is no separate connect step; the USB device is set up in open, so this just
        // reports success.
        return true;
    }

    @Override
    public boolean disconnect()
    {
        return true;
    }

    @Override
    public boolean open(int port, int baud)
    {
        return usbwrapper.open(port, baud);
    }

    @Override
    public boolean isOpen()
    {
        return usbwrapper.isOpen();
    }

    @Override
    public boolean close(boolean bUserClose)
    {
        return usbwrapper.close(bUserClose);
    }

    @Override
    public boolean sendMessage(byte[] buf, int length)
    {
        return usbwrapper.sendMessage(buf, length);
    }

    @Override
    public void badTerminalFound()
    {
        usbwrapper.badTerminalFound();
    }

    @Override
    public void terminalFound()
    {
        // Clearing the flag lets connect and disconnect notifications reach the link layer again
        // once the wrapper accepts the terminal.
        findingTerminal = false;
        usbwrapper.foundTerminal();
    }

    @Override
    public void setTerminalID(String terminalID)
    {
        usbwrapper.setTerminalID(terminalID);
    }

}
