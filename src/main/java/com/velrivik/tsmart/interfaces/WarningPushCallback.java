package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttResponse;
import com.velrivik.tsmart.entity.WarningMessage;

/**
 * 告警消息推送
 */
public interface WarningPushCallback {

    /**
     * 告警消息推送
     * @param warningMessage 告警消息
     */
    void onWarningPush(MqttResponse<WarningMessage> warningMessage);
}
