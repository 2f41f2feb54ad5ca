/*
 * Receives a raw byte payload tagged with a string device id.
 */
package com.velrivik.tsmart.interfaces;

/**
 * 透传数据
 */
public interface PassDataCallback {
    void onReceivePassData(String deviceId, byte[] payload);
}
