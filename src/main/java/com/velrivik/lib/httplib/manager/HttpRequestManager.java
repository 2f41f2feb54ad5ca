/*
 * Singleton front for plain HTTP calls. Each do method builds a task of the matching kind and
 * passes it to execute, which attaches HttpClient's global callback, the caller's callback and the
 * order flag, then starts the task and returns it. init creates the main-thread Handler that
 * getHandler returns; release drops all callbacks and messages pending on it.
 */
package com.velrivik.lib.httplib.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.httplib.http.impl.HttpJsonTask;
import com.velrivik.lib.httplib.http.impl.HttpMultipartTask;
import com.velrivik.lib.httplib.http.impl.HttpNormalTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 普通http请求管理：创建请求任务并执行，结果在主线程回调
 */
public class HttpRequestManager {
    private static HttpRequestManager mManager;
    /**
     * Null until init; release empties its queue but keeps the handler.
     */
    private Handler mHandler;

    private HttpRequestManager() {
    }

    public static HttpRequestManager instance() {
        synchronized (HttpRequestManager.class) {
            if (mManager == null) {
                mManager = new HttpRequestManager();
            }
        }
        return mManager;
    }

    public void init(Context context) {
        // The context argument is not used.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    //GET请求，参数拼接在url后
    public HttpTask doGet(Map<String, String> heads, String url, Map<String, Object> params,
                          boolean globalCallbackFirst, HttpCallback callback) {
        // HttpUrl.get throws IllegalArgumentException on a malformed url, before any task exists.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are left out and others go through toString, so {page=1, q=null}
                // adds ?page=1.
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        // doGet passes 1 as the last task argument; both POST builders pass 2.
        return execute(new HttpNormalTask(heads, builder.build().toString(), params, 1), globalCallbackFirst, callback);
    }

    //POST请求，json格式的请求体
    public HttpTask doJsonPost(Map<String, String> heads, String url, String json,
                               boolean globalCallbackFirst, HttpCallback callback) {
        return execute(new HttpJsonTask(heads, url, json, 2), globalCallbackFirst, callback);
    }

    //POST请求，multipart格式的请求体（文件上传）
    public HttpTask doMultipartPost(Map<String, String> heads, String url, Map<String, Object> params,
                                    HttpCallback callback) {
        // Multipart always runs with globalCallbackFirst set to true.
        HttpMultipartTask task = new HttpMultipartTask(heads, url, 2);
        task.setPars(params);
        return execute(task, true, callback);
    }

    private HttpTask execute(HttpTask task, boolean globalCallbackFirst, HttpCallback callback) {
        // Everything is set before executeAction, so the task starts with its callbacks in place.
        task.setGlobalCallback(HttpClient.instance().getGlobalHttpNormalCallback());
        task.setGlobalCallbackFist(globalCallbackFirst);
        task.setFormatCallback(callback);
        task.executeAction();
        return task;
    }
}
