package com.velrivik.tsmart.interfaces;

/**
 * 设备被云端解除绑定
 */
public interface DeviceBindCallback {

    /**
     * 设备被解绑
     * @param deviceUid 设备UID
     */
    void onDeviceUnbind(String deviceUid);
}
