/*
 * Single-method listener that is handed an MqttResponse wrapping a NoticeMessage payload.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.entity.NoticeMessage;

/**
 * 公共消息通知监听
 */
public interface NoticesPushCallback {
    void onNoticesPush(MqttResponse<NoticeMessage> mqttResponse);
}
