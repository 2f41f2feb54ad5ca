/*
 * Callback interface that is handed the new Bluetooth connection state as an int.
 */
package com.velrivik.lib.ble.callbacks;

/**
 * 蓝牙连接状态变更回调接口
 */
public interface BleConnectChangeCallback {
    void onConnectChange(int newState);
}
