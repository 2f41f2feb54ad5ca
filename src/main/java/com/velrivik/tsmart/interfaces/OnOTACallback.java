/*
 * Reports integer progress per device address, then completion, alongside the inherited onFail
 * hook.
 */
package com.velrivik.tsmart.interfaces;

public interface OnOTACallback extends OnBaseCallback {
    void onProgress(int deviceAddr, int progress);

    void onComplete(int deviceAddr);
}
