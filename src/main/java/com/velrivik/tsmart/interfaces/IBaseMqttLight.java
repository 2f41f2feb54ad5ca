/*
 * MQTT layer shared by IAppMqtt and INoAccountMqtt. It extends the cloud connection contract with
 * release and with callbacks for attribute updates, pass-through data, notices and connection
 * events.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.lib.mqtt.MqttConnectCallback;

public interface IBaseMqttLight extends ICloudMqttManager {

    void release();

    void registerDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback deviceAttribueUpdateCallback);

    void unregisterDeviceAttributeUpdateCallback(DeviceAttribueUpdateCallback deviceAttribueUpdateCallback);

    void setPassDataCallback(PassDataCallback passDataCallback);

    void setNoticesPushCallback(NoticesPushCallback noticesPushCallback);

    void setConnectCallback(MqttConnectCallback connectCallback);
}
