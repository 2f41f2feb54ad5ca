/*
 * Adds success delivery of a NodeInfo to the inherited onFail(deviceAddr, errorCode) hook.
 */
package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.mesh.NodeInfo;

public interface OnBindDeviceCallback extends OnBaseCallback {
    void onComplete(NodeInfo nodeInfo);
}
