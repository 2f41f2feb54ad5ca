/*
 * Single-method listener handed an MqttResponse wrapping a ShareMessage, with the same shape as
 * NoticesPushCallback.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.entity.ShareMessage;

/**
 * 设备分享消息监听
 */
public interface ShareDevicePushCallback {
    void onShareDevicePush(MqttResponse<ShareMessage> mqttResponse);
}
