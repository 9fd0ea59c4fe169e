/*
 * Keeps a link open to the activated companion device and relays data between that link and the
 * IP-side threads. On each start it reads the companion identifier. When the identifier's third
 * character is ':' it takes the Bluetooth path: it starts a BluetoothThread at once, or first asks
 * the user to enable the adapter and starts the thread when a state-change broadcast reports
 * STATE_ON. Any other identifier starts a UsbThread. mUpdateHandler is the crossing point: chunks
 * from the IP side go to whichever link thread exists, and chunks read over Bluetooth are copied
 * into IpTxQueue for IpTxThread to send. onDestroy cancels every thread it started and unregisters
 * the receiver.
 */
package com.alnolix.pclservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alnolix.pclutilities.PclUtilities;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothService extends Service {

    final static String TAG = "PCLSERVICELIB_1.9.23";
    final static int NOTIFICATION_BLUETOOTH = 0;
    final static int REQUEST_ENABLE_BT = 1;

    public enum Status {
        NO_BLUETOOTH_ADAPTER,
        NO_BLUETOOTH_PAIRED_DEVICE,
        BLUETOOTH_CONNECTED,
        BLUETOOTH_DISCONNECTED,
        BLUETOOTH_CONNECTION_FAILED;
    }

    // Serial Port Profile UUID
    final static UUID SPP_UUID = (UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

    BluetoothAdapter mBtAdapter = null;
    /**
     * Set to 1 once the adapter is known to be on, either at start or from the broadcast, and to 0
     * while waiting for the user; startBtThread does nothing unless it is 1.
     */
    private int mBtEnabled;                     // used to signal that bluetooth is enabled
    String mBtRemoteAddress;        // The local storage for this BT Address

    /**
     * onDestroy unregisters only when this is set, because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private boolean mBtReceiverRegistered = false;     // used to know that our bluetooth changes receiver is set


    // Lock to make sure BT socket is not being closed/created
    final static Object mBtSocketLock = new Object();

    protected final static int MSG_READ_IP = 4919;
    protected final static int MSG_CLOSE_IP = 4920;
    protected final static int MSG_READ_BT = 4944;
    protected final static int MSG_CLOSE_BT = 4945;

    public final static int RCVPORT = 5184;

    /**
     * Holds Bluetooth-to-IP chunks in arrival order: the handler adds them and IpTxThread takes
     * them. A zero-length entry ends the consumer loop.
     */
    BlockingQueue<byte[]> IpTxQueue;
    /**
     * BluetoothThread recreates this with a count of 2 for each new connection; IpTxThread counts
     * it down once when it starts running.
     */
    CountDownLatch mLatch;
    PclUtilities mPclUtil;
    /**
     * The identifier's format, checked in onStartCommand, chooses between the USB and Bluetooth
     * paths.
     */
    String mActivatedCompanion;
    /**
     * Static, so names from an earlier start's extras stay in force for later starts that omit
     * them, and for getBluetoothAddress.
     */
    private static String mPackageName = "com.alnolix.btpairing";
    private static String mFileName = "pairing_addr.txt";

    @Override
    public void onCreate() {
        PclService.PclLog.d(TAG, "onCreate(BluetoothService)");
        // Unbounded, so the main-thread handler never blocks while the IP transmit thread is busy
        // or not running.
        IpTxQueue = new LinkedBlockingQueue<byte[]>();
    }

    @Override
    public void onDestroy() {
        PclService.PclLog.d(TAG, "onDestroy(BluetoothService)");
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        if (mBtThread != null && mBtThread.isAlive()) {
            mBtThread.cancel();
        }
        if (mUsbThread != null && mUsbThread.isAlive()) {
            mUsbThread.cancel();
            try {
                mUsbThread.join();
            } catch (InterruptedException e) {
            }
        }
        if (mIpThread != null && mIpThread.isAlive()) {
            mIpThread.cancel();
        }
        if (mIpTxThread != null && mIpTxThread.isAlive()) {
            mIpTxThread.cancel();
        }
        if (mBtReceiverRegistered) {
            unregisterReceiver(mBtReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * {@inheritDoc} Launch threads to handle connections
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the start mode returned below, the system may restart the service with a null
        // intent; in that case nothing is started.
        if (intent != null) {
            PclService.PclLog.d(TAG, "onStartCommand(BluetoothService)");
            String str = intent.getStringExtra("PACKAGE_NAME"); // Note :
            // If
            // the
            // given
            // key
            // is
            // not
            // present,a
            // default
            // value
            // of
            // null
            // is
            // returned.
            if (str != null) {
                mPackageName = str;
            }
            str = intent.getStringExtra("FILE_NAME"); // Note : If the given
            // key is not
            // present,a
            // default
            // value of null
            // is returned.
            if (str != null) {
                mFileName = str;
            }
            PclService.PclLog.d(TAG, "onStartCommand(BluetoothService):" + mPackageName + "/" + mFileName);
            // Rebuilt on every start so it uses the package and file names just taken from the
            // extras.
            mPclUtil = new PclUtilities(this, mPackageName, mFileName);
            mActivatedCompanion = mPclUtil.getActivatedCompanion();
            PclService.PclLog.d(TAG, "Activated:" + mActivatedCompanion);
            if ((mActivatedCompanion != null) && (!mActivatedCompanion.isEmpty())) {
                // Example: an identifier such as "00:11:22:33:44:55" has ':' at index 2 and takes
                // the Bluetooth branch; any other form goes to USB.
                if (mActivatedCompanion.charAt(2) != ':') {
                    startUsbThread();
                } else {
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Read before the enabled check; while the adapter is off this returns null,
                    // and BluetoothThread reads the address again in its own loop.
                    mBtRemoteAddress = getBluetoothAddress();
                    // Check if the device supports bluetooth
                    if (mBtAdapter != null) {
                        // If the adapter is null, then Bluetooth is not supported
                        if (!mBtAdapter.isEnabled()) {
                            mBtEnabled = 0;
                            // The receiver is registered before the enable request is sent, so the
                            // STATE_ON broadcast is not missed. Starting an activity from a
                            // service requires FLAG_ACTIVITY_NEW_TASK.
                            IntentFilter filter =
                                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                            registerReceiver(mBtReceiver, filter);
                            mBtReceiverRegistered = true;
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(enableBtIntent);
                        } else {
                            mBtEnabled = 1;
                            startBtThread();
                        }
                    }
                }
            }
        } else {
            PclService.PclLog.d(TAG, "onStartCommand(BluetoothService): Intent is NULL!!!!");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //Create a BroadcastReceiver for ACTION_STATE_CHANGED.
    private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which is not STATE_ON, so no thread is started;
                // the receiver stays registered until onDestroy.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (BluetoothAdapter.STATE_ON == state) {
                    mBtEnabled = 1;
                    startBtThread();
                }
            }
        }
    };

    // The Handler that gets information back from the threads
    Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built without a Looper is bound to the thread that creates the service.
            // BluetoothThread calls dispatchMessage directly, so MSG_READ_BT is handled
            // synchronously on the Bluetooth reader thread rather than through the queue.
            switch (msg.what) {
                case MSG_READ_IP:
                    // arg1 is the number of valid bytes. When both link threads exist, the
                    // Bluetooth thread takes precedence over USB.
                    byte readBufip[] = (byte[]) msg.obj;
                    if (mBtThread != null) {
                        mBtThread.write(readBufip, msg.arg1);
                    } else if (mUsbThread != null) {
                        mUsbThread.write(readBufip, msg.arg1);
                    }
                    break;
                case MSG_CLOSE_IP:
                    if (mBtThread != null) {
                        // Closing the Bluetooth input stream makes the reader's next read fail or
                        // end, which sends the reader through its disconnect path.
                        mBtThread.closeInStream();
                    } else if (mUsbThread != null) {
                        mUsbThread.closeUsbSerialPort();
                    }
                    break;
                case MSG_READ_BT:
                    byte tmp[] = (byte[]) msg.obj;
                    // Only the first arg1 bytes are copied. Example: a 5-byte read into the
                    // 8192-byte buffer queues a 5-byte array, so IpTxThread sends exactly the
                    // bytes received.
                    byte readBufbt[] = new byte[msg.arg1];
                    for (int i = 0; i < msg.arg1; i++) {
                        readBufbt[i] = tmp[i];
                    }
                    try {
                        IpTxQueue.put(readBufbt);
                    } catch (InterruptedException intEx) {
                        intEx.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /** Start of Bluetooth data */

    // Member to Bluetooth
    BluetoothThread mBtThread = null;

    /**
     * cancel() does not join, so the previous thread may still be closing its socket while the new
     * one starts.
     */
    private void startBtThread() {
        // If the adapter is null, then Bluetooth is not supported
        if (mBtAdapter != null && mBtEnabled == 1) {
            // A second start or Bluetooth switched on again replaces the running thread.
            if (mBtThread != null && mBtThread.isAlive()) {
                mBtThread.cancel();
            }
            mBtThread = new BluetoothThread(this);
            mBtThread.start();
        }
    }

    /** End of Bluetooth data */

    /** Start of Ip data */

    // True if a BT connection is successful
    boolean mBtConnected;

    // The local server socket for Ip
    IpThread mIpThread = null;
    /**
     * Created and started by BluetoothThread for each connection, and cancelled on disconnect.
     */
    IpTxThread mIpTxThread = null;
    // Lock for the IP output stream
    static final Object mIpOutStreamLock = new Object();

    /**
     * Consumer side of IpTxQueue. It first counts down mLatch so manageConnectedSocket can return,
     * then blocks on take() and passes each chunk, whole and in order, to the mIpThread field,
     * which it reads again for every chunk. It stops on interrupt or on a zero-length entry.
     */
    class IpTxThread extends Thread {
        private BlockingQueue<byte[]> privIpTxQueue;

        public IpTxThread(BlockingQueue<byte[]> ipTxQueue) {
            privIpTxQueue = ipTxQueue;
        }

        @Override
        public void run() {
            PclService.PclLog.d(TAG, "IpTxThread: Started");
            mLatch.countDown();
            try {
                byte msg[] = null;
                PclService.PclLog.d(TAG, String.format("IpTxQueue wait"));
                while ((msg = privIpTxQueue.take()).length > 0) {
                    mIpThread.write(msg, msg.length);
                }
            } catch (InterruptedException intEx) {
                PclService.PclLog.d(TAG, "IpTxThread: Interrupted");
            }
            PclService.PclLog.d(TAG, "IpTxThread: Ended");
        }

        public void cancel() {
            interrupt();
        }
    }

    /** End of Ip data */

    /** Start of USB Serial stuff */

    // Member to USB
    UsbThread mUsbThread = null;
    /**
     * Not assigned in this class.
     */
    UsbManager mUsbManager = null;

    public static final String ACTION_USB_DEVICE_ATTACHED = "com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED";

    private void startUsbThread() {
        PclService.PclLog.d(TAG, "startUsbThread");
        // A second start replaces the running thread.
        if (mUsbThread != null && mUsbThread.isAlive()) {
            // Unlike the Bluetooth path, the old USB thread is joined, so it has fully stopped
            // before the replacement is created.
            mUsbThread.cancel();
            try {
                mUsbThread.join();
            } catch (InterruptedException e) {
            }
        }
        mUsbThread = new UsbThread(this);
        mUsbThread.start();
    }

    /** End of USB Serial stuff */

    String getBluetoothAddress() {
        // Opens mFileName among mPackageName's private files through a package context. It makes
        // one read of up to 17 chars, the length of a colon-separated address such as
        // "00:11:22:33:44:55". The text is returned only when exactly 17 chars were read, the
        // adapter is enabled, and a bonded device's getAddress() equals it exactly
        // (case-sensitive). A missing package, a missing file, a short read or no matching bond
        // returns null.
        FileInputStream fIn = null;
        Context remoteContext = null;
        try {
            remoteContext = createPackageContext(mPackageName, 0);
            fIn = remoteContext.openFileInput(mFileName);
        } catch (FileNotFoundException e1) {
            return null;
        } catch (PackageManager.NameNotFoundException e1) {
            return null;
        }
        if (fIn != null) {
            int read = 0;
            char[] buf = new char[17];
            InputStreamReader isr = new InputStreamReader(fIn);
            try {
                read = isr.read(buf);
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (read == 17) {
                String strBtAddress = new String(buf);
                if (mBtAdapter != null && mBtAdapter.isEnabled()) {
                    // Iterate through the list of devices already paired
                    final Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            // we have at least one device paired, look for the configured one
                            if (device.getAddress().equals(strBtAddress)) {
                                // device found
                                PclService.PclLog.d(TAG, String.format("strBtAddress=%s", strBtAddress));
                                return strBtAddress;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
