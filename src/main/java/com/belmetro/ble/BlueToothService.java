/*
 * Runs as a sticky foreground Android service that finds a watch over Bluetooth LE, keeps one GATT
 * connection to it and exchanges framed commands with it. Outgoing commands are built by
 * CmdManager, split into 20-byte packets on a queue and sent by a writer thread that waits for
 * each GATT write callback and, before each new frame, for the watch's ack. Incoming notifications
 * are handed to the main-thread handler, reassembled into frames by receiveData and decoded by
 * parserData into saved sport, sleep and heart-rate records, settings updates and broadcasts. Once
 * notifications are enabled the service bonds or logs in, and a reconnect thread retries every 36
 * seconds. App broadcasts, phone-state changes and button presses on the watch drive the
 * individual commands, including caller notification and the paired ACMsg messages.
 */
package com.belmetro.ble;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.android.internal.telephony.ITelephony;
import com.bestmafen.utils.L;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.activity.MainActivity;
import com.belmetro.adapter.TimeField;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.LongSitEntity;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.RateSetEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.wx.receiver.WXAddressManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

/**
 * Several threads share this object's state: GATT callbacks arrive on a binder thread, the main
 * thread runs the handler, receivers and frame parsing, mWriteThread drains the packet queue, and
 * ReconnectThread polls the link.
 */
public class BlueToothService extends Service implements SwatchManager {

    /**
     * Same string as the platform's phone-state broadcast action; PhoneBroadcastReceiver is
     * registered for it at the highest priority.
     */
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";

    private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");

    /**
     * Current GATT handle; set by connectBLE's delayed runnable and set back to null only by close
     * in this class, so a non-null value also stops a new connectGatt.
     */
    private BluetoothGatt mGatt;

    /**
     * True between the STATE_CONNECTED and STATE_DISCONNECTED callbacks of mGatt; volatile because
     * the binder thread writes it and the writer thread reads it. It is separate from
     * mApplication.isConnected, which this service sets true only after a successful login reply.
     */
    private volatile boolean isConnected;

    private Thread mWriteThread;

    private BluetoothGattService mGattService;
    
    /**
     * Device name a scan result must match, ignoring case, taken from the start intent's "type"
     * extra; it is also saved as the watch type after a successful bond.
     */
    private String mType;

    /**
     * Packets of at most 20 bytes waiting for the writer thread, added in frame order by
     * writeRXCharacteristic and emptied by resetWriteThread on disconnect.
     */
    private LinkedBlockingDeque<byte[]> mTaskQueen = new LinkedBlockingDeque<byte[]>();

    /**
     * One permit: the writer takes it before each characteristic write and onCharacteristicWrite
     * returns it, so only one write is outstanding at a time.
     */
    private Semaphore mSemaphore = new Semaphore(1);
    /**
     * One permit for frame acknowledgement: the writer takes it before the first packet of a frame
     * and receiveData returns it when an 8-byte ack or nack frame arrives, so a new frame waits
     * until the watch has answered the previous one.
     */
    private Semaphore mSemaphore_NACK = new Semaphore(1);

    /**
     * Notify (R) and write (W) characteristics of the RX service, looked up after service
     * discovery; while the write characteristic is null the writer sends nothing.
     */
    private BluetoothGattCharacteristic mRCharacteristic, mWCharacteristic;

    private static final int MSG_LOGIN = 0x01;

    private static final int MSG_BIND = 0x02;

    private static final int MSG_RECEIVE_DATA = 0x03;
    
    private static final int MSG_GET_RATE = 0x04;

    /**
     * Created during service construction, so it runs on the main looper; parsing and the bond and
     * login steps therefore never run on the GATT binder thread or the writer thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Queued after a successful bond reply; the login is written 400 ms later with the
            // one-byte user id built in onStartCommand.
            case MSG_LOGIN:
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        login(id_bytes);
                    }
                }, 400);
                break;
            // Sent once notifications are enabled. A first pairing (firstBonded set, not yet
            // bonded) sends bond and tells the UI with StartBondAction; an already bonded device
            // gets login; in any other state nothing is sent.
            case MSG_BIND:
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (CmdKeyValue.BLE.firstBonded&&!mApplication.getBonded()) {
                            bond(id_bytes);
                            Intent bond_Intent = new Intent(CmdKeyValue.Action.StartBondAction);
                            sendBroadcast(bond_Intent);
                        } else if (mApplication.getBonded()) {
                            login(id_bytes);
                        }
                    }
                }, 400);
                break;
            // Notification bytes handed over from onCharacteristicChanged; receiveData appends
            // them to the frame being assembled.
            case MSG_RECEIVE_DATA:
                byte[] data = (byte[]) msg.obj;
                receiveData(data);
                break;
                
            // Queued after the last sleep batch, continuing the download chain sport, sleep, heart
            // rate.
            case MSG_GET_RATE:
                getRate_shouhuan(new byte[0]);
                break;
            }
        }

    };

    private MyApplication mApplication;

    private volatile boolean serviceStart = false;

    /**
     * Guards startScan and stopScan so the scan callback is registered at most once and stopLeScan
     * runs only after startLeScan.
     */
    private boolean isScaned;

    /**
     * Started in onCreate, interrupted in onDestroy and handleUnbindSucceed, and set to null
     * afterwards.
     */
    private ReconnectThread reconnectThread;

    private BluetoothAdapter mBluetoothAdapter;

    private IntentFilter mIntentFilter;

    /**
     * Accepts the first advertiser whose name equals mType, ignoring case, with a signal of at
     * least mMinRSSI; weaker or nameless devices are ignored. Scanning stops before connecting so
     * later results cannot start a second connection.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
			if (rssi >= mMinRSSI) {
                if (device == null || TextUtils.isEmpty(device.getName())) return;
                String deviceAddress = device.getAddress() == null ? "" : device.getAddress().trim();
                String deviceName = device.getName() == null ? "" : device.getName().trim();
                if (deviceName.equalsIgnoreCase(mType)) {
                    L.i("deviceName = " + deviceName + ",deviceAddress = " + deviceAddress);
                    stopScan();
                    CmdKeyValue.BLE.bondNoResult = false;
                    connectBLE(device);
                }
            }

        }
    };

    /**
     * State changes are compared with mGatt so callbacks from an older, closed handle are ignored.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt == mGatt) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                    // call to find services
                    L.e("STATE_CONNECTED");
                    // Discovery starts the setup chain: onServicesDiscovered, optionally
                    // onCharacteristicRead, then the CCCD write whose callback sends MSG_BIND.
                    gatt.discoverServices();
                    isConnected = true;
                    CmdKeyValue.BLE.MacAddress = gatt.getDevice().getAddress();
                } 
            }
            if (gatt == mGatt) {
                if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    L.e("STATE_DISCONNECTED");
                    // Both flags drop so the writer stops sending and ReconnectThread sees the
                    // link as down; the queue and semaphores are reset and the handle closed,
                    // which sets mGatt to null and lets the next connectBLE open a new one.
                    isConnected = false;
                    mApplication.isConnected = false;
                    resetWriteThread();
                    close();
                    Intent i = new Intent(CmdKeyValue.Action.REFRESH_DATA);
                    i.putExtra(CmdKeyValue.Extra.REFRESH_RESULT, false);
                    sendBroadcast(i);
                    sendBroadcast(new Intent(CmdKeyValue.Action.BleConnecting));
                }
            }
        }
        /*
         * (non-Javadoc)
         * @see
         * android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android
         * .bluetooth.BluetoothGatt, int)
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            L.e("onServicesDiscovered");
            // When DEVICE_SERVICE exists, the fixed characteristic is read first and the
            // notification setup waits for onCharacteristicRead, because the Android GATT client
            // handles one request at a time; without that service the setup runs at once.
            BluetoothGattService bs = gatt.getService(CmdKeyValue.Uuid.DEVICE_SERVICE);
            if (bs != null) {
                BluetoothGattCharacteristic bc = bs.getCharacteristic(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"));
                gatt.readCharacteristic(bc);
            } else { 
                mGattService = gatt.getService(CmdKeyValue.Uuid.RX_SERVICE_UUID);
                mRCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.RX_CHAR_UUID);
                mWCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID);

                // Notifications are switched on locally and then ENABLE_NOTIFICATION_VALUE is
                // written to the CCCD so the watch starts sending.
                gatt.setCharacteristicNotification(mRCharacteristic, true);
                BluetoothGattDescriptor bgDescriptor = mRCharacteristic.getDescriptor(CmdKeyValue.Uuid.CCCD);
                bgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(bgDescriptor);
            }
        }

        /*
         * (non-Javadoc)
         * @see
         * android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth
         * .BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {

            L.e("onDescriptorWrite");
            // Runs after the CCCD write whatever its status, so bond or login starts only once
            // replies can be received.
            mHandler.sendEmptyMessage(MSG_BIND);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.bluetooth.BluetoothGattCallback#onCharacteristicRead(android
         * .bluetooth.BluetoothGatt,
         * android.bluetooth.BluetoothGattCharacteristic, int)
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            L.e("onCharacteristicRead");
            try {
                // Only this fixed characteristic's value is kept, decoded as UTF-8 and stored with
                // editFirmType.
                if (characteristic.getUuid().toString().equalsIgnoreCase("00002a29-0000-1000-8000-00805f9b34fb")) {
                    byte[] value = characteristic.getValue();
                    if (value != null) {
                        String rt = new String(value, "UTF-8");
                        mApplication.editFirmType(rt);
                        L.e("firmType " + rt);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs after any read, even one whose value failed to decode,
                // and repeats the notification setup of onServicesDiscovered's fallback branch.
                mGattService = gatt.getService(CmdKeyValue.Uuid.RX_SERVICE_UUID);
                mRCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.RX_CHAR_UUID);
                mWCharacteristic = mGattService.getCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID);

                gatt.setCharacteristicNotification(mRCharacteristic, true);
                BluetoothGattDescriptor bgDescriptor = mRCharacteristic.getDescriptor(CmdKeyValue.Uuid.CCCD);
                bgDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(bgDescriptor);
            }
        }

        /*
         * (non-Javadoc)
         * @see
         * android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android
         * .bluetooth.BluetoothGatt,
         * android.bluetooth.BluetoothGattCharacteristic, int)
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Returns the write permit whatever the status so the writer can send the next packet.
            mSemaphore.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {

            // Only RX_CHAR_UUID notifications are processed; the value is passed to the
            // main-thread handler so frame assembly in receiveData happens on one thread.
            if (characteristic.getUuid().equals(CmdKeyValue.Uuid.RX_CHAR_UUID)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_RECEIVE_DATA;
                msg.obj = characteristic.getValue();
                mHandler.sendMessage(msg);
            } else if (characteristic.getUuid().equals(
                    CmdKeyValue.Uuid.BATTERY_LEVEL_CHARACTERISTIC)) {

            } else if (characteristic.getUuid().equals(CmdKeyValue.Uuid.DEVICE_VERSION)) {

            }
        }

    };

    /**
     * Bytes of the frame being assembled, in arrival order; cleared when a new 8-byte frame start
     * arrives and after each complete frame.
     */
    private ArrayList<Byte> dlist = new ArrayList<Byte>();

    /**
     * Expected total length of the frame in dlist, set from a frame start; it is 0 before the
     * first one, which makes receiveData drop every packet.
     */
    private int len = 0;
    /**
     * Buffer parserData fills with the completed frame; receiveData reallocates it at length len
     * for every packet.
     */
    byte[] rt;

    private ActionListener listener = new ActionListener();

    PhoneBroadcastReceiver telReceiver;

    /**
     * True from the ringing state until the idle state, so repeated ringing broadcasts notify the
     * watch once and the watch's control key can end or silence the call.
     */
    private boolean callRunning = false;

    /**
     * Ringer mode saved when the phone starts ringing and restored at idle, since silentRing may
     * have muted it.
     */
    private int ringer_mode;

    private String userAccount = "";

    private SmaDao mSmaDao;

    /**
     * Payload for bond and login: one byte holding the user id, set in onStartCommand and emptied
     * by the unbond action.
     */
    byte[] id_bytes;

    private String mWatchType;

    private SendMsgManager sendManager;

    private String fAccount = "";

    SMSObserver mObserver;

    /**
     * 1 between the sync_start and sync_end replies; while it is 1, sleep_back and sleep_setKey
     * records are stored.
     */
    private int syncOpenOrClose = 0;
    
    /**
     * Shared code for the show-love interaction: the pair_key value in InteractAction broadcasts
     * and the content_key sent by dispatcherMsg.
     */
    private final int show_love = 0x20;
    
    /**
     * Shared code for the call interaction, used the same two ways as show_love.
     */
    private final int call = 0x21;

    private DateFormat df = new SimpleDateFormat("yyyyMMddHHmm",
                Locale.getDefault());
    /**
     * Key of the last long press passed to dispatcherMsg; its success callback reads this field
     * when the reply arrives to choose the back command.
     */
    int code_key = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The order matters: receivers, isRun and serviceStart are set before the two threads
        // start, because the writer loop ends at once while isRun is false and ReconnectThread
        // stops while serviceStart is false.
        super.onCreate();
        L.i(getClass().getName() + ">>>>onCreate");
        mApplication = (MyApplication) getApplication();
        userAccount = mApplication.getAccount();
        mWatchType = mApplication.getWatchType();
        mSmaDao = new SmaDao(getBaseContext());
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(CmdKeyValue.AskAction.AskActionString);
        mIntentFilter.addAction(CmdKeyValue.Action.InteractAction);
        registerListener();
        CmdKeyValue.BLE.isRun = true;
        serviceStart = true;
		setForeground();
        reconnectThread = new ReconnectThread();
        reconnectThread.start();
        // Drains mTaskQueen in order while isRun is true and the GATT link is up.
        mWriteThread = new Thread() {

            @Override
            public void run() {
                while (CmdKeyValue.BLE.isRun) {
                    if (isConnected) {

                        // With an empty queue the thread waits on itself; writeRXCharacteristic
                        // notifies the same object, mWriteThread.
                        if (mTaskQueen.size() < 1) {
                            try {
                                synchronized (this) {
                                    // checked again under the lock that notify takes, so a packet
                                    // queued just now is not missed
                                    if (mTaskQueen.size() < 1) {
                                        wait();
                                    }
                                }
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            continue;
                        }
                        try {
                            // Blocks until the previous characteristic write has been confirmed by
                            // onCharacteristicWrite.
                            mSemaphore.acquire();
                            try {
                                byte[] data = mTaskQueen.removeFirst();
                                // A packet starting with 0xab begins a new frame: after a 200 ms
                                // pause, any frame other than an 8-byte ack or nack also waits for
                                // mSemaphore_NACK, the watch's answer to the previous frame. Ack
                                // and nack frames skip that wait, and continuation packets are
                                // written straight away.
                                if ((data[0] & 0xff) == 0xab) {
                                	sleep(200);
                                	if(!(data.length == 8&&(data[1] == 0x10||data[1] == 0x30))){
                                		mSemaphore_NACK.acquire();	
                                	}
                                }
                                    
                                // Without a handle or a write characteristic the packet is not
                                // sent.
                                if (mGatt != null && mWCharacteristic != null) {
                                    mWCharacteristic.setValue(data);
                                    mGatt.writeCharacteristic(mWCharacteristic);
                                }
                            } catch (Exception e) {
                                if(mSemaphore.availablePermits()==0)
                                    mSemaphore.release();
                                if(mSemaphore_NACK.availablePermits()==0)
                                    mSemaphore_NACK.release();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mWriteThread.start();
    }

    /**
     * Called on disconnect so packets meant for the old link are dropped and the next link starts
     * with both permits free; a permit is released only when none is left, keeping each semaphore
     * at one.
     */
    private synchronized void resetWriteThread(){
        L.i("resetWriteThread");
        if(mTaskQueen.size()>0)
            mTaskQueen.clear();
        if(mSemaphore.availablePermits()==0)
            mSemaphore.release();
        if(mSemaphore_NACK.availablePermits()==0)
			mSemaphore_NACK.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(getClass().getName() + ">>>>onStartCommand");
        if (intent != null) {
            mType = intent.getStringExtra("type");
        }
        sendManager = SendMsgManager.getSendSerivceIntance();
        CmdKeyValue.BLE.MacAddress = mApplication.getBondedDeviceAddress();
        // The user id is narrowed to one byte, e.g. 300 becomes 44.
        CmdKeyValue.BLE.user_id = (byte) mApplication.getUserID();

        id_bytes = new byte[] {
            CmdKeyValue.BLE.user_id
        };
        CmdKeyValue.BLE.isRun = true;
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(getClass().getName() + ">>>>onDestroy");
        // Drops pending bond, login and timeout runnables so none run against a destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        mApplication.isConnected = false;
        CmdKeyValue.BLE.isRun = false;
        mWriteThread.interrupt(); // a writer waiting for packets sees isRun and ends
        CmdKeyValue.BLE.bondNoResult = false;
        CmdKeyValue.BLE.MacAddress = null;
        serviceStart = false;
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        unregisterListener();
        stopScan();
        duankai();
    }

    /**
     * Tears down any current link with duankai, then scans when the device is null or opens a
     * direct GATT connection 200 ms later. The runnable connects only while mGatt is null, so if
     * the old link is still waiting for its disconnect callback nothing is opened and
     * ReconnectThread's next pass tries again. Synchronized because both the scan callback and
     * ReconnectThread call it.
     */
    public synchronized void connectBLE(final BluetoothDevice toothDevice) {
        duankai();
        if (toothDevice == null) {
            initializeBluetooth();
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mGatt == null) {
                        L.i("connectBLE>>>>name = " + toothDevice.getName() + ",address="
                                + toothDevice.getAddress());
                        // autoConnect false asks for a direct connection attempt; the outcome
                        // arrives in mGattCallback.
                        mGatt = toothDevice.connectGatt(BlueToothService.this, false, mGattCallback);
                        CmdKeyValue.BLE.BONDDevice = toothDevice;
                    }
                }
            }, 200);

        }
    }

    /**
     * Initializes a reference to the local Bluetooth adapter and starts scanning.
     */
    public void initializeBluetooth() {
        // The adapter is fetched once and kept; startScan does nothing while a scan is already
        // running.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
                    .getAdapter();
        }
        startScan();
    }

    /**
     * Splits a frame into 20-byte packets, appends them to the queue and wakes the writer. For 45
     * bytes count is 45 / 20 + 1 = 3 and the packets cover bytes 0-19, 20-39 and 40-44; 40 bytes
     * give exactly two packets. Null input is ignored and an empty array queues nothing.
     * Synchronized so packets of two frames are never interleaved.
     */
    public synchronized void writeRXCharacteristic(byte[] data) {
        if (data != null) {
            int count = 0;
            if (data.length % 20 == 0)
                count = data.length / 20;
            else
                count = data.length / 20 + 1;
            for (int i = 0; i < count; i++) {
                byte[] packet;
                if (i == count - 1) {
                    packet = Arrays.copyOfRange(data, i * 20, data.length);
                } else {
                    packet = Arrays.copyOfRange(data, i * 20, (i + 1) * 20);
                }
                mTaskQueen.addLast(packet);
            }
            // notify must hold the monitor of the object the writer waits on, which is
            // mWriteThread itself.
            synchronized (mWriteThread) {
                mWriteThread.notify();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurDate(int index_day) {
        Calendar calendar = Calendar.getInstance();
        int curr_year = calendar.get(Calendar.YEAR);
        int curr_month = calendar.get(Calendar.MONTH) + 1;
        int curr_date_day = calendar.get(Calendar.DATE);
        int curr_day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, curr_day - index_day);
        Date dt = calendar.getTime();
        DateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        return ft.format(dt);

    }

    /**
     * Reassembles frames from notification packets. An 8-byte packet starting with 0xab that is
     * not an ack or nack starts a frame: dlist is cleared and len becomes data[3] + 8, e.g.
     * data[3] = 12 gives 12 - 5 + 13 = 20. Later packets no longer than len are appended while
     * dlist is short, and the frame is parsed when dlist holds exactly len bytes. A packet longer
     * than len, or one arriving when dlist already holds len bytes or more, clears dlist.
     */
    private void receiveData(byte[] data) {

        if (data == null || data.length < 1)
            return;

        if (data.length > 1 && (data[0] & 0xff) == 0xab && ((data[1] & 0xff) != 0x10) 
        		&&((data[1] & 0xff) != 0x30)&&(data[0] & 0xff) == 0xab) {
            if (data.length == 8) {
                dlist.clear();
                len = (data[3] & 0xff) - 5 + 13;
            }
        }

        // An 8-byte frame with 0x10 or 0x30 in its second byte answers the last frame sent;
        // releasing mSemaphore_NACK lets the writer start the next frame. These bytes still pass
        // through the assembly below.
        if (data.length == 8&&(data[0] & 0xff) == 0xab&&((data[1] & 0xff) == 0x10 || (data[1] & 0xff) == 0x30)) {
        	L.i("收到ack或nack" + Arrays.toString(data));
            mSemaphore_NACK.release();
         }
        rt = new byte[len];
        int size = data.length;
        if (size <= len) {
            if (dlist.size() < len) {
                for (byte b : data) {
                    dlist.add(b);
                }
                if (dlist.size() == len ) {
                    parserData(rt);
                }
            } else {
                dlist.clear();
            }
        } else {
            dlist.clear();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private synchronized void parserData(byte[] rt) {
    	// Reloaded for every frame so records are saved under the account MyApplication currently
    	// returns.
    	userAccount = mApplication.getAccount();
        for (int i = 0; i < len; i++) {
            rt[i] = dlist.get(i);
        }

        byte[] crc = new byte[len];

        // A copy is taken before dlist is cleared, for the check below.
        ArrayList<Byte> tlist = (ArrayList<Byte>) dlist.clone();

        dlist.clear();

        for (int j = 0; j < len; j++) {
            crc[j] = tlist.get(j);
        }
        // Bytes 4 and 5 are zeroed before cmdCRC is applied, and the hex of its result must equal
        // the received frame for an ack to be sent back. The frame is decoded below whether or not
        // it matched.
        crc[4] = 0;
        crc[5] = 0;
        byte[] crcBytes = CmdManager.cmdCRC(crc);
        String crcRt = ToolKit.bytesToHexString(crcBytes);
        String dataRt = ToolKit.bytesToHexString(rt);
        
        if(crcRt.equals(dataRt))
        rebackACK(rt);

        byte cmd_byte = rt[8];
        byte cmd_key = rt[10];
        Intent intent = new Intent();
        if (cmd_byte == CmdKeyValue.SystemCMD.OTA_cmd) {
            if (cmd_key == CmdKeyValue.SystemCMD.OTA_back) {
                L.e("OTA_back");
                intent.setAction(CmdKeyValue.Action.OTAActionString);
                // Status byte 13 is 0 on success; the connected device is then attached to the
                // broadcast.
                if (rt[13] == 0) {
                    L.e("OTA_back>>>>ok");
                    intent.putExtra(CmdKeyValue.Action.OTAReslut, true);
                    intent.putExtra("blue_tooth", mGatt.getDevice());
                } else {
                    L.e("OTA_back>>>>fail");
                    intent.putExtra(CmdKeyValue.Action.OTAReslut, false);
                }
            } 
        } else if (cmd_byte == CmdKeyValue.SettingCMD.setting_cmd) {
            if (cmd_key == CmdKeyValue.SettingCMD.list_back_key) {
                L.e("colock_list_back_key");
                intent.setAction(CmdKeyValue.Action.ClockListActionString);
                boolean isokay = false;
                // Byte 12 is the payload length at five bytes per alarm; a length that is not a
                // multiple of five sends the broadcast without a list.
                if (rt[12] % 5 == 0) {
                    isokay = true;
                } else {
                    isokay = false;
                }
                if (isokay) {
                    int m = rt[12] / 5;
                    ArrayList<TimeField> cmlist = new ArrayList<TimeField>(m);
                    for (int index = 0; index < m; index++) {
                        byte[] clock = new byte[5];
                        for (int j = 1; j <= 5; j++) {
                            clock[j - 1] = rt[j + 12 + index * 5];
                        }
                        // The five bytes are read as a 40-bit string counted from the end: repeat
                        // bits 0-6, ID 11-13, minute 14-19, hour 20-24, day 25-29, month 30-33,
                        // year 34-39; bits 7-10 are not read. clockSetting packs the same layout.
                        String binaryString = ToolKit.bytes2BinaryStr(clock);
                        int len = binaryString.length();
                        String repeatString = binaryString.substring(len - 7, len);
                        String IDString = binaryString.substring(len - 14, len - 11);
                        String minString = binaryString.substring(len - 20, len - 14);
                        String hourString = binaryString.substring(len - 25, len - 20);
                        String dayString = binaryString.substring(len - 30, len - 25);
                        String monthString = binaryString.substring(len - 34, len - 30);
                        String yearString = binaryString.substring(len - 40, len - 34);
                        int repeat = ToolKit.binaryStr2Integer(repeatString);
                        byte ID = (byte) ToolKit.binaryStr2Integer(IDString);
                        byte min = (byte) ToolKit.binaryStr2Integer(minString);
                        byte hour = (byte) ToolKit.binaryStr2Integer(hourString);
                        byte day = (byte) ToolKit.binaryStr2Integer(dayString);
                        byte month = (byte) ToolKit.binaryStr2Integer(monthString);
                        byte year = (byte) ToolKit.binaryStr2Integer(yearString);
                        TimeField field = new TimeField();
                        field.year = year;
                        field.month = month;
                        field.day = day;
                        field.hour = hour;
                        field.mintue = min;
                        field.id = ID;
                        field.repeat = repeat;
                        cmlist.add(field);
                    }
                    intent.putExtra(CmdKeyValue.Action.ClockListResult, cmlist);
                } 
            } else if (cmd_key == CmdKeyValue.SettingCMD.battery_Back_key) {
                L.e("battery_Back_key");
                // The level from byte 13 is saved, a bare BatteryActionString intent is broadcast
                // here, and the prepared intent with the level goes out again at the end, so
                // receivers get the action twice.
                intent.setAction(CmdKeyValue.Action.BatteryActionString);
                int level = rt[13] & 0xff;
                mApplication.editBatteryLevel(level);
                intent.putExtra(CmdKeyValue.Action.BatteryReslut, level);
                sendBroadcast(new Intent(CmdKeyValue.Action.BatteryActionString));

            }else if(cmd_key == CmdKeyValue.FirmWare.firware_back){
                L.e("firware_back = " + Arrays.toString(rt) + ",length = " + rt.length);
                // The version is three bytes joined with dots, e.g. 1, 4 and 12 give "1.4.12"; the
                // same string is saved as both firmware and BLE version.
                int a = rt[13] & 0xff;
                int b = rt[14] & 0xff;
                int c =rt[15] & 0xff;
                String version = a + "." + b + "." + c;
                String bleVersion = version;
                L.e("FirmWar version = " + version + ",Ble version = " + bleVersion);
                mApplication.editFirmWareVersion(version);
                mApplication.editBleVersion(bleVersion);
                sendBroadcast(new Intent(CmdKeyValue.Action.FrimWareVersion));
            } else if (cmd_key == CmdKeyValue.SettingCMD.systemTime_back) {
                L.e("systemTime_back");
                int year = rt[13] >> 2;
            }
            
        } else if (cmd_byte == CmdKeyValue.BondLoginCMD.bondLogin_cmd) {
            // Byte 13 is 0 when the watch accepted the bond. On success the watch type and address
            // are saved, login is queued through MSG_LOGIN, firstBonded is cleared and bonded set,
            // which switches ReconnectThread from scanning to connecting by address.
            if (cmd_key == CmdKeyValue.BondLoginCMD.bond_back) {
                L.e("bond_back");
                intent.setAction(CmdKeyValue.Action.BondingActionString);
                CmdKeyValue.BLE.bondNoResult = false;
                if (rt[13] == 0) {
                    mApplication.editWatchType(mType);
                    mHandler.sendEmptyMessage(MSG_LOGIN);
                    
                    if(!mApplication.hasUploadMAC2WX()){
                        //update mac address to weixin partner for the first time connect watch
                        new WXAddressManager().checkIfAddressUpload2AC(mGatt.getDevice().getAddress());
                    }
                    
                    mApplication.editBondedDeviceAddress(mGatt.getDevice().getAddress());
                    mApplication.editFirmWareVersion("");
                    intent.putExtra(CmdKeyValue.Action.BondingResult, true);
                    CmdKeyValue.BLE.firstBonded = false;
                    mApplication.editBonded(true);
                    sendBroadcast(new Intent(CmdKeyValue.Action.FinishBond));
                } else {
                    intent.putExtra(CmdKeyValue.Action.BondingResult, false);
                }
            } else if (cmd_key == CmdKeyValue.BondLoginCMD.login_back) {
                L.e("login_back>>>>rt[13]=" + rt[13]);
                intent.setAction(CmdKeyValue.Action.LoginActionString);
                // A zero status marks the app-level link as up, which ReconnectThread checks, and
                // pushes the phone's time to the watch.
                if (rt[13] == 0) {
                    mApplication.isConnected = true;
                    sendBroadcast(new Intent(CmdKeyValue.Action.BleConnecting));
                    intent.putExtra(CmdKeyValue.Action.LoginResult, true);
                    setSystemTime();
                    mWatchType = mApplication.getWatchType();
                    // True when mWatchType is "SM07B" or one of its suffixes, not for "SM07"; the
                    // watch's hour format then follows the phone's setting.
                    if ("SM07B".endsWith(mWatchType)) {
                        set24h(android.text.format.DateFormat.is24HourFormat(this));
                    }
                    // One-time setup after the first login since bonding; handleUnbindSucceed
                    // clears the start sign so the next bond repeats it. The commands are queued
                    // and go out in the order written.
                    if (!mApplication.getStartSign()) {
                        mApplication.editStartSign(true);
                        // Language 0 when the phone's locale country is CN, otherwise 1; the same
                        // value is saved.
                        languageSet(new byte[] { (byte)(getResources().getConfiguration().locale
                                    .getCountry().equals("CN") ? 0 : 1) });
                        mApplication.editLanguageSet(getResources().getConfiguration().locale
                                .getCountry().equals("CN") ? 0 : 1);
                        lightHandSet(new byte[] {
                            1
                        });
                        verticalScreenSet(new byte[] {
                            (byte) mApplication.getVerticalScreenSet()
                        });

                        if (TextUtils.equals(mType, "SM07")) {
                            setSleepDetection(new byte[] {
                                1
                            });
                            mApplication.editSleepDetection(true);
                        }

                        UserEntity user = mSmaDao.getUserInfo(userAccount);
                        if (user != null)
                            userInfo(user.getSex(), user.getAge(), user.getHight(), user.getWeight());
                        AimEntity aimEntity = mSmaDao.getAim(userAccount);
                        if (aimEntity != null)
                            stepAim(aimEntity.getSteps());
                        lostSetting(false);
                        writeRXCharacteristic(CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key,
                                new byte[0]));
                        writeRXCharacteristic(CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.long_key,
                            new byte[0]));
                    }
                }
            }
        } else if (cmd_byte == CmdKeyValue.SprotCMD.sport_cmd) {
            if (cmd_key == CmdKeyValue.SprotCMD.sport_back) {
                L.e("sport_back");
                // Day is the low 5 bits of byte 14; month takes its high bit from bit 0 of byte 13
                // and its low three bits from the top of byte 14. Bytes 0x01 and 0x4F give month 8
                // | 2 = 10 and day 15.
                int day = rt[14] & 0x1F;    // 低5位
                int month = (((rt[13]) << 3) & 0x08) | ((rt[14] >> 5) & 0x07);      // 高3位
                // Byte 12 minus 4 is the number of record bytes, eight per record from byte 17; a
                // length that is not a multiple of eight gives no records.
                byte dl = (byte) (rt[12] - 0x04);
                ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
                int slen = 0;
                if (dl % 8 == 0) {
                    slen = dl / 8;
                }
                for (int n = 0; n < slen; n++) {
                    SportEntity obj = new SportEntity();
                    byte[] sport = new byte[8];
                    for (int m = 0; m < 8; m++) {
                        int cout = n * 8 + 17 + m;
                        if (cout < dl + 17) {
                            sport[m] = rt[cout];
                        }
                    }

                    // Each record is 64 bits counted from the end: distance bits 0-15, calorie
                    // 16-34, sport time 35-38, steps 39-50, offset 53-63; bits 51-52 are not read.
                    String sportString = ToolKit.bytes2BinaryStr(sport);
                    int len = sportString.length();

                    String distenceSting = sportString.substring(len - 16, len);
                    String calorieString = sportString.substring(len - 35, len - 16);
                    String sportTimeString = sportString.substring(len - 39, len - 35);
                    String stepString = sportString.substring(len - 51, len - 39);
                    String offsetString = sportString.substring(len - 64, len - 53);

                    int sport_dis = ToolKit.binaryStr2Integer(distenceSting);
                    int sport_calorie = ToolKit.binaryStr2Integer(calorieString);
                    int sport_time = ToolKit.binaryStr2Integer(sportTimeString);
                    int sport_offset = ToolKit.binaryStr2Integer(offsetString);
                    int steps = ToolKit.binaryStr2Integer(stepString);

                    // Year, hour and minute come from the current GMT+1 clock, since only month
                    // and day are set.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                    calendar.set(Calendar.MONTH, month - 1);

                    // The offset counts 96 slots per day and values above 96 carry whole days,
                    // e.g. 100 gives day + 1 and offset 4. The id joins yyyyMMddHHmm with the
                    // offset padded to two digits.
                    if (sport_offset > 96) {
                        int day_index = (sport_offset / 96);
                        sport_offset = sport_offset % 96;
                        obj.setOffSet(sport_offset);
                        calendar.set(Calendar.DAY_OF_MONTH, day + day_index);
                    } else {
                        obj.setOffSet(sport_offset);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                    }
                    Date dt = calendar.getTime();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String dateString = dateFormat.format(dt);
                    obj.setCountDate(dateString);
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String offset = sport_offset < 10 ? "0" + sport_offset : "" + sport_offset;
                    long id = Long.parseLong(dateFormat2.format(dt) + offset);
                    obj.setSport_id(id);
                    obj.setCalorie(sport_calorie);
                    obj.setDistance(sport_dis);
                    obj.setSportTime(sport_time);
                    obj.setSteps(steps);
                    obj.setUserAccount(userAccount);
                    splist.add(obj);
                    mSmaDao.addSportData(obj, userAccount);

                }

            } else if(cmd_key == CmdKeyValue.SprotCMD.sport_back_shouhuan){
                // Cancels the 20 s timeout posted with the request. Records are eight bytes from
                // byte 13: four big-endian bytes of seconds since 2000-01-01 00:00 GMT+1, then
                // four bytes of steps.
                isReceiveBack = true;
                mHandler.removeCallbacks(endRefreshRunnable);
                L.e("sport_back_shouhuan>>>>count = "+(rt[12] & 0xff)+"/8");
                int count = (rt[12] & 0xff)/8;
                if(count>0){
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    ArrayList<SportEntity> list = new ArrayList<SportEntity>();
                    for(int i=0;i<count;i++){
                        SportEntity se = new SportEntity();
                        byte[] data = Arrays.copyOfRange(rt, 13+i*8,21+i*8);
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                        cal.set(2000, 0, 1, 0, 0, 0);
                        cal.add(Calendar.SECOND,
                                Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16));
                        Date date = cal.getTime();
                        // The offset is the quarter hour of the day. Bytes 00 01 BA F8 are 113400
                        // s, i.e. 2000-01-02 07:30, so offset is 450 / 15 = 30 and the id is
                        // 20000102073030.
                        int offset = (cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE))/15;
                        se.setOffSet(offset);
                        se.setCountDate(dateFormat.format(date));
                        se.setSport_id(Long.parseLong(dateFormat2.format(date) + offset));
                        se.setSteps(Integer.parseInt(
                                ToolKit.bytesToHexString(Arrays.copyOfRange(data, 4, 8)), 16));
                        L.i("CountDate="+ se.getCountDate() + ",date = " + date.toString() + ",Steps=" + se.getSteps() + ",calories = " + se.getCalorie() + ",distance = " + se.getDistance()
                                        + Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16)
                                        + ",offset = " + offset);
                        list.add(se);
                        mSmaDao.addSportData(se, userAccount);
                    }
                }
                // A batch of 20 or more records asks for the next one; a shorter batch ends the
                // sport download and starts the sleep download.
                if(count>=20){
                    sport_shouhuan(new byte[0]);
                }else{
                    sleep_shouhuan(new byte[0]);
                }
            } else if (cmd_key == CmdKeyValue.SprotCMD.sleep_back) {
                L.e("sleep_back");
                // Bytes 15-16 give the record count, the mask dropping the sign extension of byte
                // 15; the date bits match sport_back. Records are four bytes from byte 17, and
                // bytes past byte 12 minus 4 stay zero.
                int sleepheader = (rt[15] << 8) | ((rt[16] & 0xff) << 0);
                int month = ((rt[14] >> 5) & 0x07) | ((rt[13] & 0x01) << 3);
                int day = rt[14] & 0x1F;
                int sleep_count = sleepheader & 0xffff;
                byte total_len = (byte) (rt[12] - 0x04);
                ArrayList<SleepEntity> sleeplist = new ArrayList<SleepEntity>();
                for (int n = 0; n < sleep_count; n++) {
                    SleepEntity obj = new SleepEntity();
                    byte[] sleep = new byte[4];
                    for (int m = 0; m < 4; m++) {
                        int cout = n * 4 + 17 + m;
                        if (cout < total_len + 17) {
                            sleep[m] = rt[cout];
                        }
                    }
                    // From the end of the 32-bit record: status bits 0-3 and minutes bits 16-31.
                    // Minutes above 1440 carry days, e.g. 1500 gives day + 1 and 60.
                    String sleepString = ToolKit.bytes2BinaryStr(sleep);
                    int len = sleepString.length();
                    String statusSting = sleepString.substring(len - 4, len);
                    String actionTimeString = sleepString.substring(len - 32, len - 16);
                    int sleep_model = ToolKit.binaryStr2Integer(statusSting);
                    int action_time = ToolKit.binaryStr2Integer(actionTimeString);
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                    calendar.set(Calendar.MONTH, month - 1);
                    if (action_time > 1440) {
                        int day_index = action_time / 1440;
                        action_time = action_time % 1440;
                        calendar.set(Calendar.DAY_OF_MONTH, day + day_index);
                        obj.setActionTime(String.valueOf(action_time));
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        obj.setActionTime(String.valueOf(action_time));
                    }
                    Date dt = calendar.getTime();
                    if (dt != null) {
                        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        dft.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                        String sleep_date = dft.format(dt);
                        obj.setSleep_date(sleep_date);
                    }
                    DateFormat df = new SimpleDateFormat("yyyyMMddHH");
                    df.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String sle_action = "";
                    // Minutes are zero-padded to four digits after yyyyMMddHH of the date, whose
                    // hour is the current one: 5 gives "0005" and 60 gives "0060".
                    if (action_time < 10) {
                        sle_action = "000" + action_time;
                    } else if (9 < action_time && action_time < 100) {
                        sle_action = "00" + action_time;
                    } else if (99 < action_time && action_time < 1000) {
                        sle_action = "0" + action_time;
                    } else if (action_time > 999) {
                        sle_action = "" + action_time;
                    }
                    long id = Long.parseLong(df.format(dt) + sle_action);
                    obj.setSleep_id(id);
                    // Statuses 1 to 3 pass; any other, such as 0 or 5, is skipped.
                    if (sleep_model < 1 || sleep_model > 3) {
                        continue; // only this record is left out
                    }
                    obj.setSleep_model(sleep_model);
                    obj.setSleep_type(0);
                    sleeplist.add(obj);
                    // Records are stored only while a sync is open; the list is broadcast either
                    // way.
                    if (syncOpenOrClose == 1) {
                        mSmaDao.addSleepData(userAccount, obj);
                    }
                }
                intent.setAction(CmdKeyValue.Action.SleepActionString);
                intent.putExtra(CmdKeyValue.Action.SleepReslut, sleeplist);
            } else if (cmd_key == CmdKeyValue.SprotCMD.sleep_back_shouhuan) {
                // Seven-byte records from byte 13: four bytes of seconds since 2000-01-01 GMT+1,
                // then mode, soft and strong. The time is moved back 15 minutes before use.
                isReceiveBack = true;
                mHandler.removeCallbacks(endRefreshRunnable);
                L.e("sleep_back_shouhuan>>>>count = " + (rt[12] & 0xff) + "/7");
                int count = (rt[12] & 0xff) / 7;
                if (count > 0) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHH");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    ArrayList<SleepEntity> list = new ArrayList<SleepEntity>();
                    for (int i = 0; i < count; i++) {
                        SleepEntity se = new SleepEntity();
                        byte[] data = Arrays.copyOfRange(rt, 13 + i * 7, 20 + i * 7);
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+1"));
                        cal.set(2000, 0, 1, 0, 0, 0);
                        cal.add(Calendar.SECOND,
                                Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16));
                        cal.add(Calendar.MINUTE, -15);
                        int mode = data[4] & 0xff;
                        int soft = data[5] & 0xff;
                        int strong = data[6] & 0xff;
                        if (mode != 17 && mode != 34) {
                            L.i("sleep mode = " + mode + ",action_time = "
                                    + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
                        } else {
                            L.e("sleep mode = " + mode + ",action_time = "
                                    + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
                        }
                        // Mode 1 is raised to 3 when strong exceeds 2, else to 2 when soft exceeds
                        // 2: strong 3 gives 3, strong 1 with soft 4 gives 2, and both at most 2
                        // keep 1.
                        if (mode == 1) {
                            if (strong > 2) {
                                mode = 3;
                            } else if (soft > 2) {
                                mode = 2;
                            }
                        }
                        Date date = cal.getTime();
                        int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                        String sle_action = "";
                        if (minutes < 10) {
                            sle_action = "000" + minutes;
                        } else if (9 < minutes && minutes < 100) {
                            sle_action = "00" + minutes;
                        } else if (99 < minutes && minutes < 1000) {
                            sle_action = "0" + minutes;
                        } else if (minutes > 999) {
                            sle_action = "" + minutes;
                        }
                        long id = Long.parseLong(dateFormat2.format(date) + sle_action);
                        se.setSleep_id(id);
                        se.setActionTime(String.valueOf(minutes));
                        se.setSleep_date(dateFormat.format(date));
                        se.setSleep_type(0);
                        // Modes 17 and 34 are stored as sleep type 1 with models 1 and 0; any
                        // other mode keeps type 0 and its own value.
                        if (mode == 17) {
                            se.setSleep_type(1);
                            mode = 1;
                        } else if (mode == 34) {
                            se.setSleep_type(1);
                            mode = 0;
                        }
                        se.setSleep_model(mode);
                        L.i(se.toString() + ",strong = " + strong + ",soft = " + soft);
                        list.add(se);
                        mSmaDao.addSleepData(userAccount, se);
                    }
                    intent.setAction(CmdKeyValue.Action.SleepActionString);
                    intent.putExtra(CmdKeyValue.Action.SleepReslut, list);
                    // 20 or more records ask for the next sleep batch; fewer, or none at all, move
                    // on to the heart-rate download through MSG_GET_RATE.
                    if (count >= 20) {
                        sleep_shouhuan(new byte[0]);
                    } else {
                        mHandler.sendEmptyMessage(MSG_GET_RATE);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_RATE);
                }
            } else if (cmd_key == CmdKeyValue.SprotCMD.sleep_setKey) {
                // Same layout as sleep_back, but dates use the default time zone, every status is
                // kept as the model with type 1, and the list goes out under SleepSetActionString.
                L.e("sleep_setKey");
                int sleepheader = (rt[15] << 8) | ((rt[16] & 0xff) << 0);
                int month = ((rt[14] >> 5) & 0x07) | ((rt[13] & 0x01) << 3);
                int day = rt[14] & 0x1F;
                int sleep_count = sleepheader & 0xffff;
                L.e("sleep_setKey>>>>count : " + sleep_count);
                byte total_len = (byte) (rt[12] - 0x04);
                ArrayList<SleepEntity> sleeplist = new ArrayList<SleepEntity>();
                for (int n = 0; n < sleep_count; n++) {
                    SleepEntity obj = new SleepEntity();
                    byte[] sleep = new byte[4];
                    for (int m = 0; m < 4; m++) {
                        int cout = n * 4 + 17 + m;
                        if (cout < total_len + 17) {
                            sleep[m] = rt[cout];
                        }
                    }
                    String sleepString = ToolKit.bytes2BinaryStr(sleep);
                    int len = sleepString.length();
                    String statusSting = sleepString.substring(len - 4, len);
                    String actionTimeString = sleepString.substring(len - 32, len - 16);
                    int sleep_type = ToolKit.binaryStr2Integer(statusSting);
                    int action_time = ToolKit.binaryStr2Integer(actionTimeString);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, month - 1);
                    if (action_time > 1440) {
                        int day_index = action_time / 1440;
                        action_time = action_time % 1440;
                        calendar.set(Calendar.DAY_OF_MONTH, day + day_index);
                        obj.setActionTime(String.valueOf(action_time));
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        obj.setActionTime(String.valueOf(action_time));
                    }
                    Date dt = calendar.getTime();
                    if (dt != null) {
                        DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                        String sleep_date = dft.format(dt);
                        obj.setSleep_date(sleep_date);
                    }
                    obj.setSleep_type(1);
                    obj.setSleep_model(sleep_type);
                    DateFormat df = new SimpleDateFormat("yyyyMMddHH");
                    String sle_action = "";
                    if (action_time < 10) {
                        sle_action = "000" + action_time;
                    } else if (9 < action_time && action_time < 100) {
                        sle_action = "00" + action_time;
                    } else if (99 < action_time && action_time < 1000) {
                        sle_action = "0" + action_time;
                    } else if (action_time > 999) {
                        sle_action = "" + action_time;
                    }
                    long id = Long.parseLong(df.format(dt) + sle_action);
                    obj.setSleep_id(id);
                    sleeplist.add(obj);
                    if (syncOpenOrClose == 1) {
                        mSmaDao.addSleepData(userAccount, obj);
                    }
                }
                intent.setAction(CmdKeyValue.Action.SleepSetActionString);
                intent.putExtra(CmdKeyValue.Action.SleepSetReslut, sleeplist);
            } else if (cmd_key == CmdKeyValue.SprotCMD.sync_start) {
                L.e("sync_start");
                syncOpenOrClose = 1;
            } else if (cmd_key == CmdKeyValue.SprotCMD.sync_end) {
                L.e("sync_end");
                syncOpenOrClose = 0;
            } else if (cmd_key == CmdKeyValue.Rate.rate_result) {
                L.e("rate_back");
                // A value is stored only while a rate time is pending in MyApplication; it is then
                // reset to -1, so a second reply takes this early return and skips the final
                // broadcast.
                if (mApplication.getCurRateTime() == -1) {
                    return;
                }
                RateEntity entity = new RateEntity();
                int value = rt[13] & 0xff;
                Date dt = Calendar.getInstance(TimeZone.getTimeZone("GMT+1")).getTime();
                if (dt != null) {
                    DateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                    dft.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    String rate_date = dft.format(dt);
                    entity.setRate_date(rate_date);
                }
                entity.setRate_status(RateEntity.STATUS_NORMAL);
                entity.setRate_time(mApplication.getCurRateTime());
                entity.setRate_Id(mApplication.getCurRateID());
                mApplication.editCurRateTime(-1);
                entity.setRate_value(value);
                entity.setSync(0);
                mSmaDao.addRateData(entity, userAccount);
                L.i("RateEntity=" + entity.toString());
            } else if (cmd_key == CmdKeyValue.Rate.rate_result_shouhuan) {
                // Five-byte records from byte 13: four bytes of seconds since 2000-01-01 GMT+1 and
                // one value byte.
                isReceiveBack = true;
                mHandler.removeCallbacks(endRefreshRunnable);
                L.e("rate_back_shouhuan>>>>count=" + (rt[12] & 0xff) + "/5");
                int count = (rt[12] & 0xff) / 5;
                if (count > 0) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMddHHmm");
                    dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                    for (int i = 0; i < count; i++) {
                        byte[] data = Arrays.copyOfRange(rt, 13 + i * 5, 18 + i * 5);
                        RateEntity re = new RateEntity();
                        int value = data[4] & 0xff;
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                        cal.set(2000, 0, 1, 0, 0, 0);
                        cal.add(Calendar.SECOND,
                                Integer.parseInt(ToolKit.bytesToHexString(Arrays.copyOfRange(data, 0, 4)), 16));
                        Date date = cal.getTime();
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        int minute = cal.get(Calendar.MINUTE);
                        // Each reading maps to a half-hour slot: minutes up to 30 give slot hour *
                        // 2 and id suffix 0000, later minutes hour * 2 + 1 and suffix 0030. At
                        // 07:45 the slot is 15 and the id is the yyyyMMddHHmm of the time followed
                        // by 0030.
                        if (minute <= 30) {
                            re.setRate_Id(Long.parseLong(dateFormat2.format(date) + "0000"));
                            re.setRate_time(hour * 2);
                        } else {
                            re.setRate_Id(Long.parseLong(dateFormat2.format(date) + "0030"));
                            re.setRate_time(hour * 2 + 1);
                        }
                        re.setSync(0);
                        re.setRate_value(value);
                        re.setRate_date(dateFormat.format(date));
                        re.setRate_status(RateEntity.STATUS_NORMAL);
                        L.i("RateEntity=" + re.toString());
                        mSmaDao.addRateData(re, userAccount);
                    }
                    // Fewer than 20 records ends the download chain with a successful
                    // REFRESH_DATA; an empty batch does the same.
                    if (count >= 20) {
                        getRate_shouhuan(new byte[0]);
                    } else {
                        Intent i1 = new Intent(CmdKeyValue.Action.REFRESH_DATA);
                        i1.putExtra(CmdKeyValue.Extra.REFRESH_RESULT, true);
                        sendBroadcast(i1);
                    }
                } else {
                    Intent i1 = new Intent(CmdKeyValue.Action.REFRESH_DATA);
                    i1.putExtra(CmdKeyValue.Extra.REFRESH_RESULT, true);
                    sendBroadcast(i1);
                }
            }
        } else if (cmd_byte == CmdKeyValue.ContralCMD.contral_cmd) {
            
            if (cmd_key == CmdKeyValue.ContralCMD.contral_key) {
                L.i("control_key");
                // Byte 13 is the key code. While a call is ringing, code 1 ends it and any other
                // code silences it; every code is then passed to InteractAction.
                byte code_v = rt[13];
               
                intent.setAction(CmdKeyValue.Action.ContralActionString);
                intent.putExtra(CmdKeyValue.Action.ContralResult, code_v);
                if(callRunning){
                    if(code_v==1){
                        endCall();
                    }else{
                        silentRing();
                    }
                }
                InteractAction(code_v);
            }
        }
        sendBroadcast(intent);
    }
    
    private boolean isReceiveBack = false;

    /**
     * Builds the 8-byte reply: 0xab, 0x10, four zero bytes, then bytes 6 and 7 of the received
     * frame. As an 8-byte frame with 0x10 it is sent without waiting on mSemaphore_NACK.
     */
    private void rebackACK(byte[] rt) {

        byte[] Ack = new byte[8];
        Ack[0] = (byte) 0xab;
        Ack[1] = 0x10;
        Ack[6] = rt[6];
        Ack[7] = rt[7];
        writeRXCharacteristic(Ack);
    }

    @Override
    public void bond(byte[] cmd_bytes) {
        // Copies the payload into a zero-filled 32-byte block, e.g. id_bytes {5} gives 5 followed
        // by 31 zeros; null payloads and payloads over 32 bytes are ignored.
        L.v("bond");
        if (cmd_bytes == null || cmd_bytes.length < 0 || cmd_bytes.length > 32)
            return;
        byte[] bond_cmd = new byte[32];
        for (int i = 0; i < cmd_bytes.length; i++) {
            bond_cmd[i] = cmd_bytes[i];
        }
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.BondLoginCMD.bondLogin_cmd, CmdKeyValue.BondLoginCMD.bond_Key, bond_cmd);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void login(byte[] cmd_bytes) {
        // Same 32-byte block as bond, sent under the login key.
        L.v("login");
        if (cmd_bytes == null || cmd_bytes.length < 0 || cmd_bytes.length > 32)
            return;
        byte[] bond_cmd = new byte[32];
        for (int i = 0; i < cmd_bytes.length; i++) {
            bond_cmd[i] = cmd_bytes[i];
        }
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.BondLoginCMD.bondLogin_cmd, CmdKeyValue.BondLoginCMD.login_Key, bond_cmd);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void OTAMode(byte[] cmd_bytes) {
        L.v("OTAMode");
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SystemCMD.OTA_cmd, CmdKeyValue.SystemCMD.OTA_key, new byte[] {});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void systemUpdate() {
    }

    @Override
    public void batteryLevel(byte[] cmd_bytes) {
        L.v("batteryLevel");
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.battery_key, new byte[] {});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void systemTimer(byte year, byte month, byte day, byte hour, byte mintue, byte second) {
    	 L.v("systemTimer");
        byte[] cmd_bytes = new byte[4];
        cmd_bytes[3] = (byte)((mintue<<6)|second) ;
        cmd_bytes[2] = (byte)((mintue>>2)|(hour<<4));
        cmd_bytes[1] = (byte)((hour>>4) | (day <<1)| (month << 6));
        cmd_bytes[0] = (byte) ((month>>2) | (year <<2));
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.systemTime_key, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void clockSetting(List<TimeField> tlist) {
        if (tlist != null && tlist.size() > 0) {
            byte count = 0;
            ArrayList<Byte> clist = new ArrayList<Byte>();
            for (TimeField time : tlist) {
                byte[] cmd_bytes = new byte[5];
                byte repeat = (byte) time.repeat;
                byte year = time.year;
                byte month = time.month;
                byte day = time.day;
                byte hour = time.hour;
                byte min = time.mintue;
                
                cmd_bytes[4] = repeat;

                cmd_bytes[3] = (byte) ((min<<6)|(count << 3));

                cmd_bytes[2] = (byte) ((hour << 4) | (min >> 2));

                cmd_bytes[1] = (byte) ((hour >> 4) | (month << 6) | (day << 1));

                cmd_bytes[0] = (byte) ((month >> 2 )| (year << 2));

                for (byte c : cmd_bytes) {
                    clist.add(c);
                }
                count++;
            }
            if (clist != null && clist.size() > 0) {
                byte[] cmd_bytes = new byte[clist.size()];
                for (int j = 0; j < cmd_bytes.length; j++) {
                    cmd_bytes[j] = clist.get(j);
                }
                byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key, cmd_bytes);
                writeRXCharacteristic(cmd);
            }
        }
    }

    @Override
    public void clockList() {
        byte[] cmd_bytes = new byte[] {};
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.list_key, cmd_bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void stepAim(int steps) {
        byte[] cmd_bytes = CmdKeyValue.intToBytes2(steps);
        byte[] step = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.step_key, cmd_bytes);
        writeRXCharacteristic(step);
    }

    @SuppressLint("UseValueOf")
	@Override
    public void sync_sports2watch(int calorys, double total_dis, int steps) {
        // The payload order is steps, distance, then calories, each from intToBytes2; distance is
        // truncated to an int first, e.g. 1234.9 becomes 1234.
        byte[] calorys_bytes = CmdKeyValue.intToBytes2(calorys);
        byte[] total_dis_bytes = CmdKeyValue.intToBytes2((int)total_dis);
        byte[] steps_bytes = CmdKeyValue.intToBytes2(steps);
        byte offset = 0x00;
        int len = 0; // counts this payload only; the field len is the frame being received
        ArrayList<Byte> s2w = new ArrayList<Byte>();
        if (steps_bytes != null) {
            len += steps_bytes.length;
            for (byte sps : steps_bytes) {
                s2w.add(sps);
                int index = 4 - steps_bytes.length;
                if (index > 0) {
                    for (int s = 0; s < index; s++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        
        if (total_dis_bytes != null) {
            len += total_dis_bytes.length;
            for (byte dis_byte : total_dis_bytes) {
                s2w.add(dis_byte);
                int index = 4 - total_dis_bytes.length;
                if (index > 0) {
                    for (int t = 0; t < index; t++) {
                        s2w.add(offset);
                    }
                }
            }
        }

        if (calorys_bytes != null) {
            len += calorys_bytes.length;
            for (byte calory : calorys_bytes) {
                s2w.add(calory);
                int index = 4 - calorys_bytes.length;
                if (index > 0) {
                    for (int c = 0; c < index; c++) {
                        s2w.add(offset);
                    }
                }
            }
        }
        

        if (s2w != null && s2w.size() > 0) {
            byte[] cmd_bytes = new byte[s2w.size()];
            for (int j = 0; j < cmd_bytes.length; j++) {
                cmd_bytes[j] = s2w.get(j);
            }
            byte[] step = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.sport2watch, cmd_bytes);
            writeRXCharacteristic(step);
        }
    }

    @Override
    public void userInfo(int sex, int age, float high, float weigth) {
        byte[] cmd_bytes = new byte[4];
        cmd_bytes[3] = (byte) (((int)(weigth * 2.0f))<<5);
        cmd_bytes[2] = (byte) (((int)(weigth * 2.0f))>>3|((int)(high * 2.0f))<<7);
        cmd_bytes[1] = (byte) (((int)(high * 2.0f))>>1);
        cmd_bytes[0] = (byte) ((sex << 7) | age);
        byte[] user = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.user_key, cmd_bytes);
        writeRXCharacteristic(user);

    }

    @Override
    public void lostSetting(boolean isOpen) {
        byte[] cmd_bytes;
        if (isOpen)
            cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.lost_key, new byte[] {
                0x02
            });
        else
            cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.lost_key, new byte[] {
                0x00
            });
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void longsit(int[] days, byte end, byte start, byte sit, int steps, byte open,
            byte repeate) {
        byte[] cmd_bytes = new byte[8];
        cmd_bytes[0] = repeate;
        cmd_bytes[1] = (byte) ((end << 3) | (start >> 2));
        cmd_bytes[2] = (byte) (((start & 0x03) << 6));
        cmd_bytes[3] = (byte) (sit >> 4);
        cmd_bytes[4] = (byte) ((((sit & 0x0f) << 4) | (sit >> 12)));
        cmd_bytes[5] = (byte) ((steps & 0x0ff0) >> 4);
        cmd_bytes[6] = (byte) (((steps & 0x0f) << 4) | (open >> 4));
        cmd_bytes[7] = (byte) (((open & 0x0f) << 4));
        byte[] sit_cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.long_key_2, cmd_bytes);
        writeRXCharacteristic(sit_cmd);
    }
    
    @Override
    public void rateSet(RateSetEntity entity) {
        L.v(">>>>rateSet");
        byte[] cmd_bytes = new byte[8];
        cmd_bytes[7] = (byte) 0x00;
        cmd_bytes[6] = (byte) 0x00;
        cmd_bytes[5] = (byte) 0x00;
        cmd_bytes[4] = (byte) 0x00;
        cmd_bytes[3] = (byte) entity.getStart_hour();
        cmd_bytes[2] = (byte) entity.getEnd_hour();
        cmd_bytes[1] = (byte) entity.getPeriodTime();
        byte repeat;
        if(entity.getOpen()==1)
            repeat = (byte) 0x7F;
        else
            repeat = (byte) 0x80;
        
        cmd_bytes[0] = repeat;
        byte[] rate_set_cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.set_rate_key, cmd_bytes);
        L.v(">>>>rateSet byte[] = "+Arrays.toString(rate_set_cmd));
        writeRXCharacteristic(rate_set_cmd);
    }

    @Override
    public void callcoming(byte[] cmd_bytes) {
        byte[] ring_cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.call_in_key, new byte[] {});
        writeRXCharacteristic(ring_cmd_bytes);

    }

    @Override
    public void getCall(byte[] cmd_bytes) {
        byte[] ring_cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.pick_up_ley, new byte[] {});
        writeRXCharacteristic(ring_cmd_bytes);
    }

    @Override
    public void endCall(byte[] cmd_bytes) {
        byte[] endcall_cmd = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.call_end_key, new byte[] {});
        writeRXCharacteristic(endcall_cmd);
    }

    @Override
    public void msgNotic(byte[] cmd_bytes) {
        byte[] msg_cmds = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.msg_key, new byte[] {});
        writeRXCharacteristic(msg_cmds);
    }

    @Override
    public void sport(byte[] cmd_bytes) {
        L.v("getSport");
        byte[] msg_cmds = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.ask_sport_key, new byte[] {});
    }
    
    @Override
    public void sport_shouhuan(byte[] cmd_bytes) {
        L.v("getSport_shouhuan");
        byte[] msg_cmds = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.ask_sport_key_shouhuan, new byte[] {});
        writeRXCharacteristic(msg_cmds);
        
        isReceiveBack = false;
        mHandler.postDelayed(endRefreshRunnable, 20000);
    }
    /**
     * Reports a failed refresh when no reply set isReceiveBack in time; only for watch type SM07.
     */
    private Runnable endRefreshRunnable = new Runnable() {
    	
    	public void run() {
    		if(!isReceiveBack&&mWatchType.equals("SM07")){
    			Intent i = new Intent(CmdKeyValue.Action.REFRESH_DATA);
    	        i.putExtra(CmdKeyValue.Extra.REFRESH_RESULT, false);
    	        sendBroadcast(i);
    		}
    		
    	}
    };


    @Override
    public void sleep(byte[] cmd_bytes) {
        L.v("getSleep>>>>");
        byte[] msg_cmds = CmdManager.GetCmdBytes((byte) 0x05, (byte) 0x05, new byte[] {});
    }

    @Override
    public void sleep_shouhuan(byte[] cmd_bytes) {
        L.v("getSleep_shouhuan>>>>");
        byte[] msg_cmds = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.ask_sleep_key_shouhuan, new byte[] {});
        writeRXCharacteristic(msg_cmds);
        
        isReceiveBack = false;
        mHandler.postDelayed(endRefreshRunnable, 20000);
    }
    
    @Override
    public void sync(byte[] cmd_bytes) {
        L.v("sync");
        byte[] sync_cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.SprotCMD.sport_cmd, CmdKeyValue.SprotCMD.sync_key, cmd_bytes);
        writeRXCharacteristic(sync_cmd_bytes);
    }

    @Override
    public void showLove() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.show_key, new byte[] {});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void loveCall() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.lovecall_key, new byte[] {});
        writeRXCharacteristic(cmd_bytes);
    }
    
    @Override
    public void loveCallBack() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.lovecall_key_back, new byte[] {});
        writeRXCharacteristic(cmd_bytes);
    }
    
    
    @Override
    public void showLoveBack() {
        byte[] cmd_bytes = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.show_key_back, new byte[] {});
        writeRXCharacteristic(cmd_bytes);
    }

    @Override
    public void unBond(final byte[] cmd_bytes) {
        L.v("unBond");
        if (mApplication.isConnected&&"SM07".equals(mWatchType)) {
            byte[] unbond_cmd = CmdManager.GetCmdBytes(CmdKeyValue.BondLoginCMD.bondLogin_cmd, CmdKeyValue.BondLoginCMD.unBond_Key, cmd_bytes);
            writeRXCharacteristic(unbond_cmd);
        }
        
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                unpairDevice();
                handleUnbindSucceed();
            }
        }, 2000);
    }
    
    /**
     * Calls BluetoothDevice's non-public removeBond through reflection for the stored address; any
     * failure, including a missing method, is only logged.
     */
    private void unpairDevice() {
        String address = mApplication.getBondedDeviceAddress();
        if (!TextUtils.isEmpty(address)) {
            L.e("unpairDevice");
            try {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                Method m = device.getClass().getMethod("removeBond", (Class<?>[]) null);
                boolean result = (Boolean) m.invoke(device, (Object[]) null);
                L.e("unpairDevice result: " + result);
            } catch (Exception e) {
                L.e("Exception = " + e.getMessage());
            }
        }
    }
    
    /**
     * Clears every stored bond value and the app-level link flag, tells the UI, stops
     * ReconnectThread and stops the service; stopSelf leads to onDestroy, which releases the rest.
     */
    private void handleUnbindSucceed() {
        Toast.makeText(BlueToothService.this, R.string.unbond_okay,
                Toast.LENGTH_SHORT).show();
        CmdKeyValue.BLE.isRun = false;
        CmdKeyValue.BLE.MacAddress = null;
        CmdKeyValue.BLE.firstBonded = false;
        mApplication.editBonded(false);
        // Clearing the start sign makes the first login after a new bond repeat the one-time
        // setup.
        mApplication.editStartSign(false);
        mApplication.editBondedDeviceAddress("");
        mApplication.editFirmWareVersion("");
        mApplication.editBleVersion("");
        mApplication.isConnected = false;
        Intent intent = new Intent(CmdKeyValue.Action.UnBondActionString);
        sendBroadcast(intent);
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        stopSelf();
    }

    @Override
    public void sendMessage(byte[] value) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.Message.message_cmd, CmdKeyValue.Message.message_key, value);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setSleep(byte[] value) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.Sleep.sleep_cmd, CmdKeyValue.Sleep.sleep_key, value);
        writeRXCharacteristic(cmd);
        
    }

    @Override
    public void getFirmWareVersion(byte[] cmd_bytes) {
        L.e("getFirmWareVersion");
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.FirmWare.firware_cmd, CmdKeyValue.FirmWare.firware_key, new byte[] {});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void getRate(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.Rate.rate_cmd, CmdKeyValue.Rate.rate_key, new byte[] {});
        writeRXCharacteristic(cmd);
    }
    
    @Override
    public void getRate_shouhuan(byte[] cmd_bytes) {
        L.i("getRate_shouhuan");
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.Rate.rate_cmd, CmdKeyValue.Rate.rate_key_shouhuan, new byte[] {});
        writeRXCharacteristic(cmd);
        
        isReceiveBack = false;
        mHandler.postDelayed(endRefreshRunnable, 20000);
    }

    @Override
    public void setDisturb(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.disturb, cmd_bytes);
        writeRXCharacteristic(cmd);
    }
    
    @Override
    public void setSleepDetection(byte[] cmd_bytes) {
        L.e("setSleepDetection>>>>"+Arrays.toString(cmd_bytes));
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.sleep_detection, cmd_bytes);
        writeRXCharacteristic(cmd);
    }
    
    @Override
    public void setNodisturb_shouhuan(byte[] cmd_bytes) {
        L.e("setNodisturb_shouhuan>>>>"+Arrays.toString(cmd_bytes));
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.nodisturb_shouhuan, cmd_bytes);
        writeRXCharacteristic(cmd);
    }
    
    @Override
    public void getSystemTime(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.systemTime, new byte[] {});
        writeRXCharacteristic(cmd);
    }
    
    @Override
    public void setBacklightTime(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.backlight, cmd_bytes);
        writeRXCharacteristic(cmd);
    }
    
    @Override
    public void lightHandSet(byte[] bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.set_light_hand_key, bytes);
        L.e("lightHandSet = "+Arrays.toString(cmd));
        writeRXCharacteristic(cmd);
    }
    @Override
    public void languageSet(byte[] bytes) {
        L.e("languageSet = "+Arrays.toString(bytes));
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.set_language_key, bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void verticalScreenSet(byte[] bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.set_screen_key, bytes);
        writeRXCharacteristic(cmd);
    }

    @Override
    public void callIdle(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.call_end_key, new byte[] {});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void callOffHook(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.NoticCMD.notic_cmd, CmdKeyValue.NoticCMD.pick_up_ley, new byte[] {});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void openCamera(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.camera, new byte[] {0x01});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void closeCamera(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.camera, new byte[] {0x00});
        writeRXCharacteristic(cmd);
    }

    @Override
    public void setShoct(byte[] cmd_bytes) {
        byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.setshock, cmd_bytes);
        writeRXCharacteristic(cmd);
    }
    @Override
    public void enableCall(boolean enable) {
        L.i("enableCall " + enable);
        byte[] extra = new byte[1];
        if (enable)
            extra[0] = 1;
        byte[] data = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.enable_call, extra);
        writeRXCharacteristic(data);
    }

    @Override
    public void enableSms(boolean enable) {
        L.i("enableSms " + enable);
        byte[] extra = new byte[1];
        if (enable)
            extra[0] = 1;
        byte[] data = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.enable_sms, extra);
        writeRXCharacteristic(data);
    }

    @Override
    public void set24h(boolean enable) {
        L.i("set24h " + enable);
        byte[] extra = new byte[1];
        if (!enable)
            extra[0] = 1;
        byte[] data = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.set_24h, extra);
        writeRXCharacteristic(data);
    }

    private class SMSObserver extends ContentObserver {

        public SMSObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            SharedPreferences sp = getSharedPreferences("sma", MODE_PRIVATE);
            boolean msg_notic = sp.getBoolean("msg_notic", false);

        }

    }

    /**
     * Registers the phone-state receiver at the highest priority, the app's command receiver as
     * not exported so other apps cannot send to it, and the SMS observer; unregisterListener
     * undoes all three.
     */
    public void registerListener() {
        telReceiver = new PhoneBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(B_PHONE_STATE);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(telReceiver, intentFilter);
        registerReceiver(listener, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        addSMSObserver();
    }

    /**
     * Called from onDestroy; unregisterReceiver throws for a receiver that was never registered,
     * so this must follow registerListener.
     */
    public void unregisterListener() {
        unregisterReceiver(telReceiver);
        unregisterReceiver(listener);
        getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Turns app broadcasts into watch commands. The command comes from the Action_key extra; for
     * InteractAction the pair_key extra is mapped instead, 0x20 to loveshow, 0x21 to lovecall and
     * any other value to 0.
     */
    private class ActionListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int action_key = intent.getIntExtra(CmdKeyValue.AskAction.Action_key, 0);
            if (CmdKeyValue.Action.InteractAction.equals(intent.getAction())) {
                int pair_key = intent.getIntExtra("pair_key", 0);
                action_key = pair_key == show_love ? CmdKeyValue.AskAction.loveshow : pair_key == call ? CmdKeyValue.AskAction.lovecall : 0;
            }
            switch (action_key) {
            case CmdKeyValue.AskAction.clock_action:
                L.i("clock_action");
                byte[] clock_bytes = intent.getByteArrayExtra("clock_btyes");
                writeRXCharacteristic(clock_bytes);
                break;
            case CmdKeyValue.AskAction.clock_list_action:
                clockList();
                break;
            case CmdKeyValue.AskAction.sync_open_action:
                sync(new byte[] {
                    1
                });
                break;
            case CmdKeyValue.AskAction.sync_close_action:
                sync(new byte[] {
                    0
                });
                break;
            case CmdKeyValue.AskAction.loveshow:
                showLove();
                break;
            case CmdKeyValue.AskAction.lovecall:
                loveCall();
                break;
            case CmdKeyValue.AskAction.tel_notic_enable:
                enableCall(true);
                break;
            case CmdKeyValue.AskAction.tel_notic_disable:
                enableCall(false);
                break;
            case CmdKeyValue.AskAction.msg_notic_enable:
                enableSms(true);
                break;
            case CmdKeyValue.AskAction.msg_notic_disable:
                enableSms(false);
                break;
            case CmdKeyValue.AskAction.lost_notic_enable:
                lostSetting(true);
                break;
            case CmdKeyValue.AskAction.lost_notic_disable:
                lostSetting(false);
                break;
            case CmdKeyValue.AskAction.long_notic:
                LongSitEntity entity = (LongSitEntity) intent.getSerializableExtra("long_sit");
                L.e("long sit entity = " + entity);
                if (entity != null)
                    longsit(entity.getDays(), entity.getEnd(), entity.getStart(), entity.getSit(),
                            entity.getSteps(), entity.getOpen(), entity.getReapte());
                break;
            case CmdKeyValue.AskAction.user_info:
                UserEntity user = (UserEntity) intent.getSerializableExtra("user");
                if (user != null) {
                    // With unit 1 the height is multiplied by 30.48 and the weight by 0.46 before
                    // sending, e.g. a height of 5.75 becomes 175.26.
                    if (user.getUnit() == 1) {
                        user.setHight(user.getHight() * 30.48f);
                        user.setWeight(user.getWeight() * 0.46f);
                    }
                    userInfo(user.getSex(), user.getAge(), user.getHight(), user.getWeight());
                }
                break;
            case CmdKeyValue.AskAction.step_aim:
                int steps = intent.getIntExtra("steps", 0);
                stepAim(steps);
                break;
            case CmdKeyValue.AskAction.firmware:
                getFirmWareVersion(new byte[] {});
                break;
            case CmdKeyValue.AskAction.system_up:
                systemUpdate();
                break;
            case CmdKeyValue.AskAction.system_ota:
                OTAMode(new byte[] {});
                break;
            case CmdKeyValue.AskAction.send_message:
                byte[] message = intent.getByteArrayExtra("message_btyes");
                sendMessage(message);
                break;
            case CmdKeyValue.AskAction.set_sleep:
                byte[] set_sleep = intent.getByteArrayExtra("sleep_btyes");
                setSleep(set_sleep);
                break;
                
            case CmdKeyValue.AskAction.battery_level:
                batteryLevel(new byte[0]);
                break;
                
            case CmdKeyValue.AskAction.rate:
                getRate(new byte[0]);
                break;
            case CmdKeyValue.AskAction.disturb:
                byte[] disturb = intent.getByteArrayExtra("bytes");
                setDisturb(disturb);
                break;
            case CmdKeyValue.AskAction.backlight:
                byte[] backlight = intent.getByteArrayExtra("bytes");
                setBacklightTime(backlight);
                break;
            case CmdKeyValue.AskAction.setsystem_time:
                setSystemTime();
                break;
            case CmdKeyValue.AskAction.setshoct_time:
                byte[] shoct_time = intent.getByteArrayExtra("bytes");
                setShoct(shoct_time);
                break;
            case CmdKeyValue.AskAction.sport_shouhuan:
                sport_shouhuan(new byte[0]);
                break;
                
            case CmdKeyValue.AskAction.rate_shouhuan:
                getRate_shouhuan(new byte[0]);
                break;
                
            case CmdKeyValue.AskAction.rate_set:
                RateSetEntity rateEntity  = (RateSetEntity) intent.getSerializableExtra("rate_set");
                L.e(">>> entiry = "+rateEntity);
                if(rateEntity!=null){
                    rateSet(rateEntity);
                }
                break;
            case CmdKeyValue.AskAction.light_hand_set:
                byte[] handset = intent.getByteArrayExtra("bytes");
                L.e(">>> light_hand_set = "+ Arrays.toString(handset));
                lightHandSet(handset);
                break;
                
            case CmdKeyValue.AskAction.screen_set:
                byte[] verticalset = intent.getByteArrayExtra("bytes");
                L.e(">>> vertical_screen_set = "+Arrays.toString(verticalset));
                verticalScreenSet(verticalset);
                break;
                
            case CmdKeyValue.AskAction.language_set:
                byte[] languageset = intent.getByteArrayExtra("bytes");
                L.e(">>> language_set = "+ Arrays.toString(languageset));
                languageSet(languageset);
                break;
            case CmdKeyValue.AskAction.disturb_shouhuan:
                byte[] disturb_shouhuan = intent.getByteArrayExtra("bytes");
                setNodisturb_shouhuan(disturb_shouhuan);
                break;
            case CmdKeyValue.AskAction.camera:
                // Extra 1, also the default, opens the camera; any other value closes it.
                int lft_right = intent.getIntExtra("camera_btyes", 1);
                if(lft_right == 1)
                openCamera(new byte[0]);
                else
                closeCamera(new byte[0]);
                break;
            case CmdKeyValue.AskAction.sleep_detection:
                byte[] sleep_detection = intent.getByteArrayExtra("bytes");
                setSleepDetection(sleep_detection);
                break;
            case CmdKeyValue.AskAction.unbond_action:
                // id_bytes is emptied first, so a later bond or login from this instance sends 32
                // zero bytes.
                id_bytes = new byte[]{};
                unBond(id_bytes);
                break;
            }
        }

    }

    private class PhoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(B_PHONE_STATE)) {
                doReceivePhone(context, intent);
            }

        }

        /**
         * Reads the call state from TelephonyManager rather than from the intent and mirrors it to
         * the watch when call notification is enabled in MyApplication.
         */
        public void doReceivePhone(Context context, Intent intent) {
            String phoneNumber = intent.getStringExtra("incoming_number");
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int state = telephony.getCallState();
            boolean call_notic = mApplication.getCallNotic();
            switch (state) {
            // Idle after a call: the ringer mode saved at ringing is restored and, with
            // notifications on, the watch is told the call ended.
            case TelephonyManager.CALL_STATE_IDLE:
                if(callRunning){
                    mAudioManager.setRingerMode(ringer_mode);
                    if(call_notic)
                        callIdle(new byte[0]);
                }
                callRunning = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // The ringer mode is saved on every ringing broadcast, but the watch is told only
                // on the first one of a call. The name lookup tries PhoneLookup, then an exact
                // number match, then the bare number; since getContactName falls back to the
                // number, the later steps matter only when it returns null or empty.
                ringer_mode = mAudioManager.getRingerMode();
                if (call_notic&&!callRunning) {
                    if (phoneNumber != null) {
                        String name1 = getContactName(phoneNumber);
                        if (name1 != null && !"".equals(name1)) {
                            sendCallMessage(name1);
                        } else {
                            String name2 = getNameByNumber(BlueToothService.this, phoneNumber);
                            if (name2 != null && !"".equals(name2)) {
                                sendCallMessage(name2);
                            } else
                                sendCallMessage(phoneNumber);
                        }

                    } else {
                        // Without a number only the plain incoming-call command is sent.
                        callcoming(new byte[0]);
                    }
                    callRunning = true;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Answering keeps callRunning true; it is cleared only at idle.
                if (callRunning&&call_notic) {
                    callOffHook(new byte[0]);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Builds a 16-byte zero-padded title from the trimmed number, cut to 16 bytes when longer,
     * followed by the incoming_call text in UTF-8 cut to 200 bytes. A 6-byte number and a 13-byte
     * text give 16 + 13 = 29 bytes. Nothing is sent when the text is empty.
     */
    private void sendCallMessage(String number) {
        String message = getResources().getString(R.string.incoming_call);
        byte[] tittle_cmd = new byte[16];
        byte[] t_cmd = null;
        byte[] m_cmd = null;
        try {
            t_cmd = number.toString().trim().getBytes("utf-8");
            m_cmd = message.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (t_cmd != null && t_cmd.length > 0) {
            if (t_cmd.length > 16) {
                for (int i = 0; i < 16; i++) {
                    tittle_cmd[i] = t_cmd[i];
                }
            } else {
                for (int i = 0; i < t_cmd.length; i++) {
                    tittle_cmd[i] = t_cmd[i];
                }
            }
        }
        if (m_cmd != null && m_cmd.length > 0) {
            if (m_cmd.length > 200) {
                byte[] message_cmd = new byte[200];
                for (int i = 0; i < 200; i++) {
                    message_cmd[i] = m_cmd[i];
                }
                int t_length = tittle_cmd.length;
                int m_length = message_cmd.length;
                byte[] cmd = new byte[t_length + m_length];
                for (int i = 0; i < t_length; i++) {
                    cmd[i] = tittle_cmd[i];
                }
                for (int i = 0; i < m_length; i++) {
                    cmd[i + 16] = message_cmd[i];
                }
                sendMessage(cmd);
                L.i("sendCallMessage >>>>"+number + "," + message + "," + Arrays.toString(cmd));
            } else {
                byte[] message_cmd = new byte[m_cmd.length];

                for (int i = 0; i < m_cmd.length; i++) {
                    message_cmd[i] = m_cmd[i];
                }
                int t_length = tittle_cmd.length;
                int m_length = message_cmd.length;
                byte[] cmd = new byte[t_length + m_length];
                for (int i = 0; i < t_length; i++) {
                    cmd[i] = tittle_cmd[i];
                }
                for (int i = 0; i < m_length; i++) {
                    cmd[i + 16] = message_cmd[i];
                }
                sendMessage(cmd);
                L.i("sendCallMessage >>>>"+number + "," + message + "," + Arrays.toString(cmd));
            }
        }
    }

    /**
     * Exact match on the stored number; returns an empty string when no contact matches.
     */
    public String getNameByNumber(Context context, String phoneNum) {
        String contactName = "";
        ContentResolver cr = context.getContentResolver();
        Cursor pCur =
                cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                        new String[] {
                            phoneNum
                        }, null);
        if (pCur.moveToFirst()) {
            contactName =
                    pCur.getString(pCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }
        pCur.close();
        return contactName;
    }

    /**
     * Uses PhoneLookup, which matches numbers written in other formats. Returns null for a null or
     * empty number, the display name when found, and otherwise the number itself, also when the
     * query throws.
     */
    public String getContactName(String phoneNum) {
        String contactName = null;
        if (phoneNum == null || phoneNum.equals("")) {
            return contactName;
        }
        contactName = phoneNum;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactName));
            Cursor cursor =
                    mApplication.getContentResolver().query(uri,
                            new String[] {
                                ContactsContract.PhoneLookup.DISPLAY_NAME
                            }, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                contactName = cursor.getString(0);
            cursor.close();
        } catch (Exception e) {

        }

        return contactName;
    }

    /**
     * The hidden getITelephony is looked up first; if that reflection throws,
     * TelecomManager.endCall is skipped and an end-call key event is sent as an ordered
     * media-button broadcast instead. A failure of TelecomManager.endCall takes the same fallback.
     */
    private void endCall() {
        TelephonyManager telMag = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;

        Method mthEndCall;
        try {
            mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);

            mthEndCall.setAccessible(true);

            ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);

            ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();

        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);

            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL);

            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);

            sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

        }
    }
    /**
     * Same reflection step as endCall, then TelecomManager.silenceRinger; on any exception the
     * ringer is set to silent, which the idle branch of doReceivePhone undoes with the saved mode.
     */
    private void silentRing() {
      TelephonyManager telMag = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      Class<TelephonyManager> c = TelephonyManager.class;

      Method mthEndCall;
      try {
          mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);

          mthEndCall.setAccessible(true);

          ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);
          
          ((TelecomManager) getSystemService(TELECOM_SERVICE)).silenceRinger();
          
      } catch (Exception e) {
          AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
          mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
          
      }
    }
    
    /**
     * Maps the watch's two long presses to show_love or call in code_key and forwards them through
     * dispatcherMsg while the app-level link is up; any other code does nothing here.
     */
    public void InteractAction(int code_v) {
        if(code_v == CmdKeyValue.ContralCMD.long_press1||code_v == CmdKeyValue.ContralCMD.long_press2){
            
            if(code_v==CmdKeyValue.ContralCMD.long_press1){
                code_key = show_love;
            }else if(code_v ==CmdKeyValue.ContralCMD.long_press2){
                code_key = call;
            }
            
            if(mApplication.isConnected){
                dispatcherMsg(code_key);
            }
        }
    }
    
    /**
     * Sends an ACMsg named dispatcherMsg with the friend account from MyApplication and the key.
     * On success the watch gets showLoveBack or loveCallBack, chosen from code_key at reply time;
     * errors are only logged.
     */
    public void dispatcherMsg(int keycode) {
        fAccount = mApplication.getFriendAccount();
            ACMsg disMsg = new ACMsg();
            disMsg.setName("dispatcherMsg");
            disMsg.put("dis_account", fAccount);
            disMsg.put("content_key", keycode);
            sendManager.sendMsg(disMsg, new PayloadCallback<ACMsg>() {
                @Override
                public void success(ACMsg msg) {
                    if(code_key == show_love){
                        showLoveBack();
                    }else if(code_key == call){
                        loveCallBack();
                    }
                }

                @Override
                public void error(ACException error) {
                    L.e("互动指令发送失败 :　" + error.getErrorCode() + "/" + "message :" + error.getMessage());
                }

            });
    }
    /**
     * Reads the phone's local time; the year is sent as an offset from 2000 masked to six bits,
     * e.g. 2024 gives 24 and 2064 wraps to 0, and the month is made 1-based.
     */
    private void setSystemTime() {

        Calendar c = Calendar.getInstance();
        byte year = (byte) ((c.get(Calendar.YEAR) - 2000) & 0x3f);
        byte month = (byte) (c.get(Calendar.MONTH) + 1);
        byte day = (byte) c.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        byte mintue = (byte) c.get(Calendar.MINUTE);
        byte second = (byte) c.get(Calendar.SECOND);
        systemTimer(year, month, day, hour, mintue, second);
    }

    private void addSMSObserver() {
        ContentResolver resolver = getContentResolver();
        mObserver = new SMSObserver(new Handler());
        resolver.registerContentObserver(SMS_CONTENT_URI, true, mObserver);
    }
    
    /**
     * Keeps the service in the foreground with a notification that opens MainActivity when tapped;
     * FLAG_NO_CLEAR keeps it through a clear-all.
     */
    private void setForeground(){
	    Notification.Builder builder = new Notification.Builder(mApplication);
	    builder.setSmallIcon(R.drawable.ic_launcher)
	            .setTicker(getString(R.string.app_name))
	            .setWhen(System.currentTimeMillis())
	            .setContentIntent(
	                    PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
	            .setContentTitle(getString(R.string.app_name))
	            .setContentText(getString(R.string.keep_running));
	    
	    Notification notification = builder.build();
	    notification.flags = Notification.FLAG_NO_CLEAR;
	    startForeground(548, notification);
	}
    
    /**
     * Checks every 36 s while serviceStart holds and the thread is not interrupted. While isRun is
     * set, getQota() is false and the adapter is on, an unconnected bonded device is reconnected
     * by its stored address; during a first pairing a scan starts and the thread waits 10 s more;
     * with neither, isRun is cleared, which also ends the writer loop. Any exception, including
     * the interrupt from onDestroy, ends the thread.
     */
    private class ReconnectThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
                            .getAdapter();
                }
                while (serviceStart && !isInterrupted()) {
                    L.v("CmdKeyValue.BLE.isRun = " + CmdKeyValue.BLE.isRun
                            + ",application.getQota() = " + mApplication.getQota());
                    
                    if (CmdKeyValue.BLE.isRun && !mApplication.getQota()
                            && mBluetoothAdapter.isEnabled()) {
                    	L.v("ReconnectThread>>>>CmdKeyValue.BLE.isRun && !application.getQota()"
                                        + "&& mBluetoothAdapter.isEnabled()");
                        if (!mApplication.isConnected) {
                            L.v("ReconnectThread>>>>!CmdKeyValue.BLE.connected");
                            if (mApplication.getBonded()) {
                            	L.v("ReconnectThread>>>>application.getBonded()");
                                if (mApplication.getBondedDeviceAddress() != null
                                        && mBluetoothAdapter != null
                                        && !"".equals(mApplication.getBondedDeviceAddress())) {
                                    BluetoothDevice device = mBluetoothAdapter
                                            .getRemoteDevice(mApplication.getBondedDeviceAddress());
                                    connectBLE(device);
                                }
                            } else {
                                if (CmdKeyValue.BLE.firstBonded) {
                                    L.v("ReconnectThread>>>>BLE.firstBonded");
                                        if(!mApplication.getBonded()){
                                            L.v("ReconnectThread>>>>!application.getBonded()");
                                            CmdKeyValue.BLE.bondNoResult = true;
                                            connectBLE(null);
                                            Thread.sleep(10000);
                                        }
                                        
                                } else {
                                	L.v("ReconnectThread>>>>!application.getBonded()&&!BLE.firstBonded");
                                    CmdKeyValue.BLE.isRun = false;
                                }
                            }
                        } else {
                        	L.v("ReconnectThread>>>>CmdKeyValue.BLE.connected");
                        }
                    } else {
                    	L.v("ReconnectThread>>>>!CmdKeyValue.BLE.isRun || application.getQota()"
                                        + "|| !mBluetoothAdapter.isEnabled()");
                        L.v(""+CmdKeyValue.BLE.isRun + mApplication.getQota() + 
                                mBluetoothAdapter.isEnabled());
                    }
                    Thread.sleep(36000);
                }
            } catch (Exception e) {}
        }

    }
    
	/**
	 * Uses startLeScan with mLeScanCallback; the scan runs until a matching device is found or
	 * stopScan is called.
	 */
	private void startScan() {
		if (!isScaned) {
			L.e("startScan");
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isScaned = true;
		}
	}
	
	private void stopScan() {
		if (isScaned) {
			L.e("stopScan");
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScaned = false;
		}
	}


	/**
	 * A connected link is asked to disconnect and is closed later in the STATE_DISCONNECTED
	 * callback; an unconnected handle is closed at once.
	 */
	private void duankai() {
		if (mGatt != null) {
			L.e("duankai");
			if (isConnected) {
				disconnect();
			} else {
				close();
			}
		}
	}

	private void disconnect() {
		if (mGatt != null && isConnected) {
			L.e("disconnect");
			mGatt.disconnect();
		}
	}

	/**
	 * Releases the handle and sets mGatt to null, which connectBLE's runnable needs before opening
	 * a new connection.
	 */
	private void close() {
		if (mGatt != null) {
			L.e("close");
			mGatt.close();
			mGatt = null;
		}
	}
	
	/**
	 * Scan results with a signal below -76 dBm are ignored.
	 */
	private static final int mMinRSSI = -76;

}
