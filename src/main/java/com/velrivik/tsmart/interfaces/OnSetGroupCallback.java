/*
 * Completion carries only the device address, while failures arrive through the inherited onFail.
 */
package com.velrivik.tsmart.interfaces;

public interface OnSetGroupCallback extends OnBaseCallback {
    void onComplete(int deviceAddr);
}
