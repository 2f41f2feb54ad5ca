/*
 * Another device-address completion callback that inherits its failure path from OnBaseCallback.
 */
package com.velrivik.tsmart.interfaces;

public interface OnSetSceneCallback extends OnBaseCallback {
    void onComplete(int deviceAddr);
}
