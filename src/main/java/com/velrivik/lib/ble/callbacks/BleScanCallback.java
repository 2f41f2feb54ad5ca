package com.velrivik.lib.ble.callbacks;

import com.velrivik.lib.ble.entity.BleDevice;

/**
 * 蓝牙扫描回调接口
 */
public interface BleScanCallback {
    /**
     * checked device set this than can connect using ble api
     * @param device
     */
    void onBleScan(BleDevice device);

    /**
     *  ble scan error
     * @param code
     */
    void onBleScanError(String code);

    void onBleScanFinish();
}
