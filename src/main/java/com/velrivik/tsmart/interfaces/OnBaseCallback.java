/*
 * Shared failure hook, extended by the other On*Callback interfaces here, that reports a device
 * address and an error code.
 */
package com.velrivik.tsmart.interfaces;

public interface OnBaseCallback {
    void onFail(int deviceAddr, int errorCode);
}
