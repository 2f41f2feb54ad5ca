/*
 * Plain holder for a device online or offline notice. It pairs a device id with a flag, and
 * toString prints both for logs.
 */
package com.velrivik.tsmart.entity;

/**
 * 设备上下线通知
 */
public class DeviceOnlineStatus {

    private String deviceId;
    /**
     * False until it is set, so a notice that never sets it reads as offline.
     */
    private boolean online;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "DeviceOnlineStatus{deviceId='" + deviceId + "', online=" + online + "}";
    }
}
