/*
 * Opens a numbered serial port through the gnu.io serial API, passes received bytes through a
 * SerialReader into an in-memory pipe that callers read via getInputStream, and writes commands
 * straight to the port. open builds the platform port name, opens and configures the port and
 * registers the reader. When a device string is given, open also starts a background monitor that
 * polls about every 200 ms. On non-Linux hosts the monitor reopens the port when it appears in the
 * system port list and releases it when it disappears, so the port handle, pipes and open flag are
 * shared between caller threads and the monitor thread. close stops and joins the monitor before
 * it releases the pipes and the port.
 */
package eu.quamera.baxi.io;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SerialWrapper {

    /**
     * Handed to every SerialReader created in portOpen, including reopenings by the monitor; only
     * the next open call replaces it.
     */
    private SerialDataReceivedListener listener = null;
    private SerialReader serialReader = null;
    // Volatile: the port monitor thread replaces these while callers use them.
    private volatile SerialPort serialPort = null;
    private volatile PipedInputStream myInputStream = null;
    private volatile PipedOutputStream myOutputStream = null;
    private volatile boolean isPortOpen = false;
    
    /**
     * Recorded by every open call, even when the port is already open and nothing else is redone.
     */
    private int port;
    private int baud;
    private int dataBits;
    private int parity;
    private int stopBits;
    private int flow;
    /**
     * An empty string means no port monitor is started; open calls length() on it after a
     * successful port open, so null throws NullPointerException there.
     */
    private String deviceString;
    
    /**
     * Created by open and run on serialPortMonitorThread; close stops both and clears the thread
     * reference so a later open can start a new monitor.
     */
    private SerialPortMonitor serialPortMonitor;
    private MonitorThread serialPortMonitorThread;
    
    /**
     * Port names are built as prefix plus number; getComPortString applies the Linux offset.
     */
    private static final String BASE_COM_STR_WIN = "COM";
    private static final String BASE_COM_STR_LINUX = "/dev/ttyS";
    
    /**
     * Numeric constant that indicates 5 data bits
     */
    public final static int DATABITS_5 = 5;
    /**
     * Numeric constant that indicates 6 data bits
     */
    public final static int DATABITS_6 = 6;
    /**
     * Numeric constant that indicates 7 data bits
     */
    public final static int DATABITS_7 = 7;
    /**
     * Numeric constant that indicates 8 data bits
     */
    public final static int DATABITS_8 = 8;
    /**
     * Numeric constant that indicates 1 stop bit
     */
    public final static int STOPBITS_1 = 1;
    /**
     * Numeric constant that indicates 2 stop bits
     */
    public final static int STOPBITS_2 = 2;
    /**
     * Numeric constant that indicates 1,5 stop bits
     */
    public final static int STOPBITS_1_5 = 3;
    /**
     * Numeric constant that indicates no parity
     */
    public final static int PARITY_NONE = 0;
    /**
     * Numeric constant that indicates odd parity
     */
    public final static int PARITY_ODD = 1;
    /**
     * Numeric constant that indicates even parity
     */
    public final static int PARITY_EVEN = 2;
    /**
     * Numeric constant that indicates mark parity
     */
    public final static int PARITY_MARK = 3;
    /**
     * Numeric constant that indicates space parity
     */
    public final static int PARITY_SPACE = 4;
    /**
     * Numeric constant that indicates no flow control
     */
    public final static int FLOWCONTROL_NONE = 0;
    /**
     * Numeric constant that indicates RTS/CTS hardware flow control on input
     */
    public final static int FLOWCONTROL_RTSCTS_IN = 1;
    /**
     * Numeric constant that indicates RTS/CTS hardware flow control on output
     */
    public final static int FLOWCONTROL_RTSCTS_OUT = 2;
    /**
     * Numeric constant that indicates XON/XOFF software flow control on input
     */
    public final static int FLOWCONTROL_XONXOFF_IN = 4;
    /**
     * Numeric constant that indicates XON/XOFF software flow control on output
     */
    public final static int FLOWCONTROL_XONXOFF_OUT = 8;
    
    
    /**
     * No port is touched until open is called.
     */
    public SerialWrapper() {
    }

    /**
     * Open Serial Port
     * @throws SerialWrapperNotInitialisedException 
     */
    public boolean open(int port, int baud, int dataBits, 
                        int parity, int stopBits, int flow, 
                        String deviceString, SerialDataReceivedListener listener) throws SerialWrapperNotInitialisedException{
        this.listener = listener;
        this.port = port;
        this.baud = baud;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flow = flow;
        this.deviceString = deviceString;
        
        // A second open while the port is open changes no connection and only returns true.
        if(!isPortOpen){
            isPortOpen = portOpen(port);
            
            // Activate a serial port monitor only when the port open succeeded
            // and a device string is provided by the host, and none is running yet
            if(isPortOpen==true && deviceString.length() > 0
                    && (serialPortMonitorThread == null || !serialPortMonitorThread.isAlive())){
                // The alive check stops a second monitor from starting while one from an earlier
                // open still runs; the monitor keeps its own copy of the port number for later
                // reopenings.
                serialPortMonitor = new SerialPortMonitor(port, baud);
                serialPortMonitorThread = new MonitorThread(serialPortMonitor);
                serialPortMonitorThread.start();
            }
        }
        return isPortOpen;
    }
    
    protected boolean portOpen(int port) throws SerialWrapperNotInitialisedException{
        String comPortString = getComPortString(port);
        
        // Close a previous opened port
        if(serialPort != null){
            // Closing the earlier handle first keeps the ownership check below from seeing this
            // wrapper's own previous handle as another owner.
            serialPort.close();
        }
        
        CommPortIdentifier portIdentifier;
        try {
            portIdentifier = CommPortIdentifier.getPortIdentifier(comPortString);
        } catch (NoSuchPortException ex) {
            throw new SerialWrapperNotInitialisedException("No such port");
        }

        // This check catches ownership known before the attempt; the open call below can still
        // fail with PortInUseException, which maps to the same message.
        if (portIdentifier.isCurrentlyOwned()) {
            // Port is in use
            throw new SerialWrapperNotInitialisedException("Port is already in use, can't open it");
        } else {
            // Try to open com port
            CommPort commPort;
            try {
                // The class name is registered as owner, and open waits up to 2000 ms for the port
                // to become free.
                commPort = portIdentifier.open(this.getClass().getName(), 2000);
            } catch (PortInUseException ex) {
                throw new SerialWrapperNotInitialisedException("Port is already in use, can't open it");
            }

            if (commPort instanceof SerialPort) {
                serialPort = (SerialPort) commPort;
                try {
                    // The frame format is fixed here at 8 data bits, one stop bit and even parity
                    // with no flow control; only the baud rate comes from the caller.
                    serialPort.setSerialPortParams(baud, DATABITS_8, STOPBITS_1, PARITY_EVEN);
                    serialPort.setFlowControlMode(FLOWCONTROL_NONE);
                } catch (UnsupportedCommOperationException ex) {
                    throw new SerialWrapperNotInitialisedException("Could not set serial port params");
                }
                
                // Data-available events drive the SerialReader registered below; parity error
                // events are switched off.
                serialPort.notifyOnDataAvailable(true);
                serialPort.notifyOnParityError(false);

            }
            
            try {
                // A fresh pipe is made on every open or reopen, so a stream obtained earlier from
                // getInputStream still refers to the old pipe.
                myInputStream = new PipedInputStream();
                myOutputStream = new PipedOutputStream(myInputStream);
            } catch (IOException ex) {
                throw new SerialWrapperNotInitialisedException("Could not create InputStream");
            }
                
            try {
                // The reader gets the port's input stream and the writing end of the pipe, so
                // received bytes reach readers of getInputStream; on failure close tears down the
                // monitor, pipes and port before the exception is rethrown.
                serialPort.addEventListener(new SerialReader(this.listener, serialPort.getInputStream(), myOutputStream));
                return true;
            } catch (TooManyListenersException ex) {
                this.close();
                throw new SerialWrapperNotInitialisedException(ex);
            } catch (IOException ex) {
                this.close();
                throw new SerialWrapperNotInitialisedException(ex);
            }
        }
    }
    
    public boolean isOpen(){
        return isPortOpen;
    }
    
    public void close(){
        try {
            // The monitor is stopped first: its close sets isClosed, the interrupt cuts its 200 ms
            // sleep short, and join waits for it, so it cannot reopen the port while the rest is
            // released below.
            if(serialPortMonitorThread != null){
                serialPortMonitor.close();
                serialPortMonitorThread.threadStop();
                try {
                    serialPortMonitorThread.join();
                } catch (InterruptedException ex) {
                }
                serialPortMonitorThread = null;
            }
            
            // An IOException from either pipe close skips the remaining steps of the try, but
            // isPortOpen is still cleared at the end.
            if(myOutputStream != null){
                myOutputStream.close();
            }
            if(myInputStream != null){
                myInputStream.close();
            }
            if(serialPort != null){
                serialPort.close();
            }
            if(serialReader != null){
                serialReader = null;
            }
        } catch (IOException ex) {
        } 
        isPortOpen = false;
    }
    
    private static String getComPortString(int portNo){
        String baseComString;
        int comStringPortNo;
        
        // Linux device numbers start at zero, so port 1 becomes /dev/ttyS0 and port 3 becomes
        // /dev/ttyS2; elsewhere port 3 becomes COM3.
        if(isRunningLinux()){
            baseComString = BASE_COM_STR_LINUX;
            comStringPortNo = portNo-1;
        }else{
            baseComString = BASE_COM_STR_WIN;
            comStringPortNo = portNo;
        }
        
        return baseComString + Integer.toString(comStringPortNo);
    }

    private static int getPortNumFromPortString(String portName){
        int retVal = -1;
        
        if(portName != null){
            // Drops the first three characters, which fits the COM form: COM12 leaves 12 and gives
            // 12. A remainder that is not an integer returns -1, since NumberFormatException is an
            // IllegalArgumentException, and a name shorter than three characters throws
            // StringIndexOutOfBoundsException.
            String num = portName.substring(3, 3 + (portName.length()-3));
            try {
                retVal = Integer.parseInt(num);
            } catch (IllegalArgumentException e) {
            }
        }
        
        return retVal;
    }
    
    public InputStream getInputStream(){
        // The reading end of the pipe filled by SerialReader; null before the first open and
        // replaced on each reopen.
        return myInputStream;
    }

    public boolean sendData(byte[] data, int len) throws SerialWrapperNotInitialisedException {
        boolean retVal = false;
        

        // Only a wrapper that was never opened throws here, because close does not clear
        // serialPort.
        if(serialPort == null){
            throw new SerialWrapperNotInitialisedException("Port not open");
        }
        
        try {
            // Discard pending received data
            if(myInputStream.available() > 0){
                // Skips at most 1024 bytes, so a reply read from the pipe after sending belongs to
                // this command unless more than 1024 stale bytes were waiting.
                myInputStream.skip(1024);
            }
            
            // Write command data
            OutputStream os = serialPort.getOutputStream();
            // Writes go straight to the port, not through the pipe; an IOException is reported as
            // false rather than thrown.
            os.write(data, 0, len);
            retVal = true;
        } catch (IOException ex) {
            retVal = false;
        }
        return retVal;
    }
    
    public static boolean isRunningLinux(){
        // Substring match on the lowercased os.name: "linux" contains "nux", while "windows 10"
        // contains neither substring.
        String os = System.getProperty("os.name").toLowerCase();
        boolean isLinux = (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
        return isLinux;
    }
    
    public static boolean isRunningAndroid(){
        // Exact match on the lowercased java.runtime.name property.
        String os = System.getProperty("java.runtime.name").toLowerCase();
        boolean isAndroid = (os.equals("android runtime"));
        return isAndroid;
    }
    
    /**
     * Runs the SerialPortMonitor; threadStop only interrupts, so run ends only if isClosed or
     * isActive has also been cleared.
     */
    private class MonitorThread extends Thread{
        public MonitorThread(Runnable target){
            super(target);
        }
        public void threadStop(){
            if(this.isAlive() == true){
                interrupt();
            }
        }
        public void threadStart(){
            start();
        } 
    }
    
    private class SerialPortMonitor implements Runnable {
        private int port = 0;
        private int baud = 0;
        /**
         * Starts true and is changed only by the port scan, which is skipped on Linux, so on Linux
         * the port always counts as present and the removal branch never runs.
         */
        private boolean isPortExist = true;
        private boolean isActive = false;
        private boolean isClosed = false;
        private MonitorThread thread;

        public SerialPortMonitor(int port, int baud){
            this.baud = baud;
            this.port = port;
            
            isActive = true;
            isClosed = false;
        }
        
        /**
         * Clearing isActive ends the loop at its next check, and the interrupt cuts a pending
         * sleep short.
         */
        public void serialPortMonitorRemove(){
            if(isActive == true){
                isActive = false;
                thread.interrupt();
            }
        }
        
        /**
         * Only sets the flag; the outer close adds the interrupt and join that make run return
         * promptly.
         */
        public void close(){
            if(isClosed == false){
                isClosed = true;
            }
        }
        
        @Override
        public void run() {
            // Each pass waits about 200 ms; for port 3 on Windows it then looks for COM3 in the
            // system port list.
            while (isActive == true && isClosed == false) {
                // Check for the existence of the serial port
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                    // An interrupt while both flags still allow running just continues the loop.
                    if(isActive == false){
                        return;
                    }
                    if(isClosed == true){
                        return;
                    }
                }
                
                // On linux, don't search for the port and assume it exists
                if(isRunningLinux() == false){
                    Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
                    // Each non-matching name sets isPortExist false, and a match sets it true and
                    // stops the scan; an empty port list leaves the previous value in place.
                    while (ports.hasMoreElements()) {
                         CommPortIdentifier portIdentifier = ports.nextElement();
                         // Check if the name of incoming port matches the current port name
                         if(isRunningLinux()){
                            String portString = portIdentifier.getName();
                            int portNo = this.port - 1;
                            String currPortString = BASE_COM_STR_LINUX + portNo;
                            if (!portString.equals(currPortString)) {
                                isPortExist = false;
                            }else{
                                isPortExist = true;
                                break;
                            } 
                         }else{
                            String currPortString = BASE_COM_STR_WIN + this.port;
                            if (!portIdentifier.getName().equals(currPortString)) {
                              isPortExist = false;
                            }else{
                                isPortExist = true;
                                break;
                            } 
                         }
                    } // While all ports
                    
                    // If port exists && port closed >> reopen port
                    if (isPortExist == true && isPortOpen == false) {
                            try {
                                // Reopens with this monitor's port number and the outer class's
                                // current baud; a failure is logged and retried on the next pass.
                                portOpen(port);
                                isPortOpen = true;
                            } catch (SerialWrapperNotInitialisedException ex) {
                                Logger.getLogger(SerialWrapper.class.getName()).log(Level.SEVERE, null, ex);
                            }
                    }
                } // If not linux platform
                
                // Port removal: release the port if it no longer exists
                if (isPortExist == false && isPortOpen == true){
                    if(isRunningLinux() == false){
                        try {
                            // Closes the port's streams and removes its listener before closing
                            // it; the pipes stay until the next reopen or close.
                            if(serialPort != null){
                                serialPort.getInputStream().close();
                                serialPort.getOutputStream().close();
                                serialPort.removeEventListener();
                                serialPort.close();
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(SerialWrapper.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    
                    }
                    isPortOpen = false;
                }
             }
            // A loop that ends through its condition marks the port closed, while the returns in
            // the interrupt handler skip this line; the port handle itself is released by the
            // outer close.
            isPortOpen = false;
            return;
        }
    }
}
