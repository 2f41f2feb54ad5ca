/*
 * Same shape as OnSetGroupCallback: a device-address completion plus the inherited onFail.
 */
package com.velrivik.tsmart.interfaces;

public interface OnSetNetworkInfoCallback extends OnBaseCallback {
    void onComplete(int deviceAddr);
}
