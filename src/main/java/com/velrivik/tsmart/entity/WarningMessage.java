/*
 * Plain holder for a device alarm push. It names the device by id and keeps content and time as
 * unparsed strings.
 */
package com.velrivik.tsmart.entity;

/**
 * 设备告警推送
 */
public class WarningMessage {

    public String deviceId;
    public String content;
    public String time;

    @Override
    public String toString() {
        return "WarningMessage{" + "deviceId='" + deviceId + "'" + ", content='" + content + "'" + ", time='" + time + "'" + "}";
    }
}
