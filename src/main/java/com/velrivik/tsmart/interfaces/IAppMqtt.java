/*
 * App-side MQTT contract. On top of IBaseMqttLight's connection and attribute callbacks, it adds
 * initialization, online-status listeners, pass-through byte sends, data-point sends and setters
 * for pushed-event callbacks. Each send overload addresses the device either by productId and
 * deviceId, optionally with a uid and a command type, or by an ITBDevice. Each send reports its
 * outcome through a MqttSendCallback.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.lib.mqtt.MqttSendCallback;
import com.velrivik.tsmart.entity.MqttData;

import java.util.List;

public interface IAppMqtt extends IBaseMqttLight {

    void init(Context context);

    void init(Context context, InitOptions initOptions);

    /**
     * Online-status listeners come in a register and unregister pair; the event callbacks further
     * down are only set.
     */
    void registerOnlineStatusCallback(DeviceOnlineStatusCallback onlineStatusCallback);

    void unregisterOnlineStatusCallback(DeviceOnlineStatusCallback onlineStatusCallback);

    void sendPassData(String productId, String deviceId,byte[] bytes, MqttSendCallback mqttSendCallback);

    void sendPassData(ITBDevice itbDevice,byte[] bytes, MqttSendCallback mqttSendCallback);

    /**
     * @param productId 产品ID
     * @param deviceId 设备ID
     * @param keyList 属性集合
     * @param mqttSendCallback 发送结果回调
     */
    void sendDataPoint(String productId,String deviceId,List<TBAttribute> keyList, MqttSendCallback mqttSendCallback);

    /**
     * @param productId 产品ID
     * @param deviceId 设备ID
     * @param deviceUid 设备UID
     * @param keyList 属性集合
     * @param mqttSendCallback 发送结果回调
     */
    void sendDataPoint(String productId,String deviceId, String deviceUid,List<TBAttribute> keyList, MqttSendCallback mqttSendCallback);

    /**
     * Same as the uid overload above, with an added integer cmdType.
     */
    void sendDataPoint(String productId,String deviceId, String deviceUid, int cmdType,List<TBAttribute> keyList, MqttSendCallback mqttSendCallback);

    void sendDataPoint(ITBDevice itbDevice,List<TBAttribute> keyList, MqttSendCallback mqttSendCallback);


    /**
     * Addresses the target by serialNo and deviceId and carries MqttData entries instead of
     * TBAttribute values.
     */
    void sendSubDataPoint(String serialNo, String deviceId,List<MqttData> keyList, MqttSendCallback mqttSendCallback);

    void setWarningPushCallback(WarningPushCallback warningPushCallback);

    void setDeviceUnbindCallback(DeviceBindCallback callback);

    void setShareDevicePushCallback(ShareDevicePushCallback callback);

    void setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback callback);
}
