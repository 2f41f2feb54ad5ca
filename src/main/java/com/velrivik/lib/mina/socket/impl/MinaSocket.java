/*
 * Keeps a map of TCP clients keyed by "ip_port" and opens, sends on, checks and closes them
 * through Apache MINA connectors. The package-private init stores the timeouts and an optional SSL
 * context, and creates one DataIoHandler that every connector shares. Its connect and process
 * callbacks are set through setConnectCallback and setProcessPayload. connect lazily builds a
 * plain or TLS NioSocketConnector from the stored settings, so init must come before connect.
 * release clears the callbacks, disconnects the clients, disposes both connectors and resets the
 * init flag so init can run again.
 */
package com.velrivik.lib.mina.socket.impl;

import android.util.Log;

import com.velrivik.lib.mina.codec.impl.CodecFactory;
import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Class:MinaSocket
 */

public class MinaSocket implements IMinaSocket {


    private ConcurrentHashMap<String, TcpClient> mTcpClients = new ConcurrentHashMap<>();

    /**
     * Plain and TLS connections use separate connectors. connect creates each one on first use and
     * again whenever it is null, disposed or disposing.
     */
    private NioSocketConnector mConnector;
    private NioSocketConnector mConnectorTLS;
    private DataIoHandler ioHandler;
    private IoHandler handler;
    private int connectTimeout;
    private int writeTimeOut;
    private SSLContext sslContext;
    /**
     * Set by the private init and cleared by release. While it is true, later init calls change
     * nothing.
     */
    private boolean init;


    MinaSocket() {
    }

    /**
     * Only the first call after construction or release creates a new DataIoHandler and stores the
     * settings. Later calls ignore their arguments and just return this.
     */
    IMinaSocket init(int connectTimeOut, int writeTimeOut, SSLContext sslContext) {
        if (!init) {
            ioHandler = new DataIoHandler();
            init(ioHandler, connectTimeOut, writeTimeOut, sslContext);
        }
        return this;
    }


    /**
     * The connectors are set to null here, so the next connect builds fresh ones with whatever
     * settings the next init stored.
     */
    IMinaSocket release() {
        setConnectCallback(null);
        setProcessPayload(null);
        disConnectAll();
        if (mConnector != null) {
            mConnector.dispose();
            mConnector = null;
        }
        if (mConnectorTLS != null) {
            mConnectorTLS.dispose();
            mConnectorTLS = null;
        }
        init = false;

        return this;
    }

    private void init(IoHandler handler, int connectTimeOut, int writeTimeOut, SSLContext sslContext) {
        if (!init) {
            init = true;
            this.handler = handler;
            this.connectTimeout = connectTimeOut;
            this.writeTimeOut = writeTimeOut;
            this.sslContext = sslContext;
        }
    }

    @Override
    public ConcurrentHashMap<String, TcpClient> getTcpClients() {
        return mTcpClients;
    }

    @Override
    public TcpClient getTcpClient(String ip, int port) {
        return mTcpClients.get(getSocketTag(ip, port));
    }

    /**
     * Returns COMMAND_EMPTY for null data. Returns SOCKET_EXCEPTION when no client is stored for
     * this ip and port or its send returns false. Returns SUCCESS otherwise.
     */
    public int send(byte[] data, String ip, int port, int timeout) {
        if (data == null)
            return SocketErrorCode.COMMAND_EMPTY;
        int ret = SocketErrorCode.SOCKET_EXCEPTION;

        TcpClient tcpClient = mTcpClients.get(getSocketTag(ip, port));
        if (tcpClient != null) {
            if (tcpClient.send(data, timeout)) {
                ret = SocketErrorCode.SUCCESS;
            }
        }
        return ret;
    }

    @Override
    public void disconnect(String ip, int port) {
        // The entry is removed from the map first, so getTcpClient and isConnected no longer find
        // it.
        TcpClient tcpClient = mTcpClients.remove(getSocketTag(ip, port));
        if (tcpClient != null) {
            tcpClient.disconnect();
        }
    }

    @Override
    public void disConnectAll() {
        Log.i("test", "disConnectConnectors");
        // Disconnects every client but leaves its entry in the map.
        for (Map.Entry<String, TcpClient> client : mTcpClients.entrySet()) {
            client.getValue().disconnect();
        }
    }

    private String getSocketTag(String ip, int port) {
        return ip + '_' + port;
    }

    @Override
    public int connect(String ip, int port, long timeout, boolean usetls) {
        Log.i("test", "connect:" + ip + "---" + port + "===" + usetls + "==" + sslContext);
        NioSocketConnector connector;
        if (usetls) {
            // A TLS request without an SSL context fails here, before any connector is created.
            if (sslContext == null) {
                return SocketErrorCode.SOCKET_EXCEPTION;
            }
            if (mConnectorTLS == null || mConnectorTLS.isDisposed() || mConnectorTLS.isDisposing()) {
                mConnectorTLS = createNioSocketConnector(usetls);
            }
            connector = mConnectorTLS;
        } else {
            if (mConnector == null || mConnector.isDisposed() || mConnector.isDisposing()) {
                mConnector = createNioSocketConnector(usetls);
            }
            connector = mConnector;
        }
        TcpClient tcpClient = new TcpClient(ip, port);
        if (tcpClient.connect(connector, timeout)) {
            // put replaces any client already stored under the same tag.
            mTcpClients.put(getSocketTag(ip, port), tcpClient);
            return SocketErrorCode.SUCCESS;
        }
        return SocketErrorCode.SOCKET_EXCEPTION;
    }

    private NioSocketConnector createNioSocketConnector(boolean usetls) {
        NioSocketConnector connector = new NioSocketConnector();
        // The SSL filter is added before the codec, so it sits first in the chain and runs in
        // client mode.
        if (sslContext != null && usetls) {
            SslFilter sslFilter = new SslFilter(sslContext);
            sslFilter.setUseClientMode(true);
            connector.getFilterChain().addLast("SSL", sslFilter);
        }
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CodecFactory()));
        connector.setHandler(handler);
        connector.setConnectTimeoutMillis(connectTimeout);
        SocketSessionConfig socketSessionConfig = connector.getSessionConfig();
        socketSessionConfig.setReuseAddress(true);
        socketSessionConfig.setKeepAlive(true);
        socketSessionConfig.setWriteTimeout(writeTimeOut);
        socketSessionConfig.setTcpNoDelay(true);
        // A linger of zero makes a close reset the connection instead of waiting for unsent data.
        socketSessionConfig.setSoLinger(0);
        return connector;
    }

    @Override
    public boolean isConnected(String ip, int port) {
        TcpClient tcpClient = mTcpClients.get(getSocketTag(ip, port));
        // True only when a client is stored for this ip and port and it reports being connected.
        return tcpClient != null && tcpClient.isConnect();
    }

    @Override
    public void setConnectCallback(TcpConnectCallback callback) {
        // Sets the callback on the handler that all sessions of both connectors share.
        ioHandler.setConnectCallback(callback);
    }

    @Override
    public void setProcessPayload(ReceiveDataCallback callback) {
        ioHandler.setProcessPayload(callback);
    }

}
