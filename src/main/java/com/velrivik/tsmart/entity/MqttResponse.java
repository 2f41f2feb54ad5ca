/*
 * Generic MQTT envelope whose payload type T the caller picks for each message method. Its fields
 * are public and unchecked.
 */
package com.velrivik.tsmart.entity;

/**
 * MQTT 消息体：{method, common, data}
 */
public class MqttResponse<T> {

    /** 消息类型，如 command、online、upgradeProgress */
    public String method;
    public MqttCommon common;
    public T data;

    public MqttResponse() {
    }

    @Override
    public String toString() {
        return "MqttResponse{method='" + method + "', common=" + common + ", data=" + data + "}";
    }
}
