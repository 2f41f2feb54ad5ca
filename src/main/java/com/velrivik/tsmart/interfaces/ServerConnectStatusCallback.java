package com.velrivik.tsmart.interfaces;

/**
 * Having one abstract method lets callers pass a lambda or method reference.
 */
public interface ServerConnectStatusCallback {
    /**
     * 服务器连接状态变化
     *
     * @param connected 连接状态
     */
    void onStatusChanged(boolean connected);
}
