/*
 * Bridges MINA session events to the registered callbacks. Opening and closing a session report
 * the remote ip and port to TcpConnectCallback, and each decoded frame goes to
 * ReceiveDataCallback. Either callback may be left null, in which case its events are only logged.
 * On close it also asks the shared IMinaSocket from MinaSocketFactory to disconnect that address
 * before notifying the callback.
 */
package com.velrivik.lib.mina.socket.impl;

import android.util.Log;

import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;

import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 消息处理类
 */
public class DataIoHandler extends IoHandlerAdapter {

    private ReceiveDataCallback processPayload;
    private TcpConnectCallback connectCallbacks;

    void setConnectCallback(TcpConnectCallback callback) {
        this.connectCallbacks = callback;
    }

    void setProcessPayload(ReceiveDataCallback data) {
        processPayload = data;
    }

    @Override
    public void sessionOpened(IoSession session) {
        Log.i("DataIoHandler", "sessionOpened");

        InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
        String ipAddress = socketAddress.getAddress().getHostAddress();
        int port = socketAddress.getPort();
        // Stored so that sessionClosed reads the address back from these attributes rather than
        // from the session itself.
        session.setAttribute("KEY_SESSION_CLIENT_IP", ipAddress);
        session.setAttribute("KEY_SESSION_CLIENT_PORT", port);

        if (connectCallbacks != null) {
            connectCallbacks.onTcpConnect(ipAddress, port);
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        Log.i("DataIoHandler", "sessionClosed");

        String ip = (String) session.getAttribute("KEY_SESSION_CLIENT_IP");
        // Unboxing assumes sessionOpened stored the port for this session; a missing attribute
        // would throw here.
        int port = (Integer) session.getAttribute("KEY_SESSION_CLIENT_PORT");
        if (MinaSocketFactory.getMinaSocket() != null) {
            MinaSocketFactory.getMinaSocket().disconnect(ip, port);
        }
        if (connectCallbacks != null) {
            connectCallbacks.onTcpDisConnect(ip, port);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        Log.i("DataIoHandler", "exceptionCaught:" + cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        Log.i("DataIoHandler", "messageReceived:");
        if (processPayload != null) {
            InetSocketAddress inetSocketAddress = (InetSocketAddress) session.getRemoteAddress();
            // The cast holds because CodecDecoder writes each frame as a byte[], header bytes
            // included.
            processPayload.progressMessage((byte[]) message, inetSocketAddress.getAddress().getHostAddress(), inetSocketAddress.getPort());
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) {
        Log.i("DataIoHandler", "messageSent");
    }
}
