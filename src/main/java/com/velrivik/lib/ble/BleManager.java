/*
 * Wraps Android Bluetooth Low Energy for one device at a time. Scanning is handed to a scanner
 * object, one GATT connection is held, and outgoing writes wait in a queue. GATT and scan events
 * come in through the package-private on... methods, which turn them into Handler messages, so
 * every user callback runs on the main thread. init must be called before connect, send or
 * scanning do anything, and release tears everything down and drops the shared instance. Writes go
 * one at a time: send queues data, sendNext hands the head to a single worker thread, and the
 * result posted back as MSG_SEND starts the next item.
 */
package com.velrivik.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velrivik.lib.ble.callbacks.BleConnectChangeCallback;
import com.velrivik.lib.ble.callbacks.BleMtuChangedCallback;
import com.velrivik.lib.ble.callbacks.BleReceiveDataCallback;
import com.velrivik.lib.ble.callbacks.BleScanCallback;
import com.velrivik.lib.ble.entity.BleData;
import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.BleFilter;
import com.velrivik.lib.ble.util.BleLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager {
    /**
     * Created lazily by instance(). release sets it back to null, so the next instance() call
     * builds a fresh manager that needs init again.
     */
    private static BleManager sBleManager;

    private Context mContext;
    private BleScanner mBleScanner;
    private BluetoothConnectCallback mConnectCallback;

    //MessageWhat************************************************************************
    public static final int MSG_SCAN = 1;
    /**
     * What codes for mHandler: each on... method posts one of these, and handleMessage maps it
     * back to the matching user callback.
     */
    public static final int MSG_SCAN_ERROR = 2;
    public static final int MSG_CONNECT = 3;
    public static final int MSG_SEND = 4;
    public static final int MSG_REC = 5;
    public static final int MSG_MTU = 6;
    public static final int MSG_SCAN_FINISH = 7;
    /**
     * Bound to the main looper, so events posted from GATT threads or the send worker are all
     * delivered on the main thread.
     */
    private Handler mHandler;

    private BleScanCallback mBleScanCallback;
    private BleConnectChangeCallback mBleConnectChangeCallback;

    private BleMtuChangedCallback mtuChangedCallback;
    private BleReceiveDataCallback mBleReceiveDataCallback;

    //************************************************************************发送队列
    private Vector<BleData> mSendDataList = new Vector<>();
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt gatt;
    private BluetoothAdapter bleAdapter;
    /**
     * The item whose write is in flight; onCharacteristicWrite fills it with the outcome before it
     * is reported.
     */
    private BleData currentSend;

    //************************************************************************标记
    private boolean init;
    private boolean connected;
    /**
     * True from a connect call until connectStatusChange, the timeout or disconnect clears it; a
     * second connect while it is set returns without doing anything.
     */
    private boolean isConnecting;
    /**
     * Set only by the connect timeout, so the next MSG_CONNECT reports state 2 instead of 0;
     * cleared after a later connectGatt returns a gatt.
     */
    private boolean isTimeOut;
    /**
     * Starts at 80; setSendDelay never lets it drop below 10.
     */
    private long sendDelay = 80;
    /** Client Characteristic Configuration: the one descriptor that switches notifications and indications */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleManager() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND:
                        // sendNext runs before the sender's callback, so the next queued write has
                        // already started when onBleSendData sees the finished one.
                        sendNext();
                        if (msg.obj instanceof BleData) {
                            BleData data = (BleData) msg.obj;
                            if (data.getCallback() != null) {
                                data.getCallback().onBleSendData((BleData) msg.obj);
                            }
                        }
                        break;
                    case MSG_REC:
                        if (mBleReceiveDataCallback != null) {
                            mBleReceiveDataCallback.onBleReceive((BleData) msg.obj);
                        }
                        break;
                    case MSG_CONNECT:
                        if (mBleConnectChangeCallback != null) {
                            // State codes given to the callback: 2 after a timeout, otherwise 1
                            // when connected and 0 when not.
                            if(isTimeOut){
                                mBleConnectChangeCallback.onConnectChange(2);
                            }else{
                                if (connected) {
                                    mBleConnectChangeCallback.onConnectChange(1);
                                } else {
                                    mBleConnectChangeCallback.onConnectChange(0);
                                }
                            }
                        }
                        break;
                    case MSG_SCAN:
                        if (mBleScanCallback != null && msg.obj instanceof BleDevice) {
                            mBleScanCallback.onBleScan((BleDevice) msg.obj);
                        }
                        break;
                    case MSG_SCAN_FINISH:
                        if (mBleScanCallback != null ) {
                            mBleScanCallback.onBleScanFinish();
                        }
                        break;

                    case MSG_SCAN_ERROR:
                        if (mBleScanCallback != null) {
                            mBleScanCallback.onBleScanError(msg.obj.toString());
                        }
                        break;

                    case MSG_MTU:
                        if (mtuChangedCallback != null) {
                            // arg1 holds the MTU and arg2 the GATT status, so status 0 with mtu
                            // 247 gives onMtuChanged(true, 247, 0).
                            mtuChangedCallback.onMtuChanged(msg.arg2 == BluetoothGatt.GATT_SUCCESS, msg.arg1, msg.arg2);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    public static BleManager instance() {
        if (sBleManager == null) {
            synchronized (BleManager.class) {
                // The second null check runs under the class lock, so two threads racing on the
                // first call still build only one manager.
                if (sBleManager == null) {
                    sBleManager = new BleManager();
                }
            }
        }
        return sBleManager;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Returns the live queue itself, so package code sees and changes the same list that send and
     * sendNext use.
     */
    Vector<BleData> getSendList() {
        return mSendDataList;
    }

    public void setBleScanCallback(BleScanCallback BleScanCallback) {
        mBleScanCallback = BleScanCallback;
    }

    public void setBleConnectChangeCallback(BleConnectChangeCallback bleConnectChangeCallback) {
        this.mBleConnectChangeCallback = bleConnectChangeCallback;
    }

    public void setBleReceiveDataCallback(BleReceiveDataCallback bleReceiveDataCallback) {
        this.mBleReceiveDataCallback = bleReceiveDataCallback;
    }

    public void setMtuChangedCallback(BleMtuChangedCallback mtuChangedCallback) {
        this.mtuChangedCallback = mtuChangedCallback;
    }

    public void init(Context context) {
        // Only the first call after construction or release does any work. The adapter comes from
        // the application context's Bluetooth service, and the one connection callback made here
        // is reused by every connectGatt.
        if (!init) {
            init = true;
            mContext = context;
            mBleScanner = new BleScanner(mContext, this);

            BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();
            mConnectCallback = new BluetoothConnectCallback(this);
        }
    }

    public void release() {
        if (!init) {
            return;
        }
        // Pending messages and runnables, including the connect timeout, are dropped first so no
        // stale callback fires while the connection and scan are shut down.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;

        disconnect();
        if (mBleScanner != null) {
            mBleScanner.stopScan();
        }
        // From here, instance() hands out a new manager rather than this one.
        sBleManager = null;
        init = false;
    }

    public List<BluetoothGattService> getServices() {
        return gatt.getServices();
    }

    public List<BluetoothGattCharacteristic> getCharacteristics(UUID uuidService) {
        BluetoothGattService service = gatt.getService(uuidService);
        return service.getCharacteristics();
    }

    BluetoothGatt getGatt() {
        return gatt;
    }

    void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 设置通知
     *
     * @param characteristic 需要设置的特征
     * @param enabled        开关
     * @param enableNF       true设置通知
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, boolean enableNF) {
        if (bleAdapter == null || gatt == null) {
            BleLog.i("BluetoothAdapter not initialized");
            return;
        }

        // The local subscription is switched first. The descriptor is written only when the stack
        // accepts that and enableNF is true, so with enableNF false only the phone side changes.
        if (gatt.setCharacteristicNotification(characteristic, enabled)) {
            if (enableNF) {
                List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    // Only the Client Characteristic Configuration descriptor is changed. Notify
                    // wins over indicate when the characteristic supports both, and disabling
                    // writes the disable value whatever the properties are.
                    if (descriptor != null && CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        if (!enabled) {
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }
                        // Runs even when no value branch matched: enabled with neither the notify
                        // nor the indicate property writes the descriptor with whatever value it
                        // already had.
                        gatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
    }

    public boolean isScaning() {
        if (mBleScanner != null) {
            return mBleScanner.isScaning();
        }
        return false;
    }

    public void startScan(BleFilter uuidFilter, int seconds) {
        if (mBleScanner != null) {
            // The filter stays on the scanner until the next start; the seconds-only overload
            // clears it by passing null.
            mBleScanner.setUuidFilter(uuidFilter);
            mBleScanner.start(seconds);
        }

    }
    public void startScan(int seconds) {
        if (mBleScanner != null) {
            mBleScanner.setUuidFilter(null);
            mBleScanner.start(seconds);
        }

    }
    public void stopScan() {
        if (mBleScanner != null) {
            mBleScanner.stopScan();
        }
    }


    //开始连接设备
    public synchronized void connect(boolean autoConnect, BleDevice bleDevice, int timeoutSec) {
        if (!init) {
            BleLog.i("Please init first");
            return;
        }
        // Rejects a null device and any attempt that overlaps a pending one.
        if (bleDevice == null || isConnecting) {
            return;
        }
        isConnecting = true;
        // Resolves the device again through the adapter from the scanned device's address instead
        // of using the scanned object directly.
        bluetoothDevice = bleAdapter.getRemoteDevice(bleDevice.getDevice().getAddress());
        if (bluetoothDevice == null) {
            BleLog.i(("Device not found.  Unable to connect."));
            connected = false;
            // connectStatusChange clears isConnecting and posts MSG_CONNECT, so the caller hears
            // of the failure through the connect callback.
            connectStatusChange(false);
            return;
        }
        gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect, mConnectCallback);

        BleLog.i(bluetoothDevice.getName() + "==BLE connect==" + gatt);
        if (gatt == null) {
            BleLog.i(("connectGatt.  Unable to connect."));
            connected = false;
            connectStatusChange(false);
        }else{
            // Seconds become milliseconds: timeoutSec 10 schedules the timeout check 10000 ms
            // later. connectStatusChange cancels it if the connection resolves first.
            mHandler.postDelayed(connectTimeoutRunnable, timeoutSec * 1000);
            isTimeOut =false;
        }
    }

    //开始连接设备
    public synchronized void connect(boolean autoConnect, String mac, int timeoutSec) {
        if (!init) {
            BleLog.i("Please init first");
            return;
        }
        if (mac == null || isConnecting) {
            return;
        }
        isConnecting = true;
        // The MAC string goes straight to getRemoteDevice, with no scan needed beforehand.
        bluetoothDevice = bleAdapter.getRemoteDevice(mac);
        if (bluetoothDevice == null) {
            BleLog.i(("Device not found.  Unable to connect."));
            connected = false;
            connectStatusChange(false);
            return;
        }
        // Closes the existing GATT client before opening a new one, so the old client is released
        // rather than left open.
        if(gatt!=null){
            gatt.close();
        }
        gatt = bluetoothDevice.connectGatt(mContext.getApplicationContext(), autoConnect, mConnectCallback);

        BleLog.i(bluetoothDevice.getName() + "==BLE connect==" + gatt);
        if (gatt == null) {
            BleLog.i(("connectGatt.  Unable to connect."));
            connected = false;
            connectStatusChange(false);
        }else{
            mHandler.postDelayed(connectTimeoutRunnable, timeoutSec * 1000);
            isTimeOut =false;
        }
    }

    /**
     * 设置MTU长度
     *
     * @param mtu  值
     * @return boolean
     */
    public boolean requestMtu(int mtu) {
        return requestMtu(mtu, null);
    }


    /**
     * 设置MTU长度
     *
     * @param mtu              值
     * @param mtuChangedCallback 回调
     * @return boolean
     */
    public boolean requestMtu(int mtu, BleMtuChangedCallback mtuChangedCallback) {
        // The callback is stored before the request is checked. Passing null, as requestMtu(int)
        // does, therefore also removes a callback set earlier through setMtuChangedCallback.
        this.mtuChangedCallback = mtuChangedCallback;
        // Returns false without a request when there is no gatt or the platform is below Lollipop,
        // where requestMtu does not exist. Otherwise it returns whether the request was accepted,
        // and the negotiated value arrives later through onMtuChanged.
        return gatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt.requestMtu(mtu);
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void sendNext() {
        if (!init) {
            return;
        }
        if (!mSendDataList.isEmpty()) {
            // isSending stays true while items remain, so send starts the chain only when idle; it
            // turns false only when sendNext finds the queue empty.
            isSending = true;
            currentSend = mSendDataList.remove(0);
            // When disconnected, the item fails with "Ble disconnect" and is posted as MSG_SEND,
            // whose handler calls sendNext again. A queue of three items is thus drained with
            // three failure callbacks.
            if (!isConnected()) {
                currentSend.setSendResult(false);
                currentSend.setErrorDes("Ble disconnect");
                Message message = mHandler.obtainMessage(MSG_SEND);
                message.obj = currentSend;
                mHandler.sendMessage(message);
                return;
            }
            //启动线程
            if(threadExecutor==null||threadExecutor.isShutdown()){
                threadExecutor = Executors.newSingleThreadExecutor();
            }
            // SendRunnable receives the item and this manager; the write outcome comes back
            // through onCharacteristicWrite.
            threadExecutor.execute(new SendRunnable(currentSend,this));
        } else {
            isSending = false;
        }
    }
    private ExecutorService threadExecutor;
    private volatile boolean isSending;

    /**
     * 连接状态改变回调
     *
     * @param isConnect 是否连接
     */
    void connectStatusChange(boolean isConnect) {
        // Clears isConnecting, records the new state, posts MSG_CONNECT and cancels any pending
        // timeout, so a timeout cannot fire after the result is known.
        if (!init) {
            return;
        }
        isConnecting = false;
        connected = isConnect;
        mHandler.sendEmptyMessage(MSG_CONNECT);
        mHandler.removeCallbacks(connectTimeoutRunnable);
    }


    public void close() {
        // The cache refresh has to come before gatt.close, because refreshDeviceCache does nothing
        // once gatt is null. Unlike disconnect, this leaves the queue and flags untouched.
        refreshDeviceCache();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    //重刷GATT设置
    private boolean refreshDeviceCache() {
        if (gatt == null) {
            return false;
        }
        try {
            // Looks up a public no-argument method named refresh on the gatt's runtime class; a
            // missing method or a failed invoke is caught and gives false.
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    /**
     * 读取数据回调
     * @param bleData
     */
    void onCharacteristicRead(BleData bleData) {
        if (!init) {
            return;
        }
        // Hands the data to the main thread as MSG_REC, where onBleReceive gets it.
        Message message = mHandler.obtainMessage(MSG_REC);
        message.obj = bleData;
        mHandler.sendMessage(message);
    }

    /**
     * 写数据回调
     * @param characteristic
     * @param success
     */
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean success) {
        if (!init) {
            return;
        }
        // Copies the service UUID, characteristic UUID and written value into currentSend. Posting
        // MSG_SEND then reports this item and, through sendNext in the handler, starts the next
        // queued write.
        currentSend.setUuidServices(characteristic.getService().getUuid());
        currentSend.setUuidCharacteristic(characteristic.getUuid());
        currentSend.setData(characteristic.getValue());
        currentSend.setSendResult(success);

        Message message = mHandler.obtainMessage(MSG_SEND);
        message.obj = currentSend;
        mHandler.sendMessage(message);
    }

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (!init) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_MTU);
        // Packs mtu into arg1 and status into arg2, which is the layout the MSG_MTU case reads.
        message.arg1 = mtu;
        message.arg2 = status;
        mHandler.sendMessage(message);
    }

    void onScanError(String errCode) {
        if (!init) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_SCAN_ERROR);
        // The error code travels as obj; the handler passes its toString to onBleScanError.
        message.obj = errCode;
        mHandler.sendMessage(message);
    }

    void onScanFinsh() {
        if (!init) {
            return;
        }
        // Carries no payload; the handler only calls onBleScanFinish.
        Message message = mHandler.obtainMessage(MSG_SCAN_FINISH);
        mHandler.sendMessage(message);
    }

    void onScanResult(BleDevice result) {
        if (!init) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_SCAN);
        // Each found device is posted as its own MSG_SCAN message.
        message.obj = result;
        mHandler.sendMessage(message);
    }

    //获取发送延时
    public long getSendDelay() {
        return sendDelay;
    }
    //设置发送延时
    public void setSendDelay(long sendDelay) {
        this.sendDelay = sendDelay;
        // Values under 10 are raised to 10: 5 becomes 10, and 80 stays 80.
        if(sendDelay<10){
            this.sendDelay=10;
        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to read from.
     * @return True if the read operation was initiated successfully.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt == null)
            return false;
        // A null gatt or null characteristic gives false without issuing a request.
        if (characteristic != null) {
            Log.i("BLE", "readCharacteristic");
            return gatt.readCharacteristic(characteristic);

        }
        return false;
    }

    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        if (gatt == null) {
            return null;
        }
        // Null comes back when there is no gatt or the service is absent; getCharacteristic also
        // gives null for an unknown characteristic.
        if (gatt.getService(serviceUUID) == null) {
            return null;
        }
        BleLog.i("getGattCharacteristic");
        BluetoothGattCharacteristic bluetoothGattCharacteristic = gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        return bluetoothGattCharacteristic;
    }

    //获取特征
    public BluetoothGattCharacteristic getGattCharacteristic(UUID serviceUUID, UUID characteristicUUID, int writeType) {
        if (gatt == null) {
            return null;
        }
        if (gatt.getService(serviceUUID) == null) {
            return null;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = gatt.getService(serviceUUID).getCharacteristic(characteristicUUID);
        // The write type is set on the characteristic object itself, so it stays on the object
        // that is returned.
        if (bluetoothGattCharacteristic != null) {
            bluetoothGattCharacteristic.setWriteType(writeType);
        }
        BleLog.i("getGattCharacteristic");
        return bluetoothGattCharacteristic;
    }

    //启动连接超时线程
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the attempt is still pending; if connectStatusChange has already run,
            // isConnecting is false and this does nothing.
            if (isConnecting) {
                isConnecting = false;
                gatt.disconnect();

                // Makes the MSG_CONNECT posted by connectStatusChange report state 2 rather than
                // 0.
                isTimeOut = true;
                connected = false;
                BleManager.this.connectStatusChange(false);
            }
        }
    };

    //断开连接
    public void disconnect() {
        mHandler.removeCallbacks(connectTimeoutRunnable);
        // Queued items are dropped without any send callback, and isSending is reset so the next
        // send starts a fresh chain.
        mSendDataList.clear();
        isSending = false;
        if(threadExecutor!=null){
            // shutdownNow interrupts the worker's running task; the executor is nulled so sendNext
            // builds a new one.
            threadExecutor.shutdownNow();
            threadExecutor=null;
        }
        if (gatt != null) {
            // Only disconnects: the gatt object stays set until close, or until connect by MAC
            // closes it.
            gatt.disconnect();
        }
        // The flags are reset directly rather than through connectStatusChange, so this method
        // itself posts no MSG_CONNECT.
        isConnecting = false;
        connected = false;
    }

    //发送数据
    public void send(BleData bleData) {
        if (!init) {
            BleLog.i("Please init first");
            return;
        }
        // The item is queued first. If a chain is already running it picks the item up later;
        // otherwise sendNext starts at once.
        mSendDataList.add(bleData);
        if (!isSending) {
            sendNext();
        }
    }

    //获取扫描设备
    public List<BleDevice> getScanDevices() {
        // Null until init has created the scanner.
        return mBleScanner == null ? null : mBleScanner.getScanDevices();
    }

    public void openLog(Boolean isOpen) {
        // Sets a static flag in BleLog, so it affects every BleLog call and not just this manager.
        BleLog.openLog=isOpen;
    }
}
