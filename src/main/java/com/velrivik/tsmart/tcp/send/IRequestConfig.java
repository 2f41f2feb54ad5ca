/*
 * Carries per-command settings. Timeout is in milliseconds and is compared against epoch millis by
 * RunnableTimeOut. Interval is the sleep between retries, and request count is the number of
 * attempts.
 */
package com.velrivik.tsmart.tcp.send;

public interface IRequestConfig {
    int getTimeout();

    void setTimeoutTime(int timeoutTime);

    int getIntervalTime();

    void setIntervalTime(int intervalTime);

    int getRequestCount();

    void setRequestCount(int requestCount);

    void setType(int type);

    String getServerIp();

    void setServerIp(String serverIp);

    int getServerPort();

    void setServerPort(int serverPort);
}
