/*
 * Cloud MQTT connection contract: connect with a client id and token, then subscribe to the common
 * topic, per-device data topics or custom topics. Device topics are keyed either by productId and
 * deviceId or by an ITBDevice.
 */
package com.velrivik.tsmart.interfaces;

public interface ICloudMqttManager {

    void connectCloud(String clientId, String token);

    void disConnectCloud();

    boolean isCloudConnect();

    void setCloudDeviceManager(ICloudDeviceManager deviceManager);

    void setCloudUser(ICloudUserManager cloudUserManager);

    /**
     * 订阅厂商公用 Topic
     */
    void subscribeCommonTopic();

    void unSubscribeCommonTopic();

    /**
     * 设置重连时间
     * @param delay 重连延时
     */
    void setAutoReconnectDelay(int delay);

    /**
     * qos is the MQTT quality-of-service level, which the MQTT standard limits to 0, 1 or 2.
     */
    void subscribeDeviceDataTopic(String productId, String deviceId,int qos);

    void subscribeDeviceDataTopic(ITBDevice itbDevice,int qos);

    void subscribeCustomTopic(String topic, int qos);

    /**
     * The only unsubscribe method that returns a boolean result.
     */
    boolean unSubscribeCustomTopic(String topic);

    void unSubscribeDeviceDataTopic(String productId, String deviceId);

    void unSubscribeDeviceDataTopic(ITBDevice itbDevice);

    String getClientId();

}
