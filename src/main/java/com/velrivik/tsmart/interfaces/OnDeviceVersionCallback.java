/*
 * Adds success delivery of a version string and a device address to the inherited failure hook.
 */
package com.velrivik.tsmart.interfaces;

public interface OnDeviceVersionCallback extends OnBaseCallback {
    void onComplete(String version,int deviceAddr);
}
