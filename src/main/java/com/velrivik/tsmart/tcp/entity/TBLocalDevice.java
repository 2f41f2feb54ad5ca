/*
 * State of one directly connected device. TSmartLocalManager keeps one such object per ip and
 * port. uid and productId stay null until the device answers the connect query.
 */
package com.velrivik.tsmart.tcp.entity;

/**
 * 局域网/AP 模式下直连的设备
 */
public class TBLocalDevice {

    private String localIp;
    private int localPort;
    /** 设备 uid，连接成功后由设备返回 */
    private String uid;
    private String productId;
    /**
     * True only after a successful query reply. It is set false on a failed reply, a link drop or
     * disconnectDevice.
     */
    private boolean connect;

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    @Override
    public String toString() {
        return "TBLocalDevice{localIp='" + localIp + "', localPort=" + localPort + ", uid='" + uid + "', productId='"
                + productId + "', connect=" + connect + "}";
    }
}
