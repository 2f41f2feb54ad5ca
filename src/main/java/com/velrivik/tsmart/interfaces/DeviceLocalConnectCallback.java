/*
 * Single-method listener that is handed a TBLocalDevice whose status has changed.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.tcp.entity.TBLocalDevice;

public interface DeviceLocalConnectCallback {

    void onStatusChanged(TBLocalDevice device);
}
