// Stand-in for FastBle (com.clj.fastble:FastBleLib, not on Maven Central):
// a scanned or connected peripheral: the Bluetooth device, its advertisement (scan record) and RSSI.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }
}
