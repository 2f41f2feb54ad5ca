/*
 * Holds one device module's type code together with its software and hardware version strings, as
 * Serializable data. serialVersionUID is fixed at 1, so serialized copies stay readable as long as
 * the field layout stays compatible.
 */
package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * 设备模块版本
 */
public class DeviceVersionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0：主模块 */
    private int type;
    private String softwareVersion;
    private String hardwareVersion;

    public DeviceVersionEntity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

}
