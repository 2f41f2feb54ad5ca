/*
 * Notified when a TCP session to an ip and port opens or closes.
 */
package com.velrivik.lib.mina.socket;

/**
 * Class:TcpConnectCallback
 *
 */
public interface TcpConnectCallback {
    void onTcpConnect(String ip, int port);

    void onTcpDisConnect(String ip, int port);
}
