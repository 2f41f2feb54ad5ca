/*
 * Holds the connection to one fixed ip and port as a MINA ConnectFuture. connect and send
 * synchronize on the instance, so a send cannot run while a connect is replacing the future.
 * isConnect is the liveness test both of them use. disconnect does nothing unless the future
 * reports connected; otherwise it closes the session immediately and cancels the future.
 */
package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.ITcpClient;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Class:TcpClient
 *
 */
public class TcpClient implements ITcpClient {
    private ConnectFuture mConnectFuture;
    private String ip;
    private int port;

    public TcpClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    ITcpClient disconnect() {
        if (mConnectFuture == null || !mConnectFuture.isConnected()) {
            return this;
        }
        IoSession session = mConnectFuture.getSession();
        if (session != null) {
            session.closeNow();
        }
        mConnectFuture.cancel();
        return this;
    }

    boolean connect(NioSocketConnector connector, long timeOut) {

        // The unlocked check returns quickly when already connected; it is repeated under the lock
        // so two threads cannot both start a connect.
        if (isConnect()) {
            return true;
        }

        synchronized (this) {
            if (isConnect()) {
                return true;
            }
            // The timeout is set on the passed connector, so it also applies to that connector's
            // later connects.
            connector.setConnectTimeoutMillis(timeOut);
            mConnectFuture = connector.connect(new InetSocketAddress(ip, port));
            mConnectFuture.awaitUninterruptibly(timeOut);
            // After a timeout or failure, the unconnected future stays stored and false is
            // returned.
            return mConnectFuture.isConnected();
        }
    }


    public boolean send(byte[] data, int time) {
        synchronized (this) {
            if (!isConnect())
                return false;

            WriteFuture writeFuture = getConnectFuture().getSession().write(data);
            if (writeFuture != null) {
                // time is in milliseconds; zero or negative waits with no limit, and a write that
                // times out returns false.
                if (time > 0)
                    writeFuture.awaitUninterruptibly(time);
                else
                    writeFuture.awaitUninterruptibly();
                return writeFuture.isWritten();
            }
        }
        return false;
    }

    public boolean isConnect() {
        return mConnectFuture != null && mConnectFuture.getSession() != null && mConnectFuture.getSession().isConnected();
    }

    public String getIp() {
        return ip;
    }


    public int getPort() {
        return port;
    }

    public ConnectFuture getConnectFuture() {
        return mConnectFuture;
    }
}
