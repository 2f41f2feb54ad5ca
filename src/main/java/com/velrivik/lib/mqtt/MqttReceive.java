/*
 * Holds one received MQTT message as its topic name and raw payload bytes, both null until set.
 */
package com.velrivik.lib.mqtt;

/**
 * 收到的MQTT消息
 */
public class MqttReceive {
    private String topicName;
    private byte[] payload;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
