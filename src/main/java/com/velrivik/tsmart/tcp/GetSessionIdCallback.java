/*
 * Callback receiving an error code with a server address and port.
 */
package com.velrivik.tsmart.tcp;

public interface GetSessionIdCallback {

    void onGetSession(int errorCode, String serverIp, int serverPort);
}
