/*
 * Callback interface through which received Bluetooth data arrives, wrapped in a BleData.
 */
package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * 蓝牙接收数据回调
 */
public interface BleReceiveDataCallback {
    void onBleReceive(BleData data);
}
