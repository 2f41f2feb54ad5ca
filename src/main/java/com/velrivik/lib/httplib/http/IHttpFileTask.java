/*
 * Contract for a runnable file transfer task whose getStatus returns one of the six status
 * constants. It reports progress through its total and current sizes, stores a result code and
 * content, and can be paused or cancelled.
 */
package com.velrivik.lib.httplib.http;

import com.velrivik.lib.httplib.base.HttpFileCallback;

public interface IHttpFileTask extends Runnable {

    int STATUS_WAITE = 1;

    int STATUS_STARTING = 2;

    int STATUS_ERROR = 3;

    int STATUS_FINISH = 4;

    int STATUS_PAUSE = 5;

    int STATUS_CANCEL = 6;

    int getStatus();

    String getUrl();

    void updateUrl(String url);

    void setId(long id);

    long getId();

    void setGlobalCallback(HttpFileCallback callback);

    void setTag(String tag);

    String getTag();

    String getName();

    String getLocalPath();

    int getResultCode();

    String getResultContent();

    long getTotalSize();

    long getCurrentSize();

    boolean cancel();

    void pause();

}
