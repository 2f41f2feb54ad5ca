package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

public interface HttpCallback {

    int HTTP_OK = 200;

    //return error by okhttp
    int HTTP_ERROR = -1;

    //return exception by okhttp
    int HTTP_EXCEPTION = -2;

    int HTTP_NO_NETWORK = 259;

    //get Normal Data
    void onFormatData(IHttpBaseTask HttpTask, String data);

    //get error
    void onFailure(IHttpBaseTask HttpTask, int code, String content);
}
