/*
 * Listener whose one method receives a list of DeviceOnlineStatus entries.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.DeviceOnlineStatus;

import java.util.List;

public interface DeviceOnlineStatusCallback {

    void onlineStatusChange(List<DeviceOnlineStatus> deviceOnlineStatus);
}
