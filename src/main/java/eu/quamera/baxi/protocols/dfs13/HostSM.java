/*
 * Runs a host-link worker thread that takes messages off the HOST queue, sends DATA payloads to
 * the host over a socket, and posts either the host's reply or a failure ControlCommand to the
 * DFS_13_CONTROLLER queue. startHostSM must be called before the loop handles a DATA or disconnect
 * message, because only startHostSM creates the socket wrapper. Before each send the socket is
 * connected if isConnected reports false, which also covers the case after a disconnect request
 * has closed it. Each sent request is followed by one receive before the next queued message is
 * taken.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.SocketIO;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

public class HostSM implements Runnable {
    
    private NetsMessageQueueMap _msgQueueMap;
    
    private SocketIO _clientSocketIO;
    
    private int _recTimeoutInMilliSeconds;
    
    public static final int MAX_SIZE_HOST_RECEIVE_BUF = 2048;
    public static final int APPLICATION_TIMEOUT = 60000;
    
    /**
     * This buffer is reused for every receive. Replies are copied into a new array of exactly the
     * received length, so the next poll can overwrite the buffer.
     */
    private byte[] _receivebuffer;
    
    /**
     * This flag is checked only after receive returns a message. Setting it stops the loop once
     * the next message arrives, and that message is not handled.
     */
    public boolean _exitThread = false;
    
    public HostSM(NetsMessageQueueMap queueMap){
        _receivebuffer = new byte[MAX_SIZE_HOST_RECEIVE_BUF];
        _msgQueueMap = queueMap;
        _exitThread = false;
    }
    
    public void startHostSM(int port,String ipAddress, int receiveTimeout){
        _recTimeoutInMilliSeconds = receiveTimeout;
        _clientSocketIO = new SocketIO(port, ipAddress);
    }

    public void stopHostSM(){
        
        if (null != _clientSocketIO) {
            _clientSocketIO.socketClose();
        }
        
    }
    
    /**
     * Failures reach the controller on the same queue as host replies, as ControlCommands of
     * user-message type ERROR.
     */
    private void reportToController(ControlCommand.EnCommand cmd) {
        ControlCommand controlCommand = new ControlCommand(cmd, Message.UsrMsgType.ERROR);
        _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("HostSM.ReportToController", controlCommand);
    }   
    
    private boolean handleSendToHostRequest(DataReceived dataToHost){
        boolean bConnected = _clientSocketIO.isConnected();
        boolean bSuccess = false;    
        
        //Is the socket connected? If not try to connect
        if (!bConnected){
           bConnected = _clientSocketIO.connect();
        }
        
        //Connected or just connected?
        if (bConnected){
            
            //Now send the request
            int sentBytes = _clientSocketIO.send(dataToHost.getdata(),_recTimeoutInMilliSeconds);
            
            // Only a complete send counts as success. If a 120-byte request reports 80 bytes sent,
            // HOST_SEND_FAIL goes to the controller and no reply is awaited.
            if (sentBytes == (dataToHost.getdata()).length) {
                bSuccess = true;
            }
            else
            {
                reportToController(ControlCommand.EnCommand.HOST_SEND_FAIL);
            }
        }
        else
        {
            reportToController(ControlCommand.EnCommand.HOST_CONNECT_FAILED);   
        }
 
        return bSuccess;
    }
    
    private void receiveHostResponse() {
        //Try to receive response from host
        int receiveLength = _clientSocketIO.pollReceive(this._receivebuffer, MAX_SIZE_HOST_RECEIVE_BUF, _recTimeoutInMilliSeconds);

        // A length of zero or less is treated as no reply and is reported as HOST_NO_RESPONSE.
        if (receiveLength > 0) {
            DataReceived dataMsg = new DataReceived(Message.Type.DATA);
            dataMsg.setdata(new byte[receiveLength]);
            System.arraycopy(this._receivebuffer, 0, dataMsg.getdata(), 0, receiveLength);
            _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("HostSM.ReceiveHostResponse", dataMsg);
        } else {
            //No response from host
            reportToController(ControlCommand.EnCommand.HOST_NO_RESPONSE);
        }
    }
    
    public void doMainHostSMLoop(){
       
         // The try wraps the whole loop, so any exception, such as a failed cast or a socket
         // wrapper that was never created, ends the loop and the thread without any report.
         try{
            
            while(true){
                Message msg = _msgQueueMap.getMessageQueueHandler(QueueType.HOST).receive("HostSM.DoMainHostSMLoop",0);
                
                //Are we asked to exit?
                if(_exitThread == true){
                    break;
                }
                
                //Dispatch on the message type
                switch(msg.getMsgType()){
                    case DATA:
                
                        //We want to send data to host
                        DataReceived dataToHost = (DataReceived) msg;
                        
                        //Try to send it and then wait for the response
                        if (handleSendToHostRequest(dataToHost)){
                            receiveHostResponse();
                        }
                        
                        break;
                    case CONTROL_COMMAND:
                        ControlCommand cmd  = (ControlCommand) msg;
                        
                        if (cmd.getctrlCmd() == ControlCommand.EnCommand.HOST_DISCONNECT_REQ){
                            //asked to disconnect - close
                            this._clientSocketIO.socketClose();
                        }
                        
                        break;
                    default:
                        NetsError.getInstance().fatal("DoMainHostSMLoop unknown message.");
                        break;
                }
            }
            
        }catch(Exception e){
        }
    }
    
    @Override
    public void run(){
        doMainHostSMLoop();
    }
    
}
