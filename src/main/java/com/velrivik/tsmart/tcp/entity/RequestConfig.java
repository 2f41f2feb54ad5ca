/*
 * Serializable target and timing settings for a request: server ip and port, request type, request
 * count, interval and timeout. Command reads the address through the IRequestConfig interface. The
 * defaults are one request, interval 200 and timeout 10 * 1000, written here as literals, so
 * changing the matching Constant values does not change them.
 */
package com.velrivik.tsmart.tcp.entity;

import com.velrivik.tsmart.tcp.constant.Constant;
import com.velrivik.tsmart.tcp.constant.RequestType;
import com.velrivik.tsmart.tcp.send.IRequestConfig;

import java.io.Serializable;

public class RequestConfig implements Serializable, IRequestConfig {
    private String serverIp;
    private int serverPort;
    private int type = RequestType.NORMAL;
    private int requestCount = 1;
    private int intervalTime = 200;
    private int timeoutTime = 10 * 1000;

    /**
     * Reads Constant.LOCAL_DEFAULT_IP at call time, and since that field is not final, a
     * reassignment affects every config created afterwards; the port is always
     * Constant.LOCAL_PORT, 10086, and the type NORMAL.
     */
    public static RequestConfig getOnlyLocalConfig() {
        RequestConfig config = new RequestConfig();
        config.serverIp = Constant.LOCAL_DEFAULT_IP;
        config.serverPort = Constant.LOCAL_PORT;
        config.type = RequestType.NORMAL;
        return config;
    }

    @Override
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    @Override
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    @Override
    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void setTimeoutTime(int timeoutTime) {
        this.timeoutTime = timeoutTime;
    }

    @Override
    public String getServerIp() {
        return serverIp;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    @Override
    public int getRequestCount() {
        return requestCount;
    }

    @Override
    public int getIntervalTime() {
        return intervalTime;
    }

    @Override
    public int getTimeout() {
        return timeoutTime;
    }

    @Override
    public String toString() {
        // Prints requestCount under the label totalCount; type appears only here, since the class
        // has no getter for it.
        return "RequestConfig{" +
                "serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", type=" + type +
                ", totalCount=" + requestCount +
                ", intervalTime=" + intervalTime +
                ", timeoutTime=" + timeoutTime +
                '}';
    }
}
