/*
 * Callback that receives a whole list of FirmwareUpdateResult entries in one call; it is
 * registered through IAppMqtt.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.FirmwareUpdateResult;

import java.util.List;

/**
 * 固件升级结果回调
 */
public interface FirmwareUpdateResultCallback {

    void onFirmwareUpdateResult(List<FirmwareUpdateResult> result);
}
