/*
 * Keeps one process-wide MinaSocket. init creates and configures it only on the first call and
 * ignores later arguments. release does not clear it, so getMinaSocket keeps returning it
 * afterwards and returns null only before init.
 */
package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;

import javax.net.ssl.SSLContext;

public class MinaSocketFactory {
    private static MinaSocket SMinaSocket;

    public static void init(int connectTimeOut, int writeTimeOut, SSLContext sslContext) {
        if (SMinaSocket == null) {
            SMinaSocket = new MinaSocket();
            SMinaSocket.init(connectTimeOut, writeTimeOut, sslContext);
        }
    }

    public static void release() {
        if (SMinaSocket != null) {
            SMinaSocket.release();
        }
    }

    public static IMinaSocket getMinaSocket() {
        return SMinaSocket;
    }
}
