/*
 * Mutable bean carrying a version string reported for a Bluetooth device, identified by its MAC
 * text. The type field is a bare int with no codes defined in this class, and every field stays
 * null or zero until its setter runs.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 蓝牙设备上报的版本
 */
public class UploadVersionEntity {

    private String mac;
    private String version;
    private int type;

    public UploadVersionEntity() {
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
