/*
 * Single-method listener handed an MqttResponse whose payload is a list of MqttDataRec entries.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.MqttDataRec;
import com.velrivik.tsmart.entity.MqttResponse;

import java.util.List;

/**
 * 设备属性变化回调
 */
public interface DeviceAttribueUpdateCallback {

    void onDeviceAttributeUpdate(MqttResponse<List<MqttDataRec>> response);
}
