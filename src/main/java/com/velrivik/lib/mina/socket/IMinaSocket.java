/*
 * Contract for managing several TCP clients addressed by ip and port: connecting with a timeout
 * and a TLS choice, looking them up, checking and closing them, and registering connection and
 * data callbacks.
 */
package com.velrivik.lib.mina.socket;

import com.velrivik.lib.mina.socket.impl.TcpClient;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Class:IMinaSocket
 */

public interface IMinaSocket {
    int connect(String ip, int port, long timeout, boolean usetls);

    void setConnectCallback(TcpConnectCallback callback);

    void setProcessPayload(ReceiveDataCallback callback);

    void disconnect(String ip, int port);

    TcpClient getTcpClient(String ip, int port);

    boolean isConnected(String ip, int port);

    void disConnectAll();

    ConcurrentHashMap<String, TcpClient> getTcpClients();
}
