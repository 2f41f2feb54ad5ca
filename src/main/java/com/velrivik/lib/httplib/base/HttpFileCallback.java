/*
 * Abstract listener for file transfer tasks: onSuccess and onFailure must be implemented, while
 * onCancel and onProgressUpdate do nothing unless overridden; the constants are result codes.
 */
package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpFileTask;

public abstract class HttpFileCallback {
    public static final int HTTP_OK = 200;

    //okhttp返回的错误
    public static final int HTTP_ERROR = -1;

    //okhttp抛出的异常
    public static final int HTTP_EXCEPTION = -2;

    public static final int HTTP_NO_NETWORK = 259;

    public abstract void onSuccess(IHttpFileTask task);

    public abstract void onFailure(IHttpFileTask task);

    public void onCancel(IHttpFileTask task){

    }

    public void onProgressUpdate(IHttpFileTask task) {

    }
}
