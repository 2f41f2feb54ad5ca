package com.velrivik.lib.mqtt;

/**
 * 发送MQTT消息回执接口
 */
public interface MqttSendCallback {
    /**
     * 发送MQTT消息结果
     *
     * @param command 发送的消息实体
     */
    void onSendComplete(MqttCommand command);
}
