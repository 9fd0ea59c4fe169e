/*
 * Background thread that keeps a Bluetooth RFCOMM link open to the configured paired device and
 * relays its traffic. It polls the service until a paired address is available, connects using a
 * connect mode remembered in shared preferences, starts the IP threads, and then reads the socket,
 * handing each chunk to the service handler as MSG_READ_BT. When a read ends or fails, it closes
 * the link, cancels the IP threads, waits two seconds and reconnects, until cancel() clears
 * mmBtRunning. write() and closeInStream() are reached from other threads through the handler.
 * They share BluetoothService.mBtSocketLock with the close methods, so a write never uses a stream
 * that is being closed and nulled.
 */
package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

/**
 * Background thread handling Bluetooth connection and data management
 */
class BluetoothThread extends Thread {

    /**
     * Replaced on each connect() attempt and kept across loop iterations.
     */
    private BluetoothSocket mmBtSocket; // The socket used for Bluetooth communications
    /**
     * True whenever there is no open socket. closeBtSocket acts only while it is false and then
     * sets it, so a second close call does nothing.
     */
    private boolean mmBtSocketClosed = true;
    private BluetoothDevice mmBtDevice; // The device we're connected to

    private InputStream mmBtInStream; // stream for DATA receiving
    private OutputStream mmBtOutStream; // stream for DATA sending
    // to control Bluetooth thread stop processing; true from construction, so a cancel() that
    // comes before run() starts is kept
    private volatile boolean mmBtRunning = true;
    /**
     * The service whose fields this thread reads and sets: adapter, address, mBtConnected, IP
     * threads, latch and queue.
     */
    private final BluetoothService bluetoothService;

    BluetoothThread(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    /**
     * 0 means no method has succeeded yet, 1 means the reflected insecure socket on channel 7
     * connected, 2 means the secure SPP socket connected. run() loads it from preferences and
     * connect() updates it.
     */
    int mmConnectMode = 0;

    private void manageConnectedSocket() {

        // A new latch is needed for each connection because a latch cannot be reset. await()
        // blocks until both counts are done; if interrupted it only logs and goes on.
        bluetoothService.mLatch = new CountDownLatch(2);
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();
        try {
            bluetoothService.mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        PclService.PclLog.d(BluetoothService.TAG, "manageConnectedSocket Threads running");
    }

    /**
     * Cancels without joining; null or finished threads are skipped.
     */
    private void manageDisconnectedSocket() {

        if (bluetoothService.mIpTxThread != null && bluetoothService.mIpTxThread.isAlive()) {
            bluetoothService.mIpTxThread.cancel();
        }
        if (bluetoothService.mIpThread != null && bluetoothService.mIpThread.isAlive()) {
            bluetoothService.mIpThread.cancel();
        }
    }

    private void writeConnectMode(int mode) {
        final String PREFERENCE_FILE_KEY = "com.alnolix.pclservicelib.PREFERENCE_FILE";
        Context context = bluetoothService.getApplicationContext();
        SharedPreferences sharedPref =
                context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("ConnectMode", mode);
        // commit() writes synchronously, so the mode is stored before connect() continues.
        editor.commit();
    }

    private int readConnectMode() {
        final String PREFERENCE_FILE_KEY = "com.alnolix.pclservicelib.PREFERENCE_FILE";
        int mode = 0;
        Context context = bluetoothService.getApplicationContext();
        SharedPreferences sharedPref =
                context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        // Returns 0 when no mode has been stored yet, so the first run tries both methods.
        mode = sharedPref.getInt("ConnectMode", 0);
        return mode;
    }

    private boolean connect() {

        // Cleared first, so any failure path below returns false.
        bluetoothService.mBtConnected = false;
        // Get a BluetoothSocket to connect with the given BluetoothDevice
        if (mmConnectMode != 2) {
            // Trace by mode: mode 0 tries the insecure socket and stores 1 on success; on failure
            // it waits 1 s, tries the secure one and stores 2 on success. Mode 1 tries only
            // insecure, unless socket creation fails, which resets the mode to 0 and allows the
            // secure attempt in the same call. Mode 2 skips straight to the secure attempt.
            try {
                // Insecure RFCOMM socket on channel 7, created through reflection
                Method m;
                m = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});

                try {
                    mmBtSocket = (BluetoothSocket) m.invoke(mmBtDevice, 7);
                    mmBtSocketClosed = false;
                } catch (Exception e) {
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: Failed to create socket(1)");
                    e.printStackTrace();
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                }
            } catch (Exception e) {
                PclService.PclLog.d(BluetoothService.TAG, "BtThread: Failed to get method(1)");
                e.printStackTrace();
                if (mmConnectMode != 0) {
                    mmConnectMode = 0;
                    writeConnectMode(mmConnectMode);
                }
            }
            if (mmBtSocket != null) {
                PclService.PclLog.d(BluetoothService.TAG, "BtThread: Trying to connect(1)");
                try {
                    // Connect the device through the socket. This will block
                    // until it succeeds or throws an exception
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    // Only mode 0 is changed here, so a success never overwrites a mode that is
                    // already established.
                    if (mmConnectMode == 0) {
                        mmConnectMode = 1;
                        writeConnectMode(mmConnectMode);
                    }
                } catch (IOException connectException) {
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: Connection failed(1)");
                    // Unable to connect; close the socket and get out
                    closeBtSocket();
                }
            }
        }

        // Example: in mode 1, if the insecure socket is created but its connect fails, the mode
        // stays 1 and the call returns false without trying the secure socket.
        if ((mmConnectMode != 1) && (!bluetoothService.mBtConnected)) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so the sleep in run() that follows this false
                // result throws at once and the loop breaks.
                Thread.currentThread().interrupt();
                PclService.PclLog.d(BluetoothService.TAG, "BtThread: Interrupted");
                return false;
            }

            try {
                // Secure RFCOMM socket using the SPP UUID
                mmBtSocketClosed = false;
                mmBtSocket =
                        mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
            } catch (IOException e1) {
                e1.printStackTrace();
                PclService.PclLog.d(BluetoothService.TAG, "BtThread: Failed to create socket(2)");
            }
            if (mmBtSocket != null) {
                PclService.PclLog.d(BluetoothService.TAG, "BtThread: Trying to connect(2)");
                try {
                    // Connect the device through the socket. This will block
                    // until it succeeds or throws an exception
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;
                    if (mmConnectMode == 0) {
                        mmConnectMode = 2;
                        writeConnectMode(mmConnectMode);
                    }
                } catch (IOException connectException) {
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: Connection failed(2)");
                    // Unable to connect; close the socket and get out
                    closeBtSocket();
                }
            }
        }
        if (bluetoothService.mBtConnected) {
            PclService.PclLog.d(BluetoothService.TAG, "BtThread: Connection succeeded");
        }
        return (bluetoothService.mBtConnected);
    }

    @Override
    public void run() {

        PclService.PclLog.d(BluetoothService.TAG, "BtThread: Started");

        // Cancel any discovery as it will slow down the connection
        bluetoothService.mBtAdapter.cancelDiscovery();

        // Read once per thread; later changes made by connect() are kept in the field.
        mmConnectMode = readConnectMode();

        while (mmBtRunning) {
            // On va essayer de se reconnecter ...
            // On essaye de connecter le device sauvegarde precedemment
            bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();

            // Polls once a second while no matching paired address exists (no file, adapter off,
            // or no bond); the while condition reads the address again on each pass.
            if (bluetoothService.mBtRemoteAddress == null) {
                do {
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: No terminal configured!");

                    // sleep a bit and try again
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // stop on a stop signal, otherwise read the address again
                } while (mmBtRunning
                        && (bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress()) == null);
            }

            // A cancel during polling leaves here before the adapter is touched.
            if (!mmBtRunning) {
                break;
            }

            mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

            if (connect()) {

                // If cancel() arrived during the blocking connect, closeBtStreams has already
                // cleared mBtConnected, so the read loop below is skipped.
                if (mmBtRunning) {
                    // Get the BluetoothSocket input and output streams
                    try {
                        // If getting the streams throws, they stay null and the first read pass
                        // takes the end-of-stream path.
                        mmBtInStream = mmBtSocket.getInputStream();
                        mmBtOutStream = mmBtSocket.getOutputStream();
                    } catch (IOException e) {
                    }
                    manageConnectedSocket();
                } else {
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: Cancelled");
                }
                // Keep listening to the InputStream while connected
                while ((mmBtRunning == true) && (bluetoothService.mBtConnected == true)) {
                    // A fresh buffer for each read, so a chunk already handed to the handler is
                    // never overwritten.
                    byte[] buffer = new byte[8192];
                    // Read from the InputStream
                    int bytes = -1;
                    // Read once: cancel() may clear the field at any time.
                    InputStream in = mmBtInStream;
                    if (in != null) {
                        try {
                            bytes = in.read(buffer);
                        } catch (IOException e) {
                            PclService.PclLog.d(BluetoothService.TAG, "BtThread: read IOException (stream closed)");
                            bytes = -1;
                        }
                    }

                    // closeBtStreams clears mBtConnected, which ends this inner loop. After the 2
                    // s pause the outer loop reads the address again and reconnects. cancel()'s
                    // interrupt cuts the pause short.
                    if (bytes == -1) {
                        // end of stream reached as disconnected
                        PclService.PclLog.d(BluetoothService.TAG, "BtThread: read returns -1 (end stream)");
                        closeBtStreams();
                        manageDisconnectedSocket();

                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            PclService.PclLog.d(BluetoothService.TAG, "BtThread: interrupted");
                        }

                    } else {

                        // Send the obtained bytes to PclService
                        Message msg =
                                bluetoothService.mUpdateHandler.obtainMessage(
                                        BluetoothService.MSG_READ_BT, bytes, -1, buffer);
                        // Runs handleMessage on this thread before the next read; arg1 carries the
                        // byte count.
                        bluetoothService.mUpdateHandler.dispatchMessage(msg);
                    }
                }
            } else {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: Interrupted");
                    break;
                }
            }
        }
        closeBtStreams();
        manageDisconnectedSocket();

        PclService.PclLog.d(BluetoothService.TAG, "BtThread: Ended");
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer, int len) {
        // If the stream is null because there is no connection or it was closed, the bytes are
        // dropped. A write error is only logged.
        synchronized (BluetoothService.mBtSocketLock) {
            if (mmBtOutStream != null) {
                try {
                    mmBtOutStream.write(buffer, 0, len);
                } catch (IOException e) {
                    PclService.PclLog.d(BluetoothService.TAG, "BtThread: write IOException (stream closed)");
                }
            }
        }
    }

    /**
     * Close connection, stop thread
     */
    void cancel() {
        PclService.PclLog.d(BluetoothService.TAG, "BtThread: Cancelling...");
        // The flag is cleared first so every loop exits. Closing the streams and socket makes a
        // blocked read throw, and the interrupt wakes any sleep.
        mmBtRunning = false;
        closeBtStreams();
        interrupt(); // allow immediate cancel
    }

    /**
     * Closes the input stream, the output stream and then the socket, and clears mBtConnected.
     * Each step is null- or flag-checked, so repeated calls from run() and cancel() are harmless.
     */
    private void closeBtStreams() {
        closeInStream();
        synchronized (BluetoothService.mBtSocketLock) {
            if (mmBtOutStream != null) {
                try {
                    mmBtOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmBtOutStream = null;
            }
        }
        closeBtSocket();
        bluetoothService.mBtConnected = false;
    }

    /**
     * Called through MSG_CLOSE_IP. Once the field is null, the reader's next pass sees bytes == -1
     * and runs the full disconnect path.
     */
    public void closeInStream() {
        synchronized (BluetoothService.mBtSocketLock) {
            if (mmBtInStream != null) {
                try {
                    mmBtInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mmBtInStream = null;
            }
        }
    }

    /**
     * Cleanly closes a BluetoothSocket, with workaround to avoid Android Bluetooth stack hangs.
     *
     * @param btSocket a Bluetooth socket to be closed cleanly
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static void cleanClose(BluetoothSocket btSocket) {
        if (btSocket == null) return;

        // Covers API levels 17 through 20 inclusive; other versions go straight to close().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            // wrap this call in a try/catch just in case the hack doesn't work
            try {
                cleanCloseFix(btSocket);
            } catch (Exception e) {
                PclService.PclLog.e(BluetoothService.TAG, "Exception during BluetoothSocket close bug fix: " + e.toString());
            }
        }

        try {
            btSocket.close();
        } catch (Exception e) {
            PclService.PclLog.e(BluetoothService.TAG, "Exception during BluetoothSocket close: " + e.toString());
        }
    }

    /**
     * Locks on the socket itself. It reads the private fields mSocket and mPfd by reflection and,
     * when present, shuts down and closes them and writes null back, so the close() that follows
     * finds them cleared. Reflection failures are logged. IOExceptions from shutdown or close
     * reach cleanClose, which logs them and still calls close().
     */
    private static void cleanCloseFix(BluetoothSocket btSocket) throws IOException {
        synchronized (btSocket) {  // to make sure none reuse this socket while closing
            Field socketField = null;
            LocalSocket mSocket = null;
            try {
                socketField = btSocket.getClass().getDeclaredField("mSocket");
                socketField.setAccessible(true);
                mSocket = (LocalSocket) socketField.get(btSocket);
            } catch (Exception e) {
                PclService.PclLog.e(BluetoothService.TAG, "Exception getting mSocket in cleanCloseFix(): " + e.toString());
            }
            if (mSocket != null) {
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();
                mSocket = null;
                try {
                    socketField.set(btSocket, mSocket);
                } catch (Exception e) {
                    PclService.PclLog.e(BluetoothService.TAG, "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
                }
            }
            Field pfdField = null;
            ParcelFileDescriptor mPfd = null;
            try {
                pfdField = btSocket.getClass().getDeclaredField("mPfd");
                pfdField.setAccessible(true);
                mPfd = (ParcelFileDescriptor) pfdField.get(btSocket);
            } catch (Exception e) {
                PclService.PclLog.e(BluetoothService.TAG, "Exception getting mPfd in cleanCloseFix(): " + e.toString());
            }
            if (mPfd != null) {
                mPfd.close();
                mPfd = null;
                try {
                    pfdField.set(btSocket, mPfd);
                } catch (Exception e) {
                    PclService.PclLog.e(BluetoothService.TAG, "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
                }
            }
        }
    }

    /** Closes the Bluetooth socket if it is still open */
    private void closeBtSocket() {
        // Shares the stream lock, so the socket is not closed while a write or a stream close is
        // in progress.
        synchronized (BluetoothService.mBtSocketLock) {
            if (!(mmBtSocket == null || mmBtSocketClosed)) {
                cleanClose(mmBtSocket);
                mmBtSocketClosed = true;
            }
        }
    }
}
