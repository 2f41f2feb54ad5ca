/*
 * An MQTT message extended with what a sender tracks about it: topic, serial, ack flag, result,
 * creation time and two callbacks. isEmpty says whether there is a topic and payload to send.
 * isTimeout measures from createTime, so setCreateTime has to be called when sending; if it stays
 * at 0, every command counts as timed out.
 */
package com.velrivik.lib.mqtt;

import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 发送的MQTT指令：消息内容、主题、流水号与发送结果
 */
public class MqttCommand extends MqttMessage {
    //发出后等待结果的超时时间
    private static final long TIMEOUT = 10 * 1000L;
    private String serial;
    private String topic;
    private boolean ack;
    /**
     * -1 until a result is set.
     */
    private int result = -1;
    private long createTime;
    private MqttSendCallback callback;
    private MqttSendCallback ackCallback;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public MqttSendCallback getCallback() {
        return callback;
    }

    public void setCallback(MqttSendCallback callback) {
        this.callback = callback;
    }

    public MqttSendCallback getAckCallback() {
        return ackCallback;
    }

    public void setAckCallback(MqttSendCallback ackCallback) {
        this.ackCallback = ackCallback;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    //没有主题或内容时不能发送
    public boolean isEmpty() {
        // The payload comes from MqttMessage; a null or zero-length payload counts as empty, as
        // does a null or empty topic.
        return TextUtils.isEmpty(topic) || getPayload() == null || getPayload().length == 0;
    }

    public boolean isTimeout() {
        // The comparison is strict: exactly 10000 ms after createTime is not yet a timeout.
        return System.currentTimeMillis() - createTime > TIMEOUT;
    }

    @Override
    public String toString() {
        return "MqttCommand{serial=" + serial + ", topic=" + topic + ", result=" + result + "}";
    }
}
