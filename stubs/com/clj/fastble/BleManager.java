// Stand-in for FastBle (com.clj.fastble:FastBleLib, not on Maven Central):
// BleManager over a simulated radio. Peripherals are put in range with addPeripheral; a scan
// reports them, connect succeeds for one in range, writes are split into packets of the split-write
// size and each packet is handed to the peripheral's Responder, whose answers arrive as
// notifications of the characteristic that notify() opened. Callbacks run on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {

    private static final int DEFAULT_SPLIT_WRITE_NUM = 20;
    private static final int MAX_MTU = 512;

    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Peripheral> peripherals = new CopyOnWriteArrayList<>();
    /** connected peripherals by mac */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    private Application context;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private Runnable scanTimeout;
    private int splitWriteNum = DEFAULT_SPLIT_WRITE_NUM;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        this.context = app;
    }

    public BleManager enableLog(boolean enable) {
        // Here, and in setReConnectCount, setConnectOverTime and setOperateTimeout, the argument
        // is ignored and nothing changes, whereas FastBle applies it.
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        return this;
    }

    public BleManager setOperateTimeout(int count) {
        return this;
    }

    public boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(final BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        callback.onScanStarted(true);
        final List<BleDevice> found = new ArrayList<>();
        // Every peripheral in range is reported; unlike FastBle, this stub does not apply the scan
        // rule's name, MAC or service UUID filters, and uses only its timeout.
        for (Peripheral p : peripherals) {
            final BleDevice device = p.toBleDevice();
            found.add(device);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanCallback == callback) {
                        callback.onScanning(device);
                    }
                }
            });
        }
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                finishScan(found);
            }
        };
        handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanState == BleScanState.STATE_SCANNING) {
            handler.removeCallbacks(scanTimeout);
            List<BleDevice> found = new ArrayList<>();
            for (Peripheral p : peripherals) {
                found.add(p.toBleDevice());
            }
            finishScan(found);
        }
    }

    private void finishScan(List<BleDevice> found) {
        BleScanCallback callback = scanCallback;
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(found);
        }
    }

    public BluetoothGatt connect(final String mac, final BleGattCallback callback) {
        callback.onStartConnect();
        final Peripheral p = find(mac);
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase());
        final BleDevice device = p == null ? new BleDevice(bluetoothDevice, 0, null) : p.toBleDevice();
        // A MAC that was never added fails at once. FastBle would try to connect and report the
        // failure only when that attempt fails.
        if (p == null || context == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, "device not found"));
                }
            });
            return null;
        }
        // A real GATT connection is opened, but its callback is empty. Success is posted straight
        // away without waiting for the link, and later link events are ignored.
        final BluetoothGatt gatt = bluetoothDevice.connectGatt(context, false, new BluetoothGattCallback() {
        });
        connections.put(p.mac, new Connection(p, device, gatt, callback));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectSuccess(device, gatt, 0);
            }
        });
        return gatt;
    }

    public void setMtu(BleDevice bleDevice, final int mtu, final BleMtuChangedCallback callback) {
        final Connection c = connection(bleDevice);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (c == null) {
                    callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected"));
                } else {
                    // This stub answers from the request alone, capped at 512, without asking the
                    // gatt. FastBle instead fails a request above 512 through onSetMTUFailure.
                    callback.onMtuChanged(Math.min(mtu, MAX_MTU));
                }
            }
        });
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Connection c = connection(bleDevice);
        if (c != null) {
            // Any service and characteristic UUIDs are accepted here, whereas FastBle fails the
            // notify when the connected device lacks them.
            c.notifyCallbacks.put(key(uuidService, uuidNotify), callback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (c == null) {
                    callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected"));
                } else {
                    callback.onNotifySuccess();
                }
            }
        });
    }

    public void write(BleDevice bleDevice, final String uuidService, final String uuidWrite, byte[] data,
                      final BleWriteCallback callback) {
        final Connection c = connection(bleDevice);
        if (c == null || data == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "not connected"));
                }
            });
            return;
        }
        final int total = (data.length + splitWriteNum - 1) / splitWriteNum;
        for (int i = 0; i < total; i++) {
            final int current = i + 1;
            final byte[] packet = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteSuccess(current, total, packet);
                    // Each packet is reported as written without going over the gatt. The
                    // peripheral's answers then come back as notifications on every characteristic
                    // registered through notify().
                    List<byte[]> answers = c.peripheral.responder == null ? null
                            : c.peripheral.responder.onWrite(uuidService, uuidWrite, packet);
                    if (answers != null) {
                        for (byte[] answer : answers) {
                            c.peripheral.notifyCharacteristic(c, answer);
                        }
                    }
                }
            });
        }
    }

    public void disconnectAllDevice() {
        for (final Connection c : connections.values()) {
            connections.remove(c.peripheral.mac);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    c.gattCallback.onDisConnected(true, c.device, c.gatt, 0);
                }
            });
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        connections.clear();
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
    }

    private Peripheral find(String mac) {
        for (Peripheral p : peripherals) {
            if (p.mac.equalsIgnoreCase(mac)) {
                return p;
            }
        }
        return null;
    }

    private Connection connection(BleDevice device) {
        return device == null || device.getMac() == null ? null : connections.get(device.getMac().toUpperCase());
    }

    private static String key(String service, String characteristic) {
        return (service + "/" + characteristic).toLowerCase();
    }

    // ---------------------------------------------------------------- the simulated peripherals

    /** a peripheral's answers to a written packet, sent back as notifications; null = none */
    public interface Responder {
        List<byte[]> onWrite(String serviceUuid, String characteristicUuid, byte[] packet);
    }

    /** puts a peripheral in range */
    public Peripheral addPeripheral(String mac, int rssi, byte[] scanRecord, Responder responder) {
        Peripheral p = new Peripheral(mac.toUpperCase(), rssi, scanRecord, responder);
        peripherals.add(p);
        return p;
    }

    /** takes a peripheral out of range; a connection to it drops */
    public void removePeripheral(Peripheral p) {
        peripherals.remove(p);
        final Connection c = connections.remove(p.mac);
        if (c != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    c.gattCallback.onDisConnected(false, c.device, c.gatt, 0);
                }
            });
        }
    }

    public class Peripheral {
        public final String mac;
        public final int rssi;
        public final byte[] scanRecord;
        public final Responder responder;

        Peripheral(String mac, int rssi, byte[] scanRecord, Responder responder) {
            this.mac = mac;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
            this.responder = responder;
        }

        BleDevice toBleDevice() {
            return new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), rssi, scanRecord);
        }

        /** sends a notification to the connected app (on every characteristic it listens to) */
        public void notifyApp(byte[] data) {
            Connection c = connections.get(mac);
            if (c != null) {
                notifyCharacteristic(c, data);
            }
        }

        void notifyCharacteristic(Connection c, final byte[] data) {
            for (final BleNotifyCallback callback : c.notifyCallbacks.values()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCharacteristicChanged(data);
                    }
                });
            }
        }
    }

    private static class Connection {
        final Peripheral peripheral;
        final BleDevice device;
        final BluetoothGatt gatt;
        final BleGattCallback gattCallback;
        final Map<String, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();

        Connection(Peripheral peripheral, BleDevice device, BluetoothGatt gatt, BleGattCallback gattCallback) {
            this.peripheral = peripheral;
            this.device = device;
            this.gatt = gatt;
            this.gattCallback = gattCallback;
        }
    }
}
