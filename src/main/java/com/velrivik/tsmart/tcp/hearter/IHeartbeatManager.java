package com.velrivik.tsmart.tcp.hearter;

/**
 * 心跳数据管理者(用于刷新里面的数据计数)
 */
public interface IHeartbeatManager {

    /**
     * 开启心跳线程
     */
    public void start(String serial);

    /**
     * 停止心跳线程
     */
    public void stop();

    /**
     * 刷新计数
     * @param ip（服务器IP）
     * @param port（服务器端口）
     * @param result（服务器返回值）
     */
    public boolean updateCount(String ip, int port, int result);

}
