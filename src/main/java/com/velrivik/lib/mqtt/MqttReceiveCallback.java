package com.velrivik.lib.mqtt;

/**
 * MQTT的接收消息回调接口
 */
public interface MqttReceiveCallback {
    /**
     * MQTT收到消息
     *
     * @param topic   MQTT 消息主题
     * @param payload MQTT接收到的消息
     */
    void onMqttReceive(String topic, byte[] payload);
}
