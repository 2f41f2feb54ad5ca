package com.velrivik.lib.mqtt;

/**
 * 连接MQTT服务器 回执接口
 */
public interface MqttConnectCallback {
    /**
     * 连接状态变化
     *
     * @param connectState 连接状态回执码
     * @param msg          连接状态回执描述
     */
    void onConnectChange(int connectState, String msg);
}
