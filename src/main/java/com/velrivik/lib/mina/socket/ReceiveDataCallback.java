/*
 * Receives each decoded incoming frame with the sender's ip and port.
 */
package com.velrivik.lib.mina.socket;

/**
 * Class:ReceiveDataCallback
 */

public interface ReceiveDataCallback {
    void progressMessage(byte[] buf, String ip, int port);
}
