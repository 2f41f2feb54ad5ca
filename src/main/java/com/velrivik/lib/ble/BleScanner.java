/*
 * Runs one timed BLE scan at a time for BleManager, using BluetoothLeScanner on API 21 and above
 * and the adapter's LeScanCallback below that. start clears earlier results, begins scanning on a
 * new thread and posts a timed stop on the manager's handler. Each advertisement passes through
 * the optional BleFilter; if kept, it is stored by MAC and forwarded to the manager. The isScaning
 * flag, shared by start and stopScan, makes repeated calls to either do nothing.
 */
package com.velrivik.lib.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.velrivik.lib.ble.entity.BleDevice;
import com.velrivik.lib.ble.entity.BleFilter;
import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.ble.util.BleBaseUtil;
import com.velrivik.lib.ble.util.BleLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class BleScanner {
    private BluetoothAdapter bleAdapter;
    private Context context;
    private BleManager mBleManager;
    /**
     * Holds either a ScanCallback or a BluetoothAdapter.LeScanCallback, chosen once by SDK level;
     * the casts in start and stopScan rely on the same SDK check.
     */
    private Object leScanCallback;

    private BleFilter mBleFilter;
    /**
     * Keyed by MAC, so a device seen again replaces its earlier entry with the newer RSSI and
     * record.
     */
    private Map<String, BleDevice> mDeviceMap = new HashMap<>(0);

    //记录扫描情况
    private boolean isScaning;

    BleScanner(Context context, BleManager bleManager) {
        this.context = context;
        this.mBleManager = bleManager;
        // Initializes Bluetooth adapter.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bleAdapter = bluetoothManager.getAdapter();
        getScanCallback();
    }

    void setUuidFilter(BleFilter bleFilter){
        this.mBleFilter = bleFilter;
    }

    /**
     * 初始化BleScanCallback
     */
    @SuppressLint("NewApi")
    private void getScanCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
            leScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // A missing scan record becomes an empty array, so filtering still runs.
                    if(result.getScanRecord()==null){
                        doFilter(result.getDevice(),result.getRssi(),new byte[0]);
                    }else{
                        doFilter(result.getDevice(),result.getRssi(),result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    mBleManager.onScanError("onScanFailed:"+errorCode);
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    doFilter(device,rssi,scanRecord);
                }
            };
        }
    }

    //实现蓝牙搜索的过滤
    private void doFilter(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // With no filter, every device is kept; otherwise the name, UUID list, prefix and suffix
        // checks must all pass.
        ParsedUuid parsedUuid = BleBaseUtil.parseData(scanRecord);
        if(mBleFilter == null){
            setScanResult(bluetoothDevice, rssi, scanRecord);
        }else if(mBleFilter.isContainName(bluetoothDevice.getName())
                && mBleFilter.isContainUuid(parsedUuid.uuids) && mBleFilter.startWith(bluetoothDevice.getName())
                && mBleFilter.endWith(bluetoothDevice.getName())){
            setScanResult(bluetoothDevice, rssi, scanRecord);
        }

    }

    /**
     * 停止扫描
     */
    void stopScan() {
        BleLog.i("stopScan");

        // The pending timeout is cancelled even when no scan is running, so a manual stop leaves
        // no timer behind.
        mBleManager.getHandler().removeCallbacks(timeoutRunnable);
        if(!isScaning){
            return;
        }//未在扫描

        if (bleAdapter != null && leScanCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = bleAdapter.getBluetoothLeScanner();
                if (scanner != null)
                    scanner.stopScan((ScanCallback) leScanCallback);
                // Only this path posts the scan-finish message; the pre-21 path stops without one.
                mBleManager.onScanFinsh();
            } else {
                bleAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
            }
        }
        isScaning = false;
    }


    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * 说明：调用方法开始扫描
     *
     * @return void
     */
    public void start(int timeout) {
        // Calls made while a scan runs are ignored; the flag is set before the adapter checks and
        // reset if they fail.
        if(isScaning){
            return;
        }
        //清除上一次的扫描结果
        mDeviceMap.clear();
        isScaning = true;
        if (bleAdapter == null || bleAdapter.isDiscovering()) {
            isScaning = false;
            mBleManager.onScanError("onScanFailed:BleAdapter error");
            return;
        }

        // Scanning starts off the calling thread, while the stop is posted to the manager's
        // main-looper handler; a timeout of 10 stops the scan after 10000 ms.
        new Thread(){
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BluetoothLeScanner scanner = bleAdapter.getBluetoothLeScanner();
                    if (scanner == null) {
                        // A missing LE scanner is reported as a scan error and leaves no stop
                        // scheduled.
                        isScaning = false;
                        mBleManager.onScanError("onScanFailed:BleAdapter error");
                        return;
                    }
                    scanner.startScan((ScanCallback) leScanCallback);
                    mBleManager.getHandler().postDelayed(timeoutRunnable, timeout * 1000);
                } else {
                    bleAdapter.startLeScan((BluetoothAdapter.LeScanCallback) leScanCallback);
                    mBleManager.getHandler().postDelayed(timeoutRunnable,  timeout * 1000);
                }
            }
        }.start();

    }


    /**
     * 扫描设备回调
     */
    private void setScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        BleLog.i("ScanResult:" + bluetoothDevice.getAddress());
        // 添加到列表
        BleDevice bleDevice = new BleDevice(bluetoothDevice, rssi, scanRecord);
        mDeviceMap.put(bleDevice.getMac(), bleDevice);
        mBleManager.onScanResult(bleDevice);
    }

    List<BleDevice> getScanDevices() {
        // Builds a new list on each call, so callers cannot change the map through it.
        return new ArrayList<>(mDeviceMap.values());
    }

    public boolean isScaning() {
        return isScaning;
    }
}
