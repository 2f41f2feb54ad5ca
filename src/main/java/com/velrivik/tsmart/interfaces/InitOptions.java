/*
 * Plain mutable holder for connection settings, with public fields and defaults: timeouts in
 * seconds, a TLS switch, host and port kept as strings, a clean-session flag and a send delay.
 */
package com.velrivik.tsmart.interfaces;

public class InitOptions {
    /**
     * 当连接不成功时，连接的等待超时时间s
     */
    public int connectTimeout = 15;

    /**
     * 心跳间隔s
     */
    public int aliveIntervalTimeout = 30;

    /**
     * 当使用TLS/SSL连接,参变量false，使用非TLS的协议
     */
    public boolean useTLS = true;

    /**
     * 服务器ip
     */
    public String mqttHost = "";

    /**
     * 服务器port
     */
    public String mqttPort = "";

    /**
     * 在退出时清理Session的参数设置为true，则不会恢复该客户端的任何状态。
     */
    public boolean cleanSession = true;

    /**
     * 发送指令间隔时间
     */
    public long sendDelay = 50;
}
