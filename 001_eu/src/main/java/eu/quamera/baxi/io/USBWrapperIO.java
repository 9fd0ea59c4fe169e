/*
 * Links the USB layer to the DFS13 message queues. Open, close and send calls are forwarded to a
 * UsbWrapper built in the constructor, with this object as its listener. Errors and received bytes
 * become messages on the DFS_13_LOW_LEVEL queue. Connect and disconnect notifications become
 * control commands on the DFS_13_CONTROLLER queue. connectionStatus, shared by error and
 * notification handling, keeps a repeated notification from being queued twice.
 */
package eu.quamera.baxi.io;

import android.content.Context;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerUSBErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

public class USBWrapperIO extends TerminalIO implements USBIOListener {

    private UsbWrapper usbWrapper;
    private NetsMessageQueueMap msgQMap = null;
    private FileAccess fileAccess;
    /**
     * Set once a CLIENT_CONNECTED command is queued; cleared by a queued disconnect or a
     * DeviceNotFound error.
     */
    private boolean connectionStatus = false;

    public USBWrapperIO(NetsMessageQueueMap msgQMap, String deviceName, String terminalVendor,
            FileAccess fileAccess, Context applicationContext) {
        this.msgQMap = msgQMap;
        this.fileAccess = fileAccess;
        usbWrapper = new UsbWrapper(applicationContext, this, terminalVendor, deviceName);
    }

    public void dispose() {

    }

    /**
     * connect and disconnect do no work and return true; the device is opened and closed through
     * open and close.
     */
    public boolean connect() {
        return true;
    }

    public boolean disconnect() {
        return true;
    }

    /**
     * UsbWrapper finds the device by the name given to its constructor, so port, baud and device
     * here do not choose the device.
     */
    public boolean open(int port, int baud, String device) {
        if (usbWrapper != null) {
            return usbWrapper.open(port, baud, device);
        }
        else {
            return false;
        }
    }

    public boolean isOpen() {
        return usbWrapper.isOpen();
    }

    public boolean close(boolean bUserClose) {
        return usbWrapper.close(bUserClose);
    }

    /**
     * Returns true whenever a wrapper exists, whatever the wrapper's send returns.
     */
    public boolean sendMessage(byte[] buf, int length) {
        if (usbWrapper != null) {
            usbWrapper.sendMessage(buf, length);
            return true;
        }
        return false;
    }

    @Override
    public void sendErrorToLinkLayer(USBErrorReason reason, String message) {
        DFS13LinkLayerUSBErrorMessage msg = null;

        // Each reason except Close becomes an error message for the link layer; Close is only
        // printed and logged, so it never reaches the queue.
        switch (reason) {
            case Init:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.INIT);
                break;
            case Close:
                BaxiDebug.Print(message);
                break;
            case Connect:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.CONNECTION);
                break;
            case Read:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.READ);
                break;
            case Scan:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.SCAN);
                break;
            case Write:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.WRITE);
                break;
            case DeviceNotFound:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.DEVICE_NOT_FOUND);
                // Clearing the flag lets the next CLIENT_CONNECTED notification be queued once the
                // terminal is found again.
                connectionStatus = false;//the terminal is disconnected
                break;
            default:
                msg = new DFS13LinkLayerUSBErrorMessage(
                        DFS13LinkLayerUSBErrorMessage.ErrorReason.GENERAL);
                break;
        }

        // Every error is logged at LOG_ERR, Close included, whether or not a message is queued.
        fileAccess.writeToLog(enTraceLevel.LOG_ERR, message);

        if (msg != null) {
            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                    .send("TerminalIO (USBWrapperIO).sendErrorToLinkLayer", msg);
        }
    }

    @Override
    public void sendToLinkLayer(byte[] buffer) {

        DataReceived msg = new DataReceived(Message.Type.DATA);
        msg.setdata(buffer);

        msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                .send("TerminalIO (USBWrapperIO).sendToLinkLayer ", msg);
    }

    /**
     * Queues a command only on a change of state. With connectionStatus false, CLIENT_CONNECTED
     * queues one command and sets it true, and a second CLIENT_CONNECTED queues nothing.
     * UsbWrapper's detach receiver sends CLIENT_DISCONNECTED and then closes the communicator,
     * which sends it again; the second is dropped here. Being synchronized, two concurrent calls
     * cannot both see the old status and queue the same command.
     */
    @Override
    public synchronized void sendNotificationToLinkLayer(USBNotificationType type) {
        switch (type) {
            case CLIENT_CONNECTED:
                if (!connectionStatus) {
                    ControlCommand cmd_connected = new ControlCommand(
                            ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send(
                            "TerminalIO(UsbWrapperIO).ListenForClients", cmd_connected);
                    connectionStatus = true;
                }
                break;
            case CLIENT_DISCONNECTED:
                if (connectionStatus) {
                    ControlCommand cmd_disconnected = new ControlCommand(
                            ControlCommand.EnCommand.SOCKET_CLIENT_DISCONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_DISCONNECTED);
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send(
                            "TerminalIO(UsbWrapperIO).ListenForClients", cmd_disconnected);
                    connectionStatus = false;
                }
                break;
            default:
                NetsError.getInstance().fatal(
                        "UsbWrapperIO: Could not send Notification to link layer. Notification unknown.");
                break;
        }
    }

    /**
     * Log lines use LOG_ALWAYS, unlike errors, which use LOG_ERR.
     */
    public void sendLog(String message) {
        fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, message);
    }
}
