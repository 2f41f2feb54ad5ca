/*
 * Plain holder for one firmware-upgrade progress or result notice, keyed by the device mac. The
 * status is a raw int that defaults to 0, and this class defines no values for it.
 */
package com.velrivik.tsmart.entity;

/**
 * 固件升级进度/结果通知
 */
public class FirmwareUpdateResult {

    private String mac;
    /** 升级状态 */
    private int status;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "FirmwareUpdateResult{mac='" + mac + "', status=" + status + "}";
    }
}
