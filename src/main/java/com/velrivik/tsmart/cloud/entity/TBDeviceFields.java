/*
 * Serializable carrier for a device's status fields; it holds only online, an int read and written
 * through its plain accessors.
 */
package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * 设备状态字段
 */
public class TBDeviceFields implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0：离线 */
    private int online;

    public TBDeviceFields() {
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

}
