/*
 * Carries the device id, device name and sender of a device-share push, with a toString that
 * prints all three.
 */
package com.velrivik.tsmart.entity;

/**
 * 设备分享推送
 */
public class ShareMessage {

    public String deviceId;
    public String deviceName;
    public String sender;

    @Override
    public String toString() {
        return "ShareMessage{" + "deviceId='" + deviceId + "'" + ", deviceName='" + deviceName + "'" + ", sender='" + sender + "'" + "}";
    }
}
