/*
 * Callback interface that reports a send result by handing back the BleData.
 */
package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleData;

/**
 * 蓝牙发送数据结果回调
 */
public interface BleSendDataCallback {
    void onBleSendData(BleData data);
}
