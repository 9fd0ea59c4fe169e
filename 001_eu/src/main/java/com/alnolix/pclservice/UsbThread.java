/*
 * Runs a background thread that links a USB serial companion device to the service's IP threads.
 * The run loop polls once a second for an activated companion name. It then polls for a permitted,
 * plugged device that maps to an activated companion, and opens it with connect(). Next it starts
 * the IP RX/TX threads through manageConnectedSocket() and reads the serial port in 100 ms slices,
 * passing the data to the service's update handler. write() sends data from other threads under
 * mUsbSerialPortLock, and cancel() ends the loop. A broadcast receiver registered in the
 * constructor tracks attach and detach. Detaching the current companion closes the port, which
 * clears mUsbConnected and sends run back to waiting.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Message;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

class UsbThread extends Thread
{
    private static final String TAG = "PCLSERVICELIB_1.9.23";
    /**
     * Set true when run starts and cleared only by cancel(); every wait loop and the read loop
     * re-check it.
     */
    private boolean mThreadRunning;
    private String mActivatedCompanion;
    private final BluetoothService bluetoothService;
    private UsbManager mUsbManager;
    /**
     * Non-null only while a port is open; connect() sets it and closeUsbSerialPort() clears it
     * under mUsbSerialPortLock.
     */
    private UsbSerialPort mUsbSerialPort;
    /**
     * True only between a successful open in connect() and the next closeUsbSerialPort(); it keeps
     * the inner read loop alive.
     */
    private boolean mUsbConnected;
    /**
     * Static, so one lock is shared by every UsbThread instance; write() and closeUsbSerialPort()
     * take it so the port cannot be nulled mid-write.
     */
    static final Object mUsbSerialPortLock = new Object();
    /**
     * Set by connect() or an attach broadcast; a detach broadcast compares against its device and
     * clears it.
     */
    private PclUtilities.UsbCompanion mUsbCompanion;
    private UsbDeviceConnection mUsbDeviceConnection;
    private static final String ACTION_USB_PERMISSION = "com.alnolix.pclservice.USB_PERMISSION";
    /**
     * The receiver calls notify on this object after each permission result.
     */
    private Object mSyncObject;

    @TargetApi(12)
    public UsbThread(BluetoothService bluetoothService) 
    {
    	// Below API 12 mUsbManager stays null and the receiver is never registered.
    	this.mUsbManager = null;
    	this.mUsbCompanion = null;
    	this.mUsbDeviceConnection = null;
    	this.mSyncObject = new Object();
        
        this.bluetoothService = bluetoothService;

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) 
    	{ // API Level >= 12 (Honeycomb MR 1)
    		this.mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);
    		if (this.mUsbManager != null)
    		{
    	        PendingIntent.getBroadcast(bluetoothService, 0, new Intent(ACTION_USB_PERMISSION), 0);
    	        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
    	       
    	        // One receiver handles the permission result, system attach and detach, and the
    	        // service's own attach action.
    	        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    	        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    	        filter.addAction("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED");
    	        bluetoothService.registerReceiver(mUsbReceiver, filter);
    	    }
    	}
    }
    
    /**
     * Creates the latch before starting both threads, then blocks until it has been counted down
     * twice; an interrupt is only printed and the method returns without waiting.
     */
    private void manageConnectedSocket() 
    {
    	// Start the threads that manage the connection and perform transmissions
    	bluetoothService.mLatch = new CountDownLatch(2);
    	bluetoothService.mIpThread = new IpThread(bluetoothService);
    	bluetoothService.mIpThread.start();
    	bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
    	bluetoothService.mIpTxThread.start();
    	try 
    	{
			bluetoothService.mLatch.await();
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
    	PclService.PclLog.d(TAG, "UsbThread: manageConnectedSocket Threads running");
    }
    
    
    /**
     * Only threads that exist and are still alive are cancelled, so a second call after they end
     * does nothing.
     */
    private void manageDisconnectedSocket()
    {
    	// Cleanly close the TX thread
    	if (bluetoothService.mIpTxThread != null)
    	{
    		if (bluetoothService.mIpTxThread.isAlive())
    			bluetoothService.mIpTxThread.cancel();
    	}
    	
    	// Cleanly close the RX thread
    	if (bluetoothService.mIpThread != null)
    	{
    		if (bluetoothService.mIpThread.isAlive())
    			bluetoothService.mIpThread.cancel();
    	}
    }

    /**
     * Uses the first activated companion the set yields, then needs permission, an open
     * connection, a serial port and a successful open; true only when all succeed.
     */
    private boolean connect()
    {
    	UsbDevice device = null;

    	// Cleared first so any failed attempt leaves the read loop disabled.
    	this.mUsbConnected = false;
        Set<PclUtilities.UsbCompanion> usbComps = bluetoothService.mPclUtil.getUsbCompanions();
        for (PclUtilities.UsbCompanion usbComp : usbComps)
        {
        	if (usbComp.isActivated())
        	{
        		device = usbComp.getUsbDevice();
        		this.mUsbCompanion = usbComp;
        		break;
        	}
        }
            	
    	if (device != null)
    	{
	    	PclService.PclLog.d(TAG, "UsbThread: connect to " + mUsbCompanion.getName());
	    	if (mUsbManager.hasPermission(device)) 
	        {
		        this.mUsbDeviceConnection = mUsbManager.openDevice(device);
		        if (this.mUsbDeviceConnection != null)
		        {
		        	this.mUsbSerialPort = bluetoothService.mPclUtil.getUsbSerialPort(device);
		        	if (this.mUsbSerialPort != null)
		        	{
		        	try 
		        	{
						mUsbSerialPort.open(mUsbDeviceConnection);
						this.mUsbConnected = true;
						return true;
					} 
		        	catch (IOException e) 
		        	{
						// Release the connection, so a retry does not leak it.
						mUsbDeviceConnection.close();
						mUsbDeviceConnection = null;
						return false;
					}
		        }
		        else
		        {
		        	PclService.PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
		        	// No serial port matches the device, so the opened connection is released.
		        	mUsbDeviceConnection.close();
		        	mUsbDeviceConnection = null;
		        }
		        } 
		        else
		        {
		        	PclService.PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
		        }
	        } 
	        else
	        {
	            PclService.PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
	        }
    	}
    	else
    	{
        	PclService.PclLog.e(TAG, "UsbThread: connect device is null!");
    	}
    
    	return false;
    }
    
    
    @Override
    public void run() 
    {
    	PclService.PclLog.d(TAG, "UsbThread: Started");

        mThreadRunning = true;
		Boolean bFound = false;
        Set<UsbDevice> usbDevices;
        
        // Main thread loop.
        while (mThreadRunning)
        {
        	// Wait the device that is activated as companion in Pcl Utilities
            do 
            {
                // Polls once per second; an interrupt from cancel() just cuts the sleep short, and
                // the loop condition then sees mThreadRunning false.
                mActivatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();

                // If device not found wait 1 second before searching again.
                if (mActivatedCompanion == null)
                {
                	try 
                	{
                		sleep(1000);
                	}
                	catch (InterruptedException e) 
                	{
                		e.printStackTrace();
                	}
                }
            } 
            while (mThreadRunning && (mActivatedCompanion == null));
            
            
            /// In this place we have a device that is activated as companion in Pcl Utilities
            if (!mThreadRunning)
            {// Cancelling thread
            	break;
            }

            PclService.PclLog.i(TAG, "UsbThread: Activated companion = "+mActivatedCompanion);
                        
	        // Look for an UsbCompanion that is also plugged at Android level
            bFound = false;
            do
            {
	            PclService.PclLog.w(TAG, "UsbThread: getUsbDevices");
		        usbDevices = bluetoothService.mPclUtil.getUsbDevices();
		        // Devices without permission are skipped, so a companion plugged in but not
		        // granted keeps this loop polling every second.
		        for (UsbDevice usbDevice : usbDevices)
		        {
		        	if (mUsbManager.hasPermission(usbDevice))
		        	{
			        	PclService.PclLog.w(TAG, "UsbThread: getUsbCompanion");
			        	PclUtilities.UsbCompanion usbComp = bluetoothService.mPclUtil.getUsbCompanion(usbDevice);
			        	if (usbComp != null && usbComp.isActivated())
			        	{// Android just plugged the activated companion.
			        		bFound = true;
			        	}
		        	}
		        }
		        if (!bFound) 
		        {// We haven't detected any activated companion!
		        	try 
		        	{
		        		sleep(1000);
		        	} 
		        	catch (InterruptedException e) 
		        	{
		        		e.printStackTrace();
		        	}
		        }
            }
            while (mThreadRunning && !bFound);
	        
            if (!mThreadRunning)
            {// Cancelling thread
            	break;
            }
            
            PclService.PclLog.w(TAG, "UsbThread: Activated companion is plugged!");
            // After a failed connect, waits a second and restarts from the companion-name check;
            // an interrupt here restores the flag and leaves the loop for cleanup.
            if (!connect())
            {// Error ,connect return false
            	PclService.PclLog.e(TAG, "UsbThread: connect failed!");
		        try 
		        {
					sleep(1000);
				}
		        catch (InterruptedException e) 
		        {
                    Thread.currentThread().interrupt();
                    PclService.PclLog.d(TAG, "UsbThread: Interrupted");
                    break;
				}
            	continue;
            }
            
            // cancel() may have run during connect(); its closeUsbSerialPort() also clears
            // mUsbConnected, so the read loop below is skipped.
            if (mThreadRunning)
            {// Start threads
    	    	manageConnectedSocket();
            }
            else
            {
    	    	PclService.PclLog.d(TAG, "UsbThread: Cancelled");
            }
            
            // Loop While Running & Connected
            while (mThreadRunning && mUsbConnected) 
            {
                int bytes = -1;
        		// A new array each pass means the one handed to the handler is never overwritten
        		// by a later read.
        		byte[] buffer = new byte[8192];

                // Read once: the USB receiver may clear the field at any time.
                UsbSerialPort port = mUsbSerialPort;
                if (port != null)
                {
                	try 
                	{
                		// Blocks at most 100 ms, so the loop re-checks its flags about ten times a
                		// second even with no traffic.
                		bytes = port.read(buffer, 100);
                    }
                	catch (IOException e) 
                    {
            	    	PclService.PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                     	bytes = -1;
                		// Closing clears mUsbConnected, ending this loop; the IP threads are then
                		// stopped and the outer loop waits for a companion again.
                		closeUsbSerialPort();
                		manageDisconnectedSocket();
					}
                }

                if (bytes > 0)
                {// Update buffer with the incoming data
            		// dispatchMessage runs the handler on this thread, not via its queue; arg1
            		// carries the count, so a 12-byte read sends arg1 12 and only the first 12 of
            		// 8192 entries are valid.
            		Message msg = bluetoothService.mUpdateHandler.obtainMessage(4944, bytes, -1, buffer);
            		bluetoothService.mUpdateHandler.dispatchMessage(msg);
                }
            }
            PclService.PclLog.w(TAG, "UsbThread: After Running && Connected");
        }
        
        // Force close of threads
        closeUsbSerialPort();
    	manageDisconnectedSocket();
	    bluetoothService.unregisterReceiver(mUsbReceiver);
    	PclService.PclLog.d(TAG, "UsbThread: Ended");
    }
    
    /**
     * Copies the first len bytes, so a len larger than bytes.length throws
     * ArrayIndexOutOfBoundsException; with no open port the data is dropped.
     */
    public void write(byte[] bytes, int len) 
    {
    	int nWritten;
    	
       	byte[] data = new byte[len];
    	nWritten = 0;
    			
    	for (int i=0;i<len;i++)
    		data[i] = bytes[i];
    	
    	synchronized(mUsbSerialPortLock)
    	{
    		if (mUsbSerialPort != null)
    		{
    			do 
    			{
    				try 
    				{
    					// Sends only what is still unsent: with len 100 and a first write of 64,
    					// the next chunk is data[64..99], 36 bytes.
    					ByteBuffer bb = ByteBuffer.wrap(data, nWritten, len - nWritten);
    					byte[] chunk = new byte[bb.remaining()];
    					bb.get(chunk);
    					nWritten += mUsbSerialPort.write(chunk, 100);
    				} 
    				catch (IOException e) 
    				{
    			        PclService.PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
    			        // An IOException stops the loop, leaving the rest unsent without telling
    			        // the caller.
    			        break;
    				}
    			}
    			while (nWritten < len);
    		}
    	}
    }

    /**
     * Closing the port ends the read loop, and interrupt() cuts short any sleep in the wait loops.
     */
    void cancel()
    {
    	PclService.PclLog.d(TAG, "UsbThread: Cancelling...");
    	mThreadRunning = false;
    	closeUsbSerialPort();
    	interrupt();
    }
    
    /**
     * Port close and null happen under the lock; mUsbConnected is cleared on every call, even when
     * nothing was open.
     */
    public void closeUsbSerialPort()
    {
    	PclService.PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
    	synchronized(mUsbSerialPortLock)
    	{
	    	if (this.mUsbSerialPort != null)
	    	{
				try 
				{
					this.mUsbSerialPort.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
	    		this.mUsbSerialPort = null;
	    	}
    	}
    	
    	if (this.mUsbDeviceConnection != null)
    	{
            this.mUsbDeviceConnection.close();
    	}
    	
    	this.mUsbConnected = false;
    }
    
    
    /**
     * Each branch synchronizes on the receiver object itself, not on UsbThread.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() 
    {
        @TargetApi(12)
		public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            UsbDevice device;

            if (ACTION_USB_PERMISSION.equals(action)) 
            {// We have asked for permission to the USB device
                synchronized (this) 
                {
                    device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A missing extra counts as refused; either way the outcome is only logged.
                    if (intent.getBooleanExtra("permission", false)) 
                    {// The permission to communicate with device is granted.
                    	PclService.PclLog.i(TAG, "UsbThread: Permission granted for device\n" + device);
                    }
                    else 
                    {// The permission to communicate with device is NOT granted.
                    	PclService.PclLog.w(TAG, "UsbThread: Permission refused for device\n" + device);
                    }
                    synchronized (mSyncObject)
                    {
                        // Wakes one thread waiting on mSyncObject, whether permission was granted
                        // or refused.
                        mSyncObject.notify();
                    }
                }
                
            } 
            else if ("com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED".equals(action)) 
            {
                synchronized (this) 
                {
                	device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                	if(device != null)
                	{
                		PclService.PclLog.i(TAG, "UsbThread: Device attached\n" + device);
                        
                        // Records a companion only when none is set, so attaching a second device
                        // does not replace the current one; getUsbCompanion may return null.
                        if (UsbThread.this.mUsbCompanion == null)
                        {
                        	UsbThread.this.mUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(device);
                        }

                	}
                }
            } 
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) 
            {
                synchronized (this) 
                {
                	device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                	if(device != null)
                	{
                		PclService.PclLog.i(TAG, "UsbThread: Device attached\n" + device);
                        
                        // Same handling as the service's own attach action above.
                        if (UsbThread.this.mUsbCompanion == null)
                        {
                        	UsbThread.this.mUsbCompanion = bluetoothService.mPclUtil.getUsbCompanion(device);
                        }
                	}
                }
            } 
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
            {
                synchronized (this) 
                {
                	device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                	if(device != null)
                	{
                		PclService.PclLog.w(TAG, "UsbThread: Device detached\n" + device);
                        if (UsbThread.this.mUsbCompanion != null)
                        {
                        	// Only a detach of the companion's own device tears down the
                        	// connection; other devices are ignored, and clearing mUsbCompanion
                        	// lets the next attach set a new one.
                        	if (device.equals(UsbThread.this.mUsbCompanion.getUsbDevice()))
                        	{
                	    		closeUsbSerialPort();
                	    		manageDisconnectedSocket();
                        		UsbThread.this.mUsbCompanion = null;
                        	}
                        }
                	}
                }
            }
        }
    };
}
