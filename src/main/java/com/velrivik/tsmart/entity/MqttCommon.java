/*
 * Shared header of an MQTT message, held in public fields with no checks. The timestamp is 0 and
 * the strings are null when nothing assigns them.
 */
package com.velrivik.tsmart.entity;

/**
 * MQTT 消息公共字段
 */
public class MqttCommon {

    public long timestamp;
    /** 消息序列号 */
    public String serial;
    public String productId;
    /** 设备 uid */
    public String uid;

    @Override
    public String toString() {
        return "MqttCommon{timestamp=" + timestamp + ", serial='" + serial + "', productId='" + productId + "', uid='" + uid + "'}";
    }
}
