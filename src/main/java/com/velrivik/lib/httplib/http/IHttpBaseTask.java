/*
 * Contract for one HTTP request task: it is started with executeAction and stopped with
 * cancelAction, and carries a tag, headers, retry count and delay. After it runs, it exposes a
 * result code and content, and getMethod returns one of the four method constants.
 */
package com.velrivik.lib.httplib.http;

import com.velrivik.lib.httplib.base.HttpCallback;

import java.util.Map;

public interface IHttpBaseTask {

    int HTTP_GET = 0x01;

    int HTTP_POST = 0x02;

    int HTTP_PUT = 0x03;

    int HTTP_DELETE = 0x04;

    void executeAction();

    boolean cancelAction();

    void setTag(String tag);

    String getTag();

    void setHeads(Map<String, String> heads);

    Map<String, String> getHeads();

    String getUrl();

    void setGlobalCallbackFist(boolean flag);

    boolean isGlobalCallbackFist();

    int getResultCode();

    String getResultContent();

    HttpCallback getFormatCallback();

    void setFormatCallback(HttpCallback callback);

    int getMethod();

    int getRetryCount();

    void setRetryCount(int count);

    void setDelayTime(long delay);

}
