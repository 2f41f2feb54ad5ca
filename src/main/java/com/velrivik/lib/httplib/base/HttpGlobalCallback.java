/*
 * Callback that receives a task with its raw success data or failure code and content.
 */
package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpBaseTask;

public interface HttpGlobalCallback extends HttpCallback {

    void onSuccess(IHttpBaseTask task, String data);

    void onFailure(IHttpBaseTask task, int code, String content);

}
