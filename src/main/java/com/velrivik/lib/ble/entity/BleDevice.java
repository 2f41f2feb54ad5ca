/*
 * Holds one scan result in final fields: the Bluetooth device, its signal strength, and the raw
 * advertising bytes that BleBaseUtil.parseData can read. getMac gives the device address, or null
 * when no device was given.
 */
package com.velrivik.lib.ble.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的蓝牙设备
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
