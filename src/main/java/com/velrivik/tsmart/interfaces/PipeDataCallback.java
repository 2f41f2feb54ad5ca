/*
 * Receives raw bytes alone, without the device id that PassDataCallback supplies.
 */
package com.velrivik.tsmart.interfaces;

/**
 * 管道指令透传接收
 */
public interface PipeDataCallback {
    void onPipeData(byte[] data);
}
