package com.velrivik.lib.ble.callbacks;

/**
 * 蓝牙MTU变化回调
 */
public interface BleMtuChangedCallback {
    /**
     * Mtu变化回调
     * @param success
     * @param mtu
     * @param status
     */
    void onMtuChanged(boolean success, int mtu, int status);
}
