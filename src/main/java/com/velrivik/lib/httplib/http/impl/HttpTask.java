/*
 * Builds an OkHttp request from the stored headers, method code and subclass-supplied body, then
 * enqueues it with this object as the OkHttp callback. Each network outcome is stored in
 * resultCode and resultContent and then posted to the handler held by HttpRequestManager, so the
 * global and format callbacks run on that handler's thread. Delivery is delayed so that no
 * callback fires sooner than delayTime milliseconds after the request started. The callbacks
 * should be set before executeAction, and cancelAction only has an effect after executeAction has
 * created the call.
 */
package com.velrivik.lib.httplib.http.impl;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.base.HttpGlobalCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpTask implements IHttpBaseTask, Callback {

    private Map<String, String> heads;
    private HttpGlobalCallback mGlobalCallback;
    private String tag;
    protected String url;
    //全局回调是否优先于格式化回调
    private boolean globalCallbackFist = false;
    private int resultCode;
    private String resultContent;
    protected int method;
    //标记请求开始时间
    private long startTime;
    //响应延时时间
    private long delayTime = 0;

    public HttpTask(Map<String, String> heads, String url, int method) {
        this.heads = heads;
        this.url = url;
        this.method = method;
        // Every task starts with the client-wide response delay; setDelayTime can override it for
        // this task only.
        this.delayTime = HttpClient.instance().getResponseDelayTime();
    }

    //取消/执行call对象
    private Call mCall;
    //格式化Http执行结果的回调接口
    private HttpCallback mFormatCallback;
    private int retryCount = 1;

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void setGlobalCallbackFist(boolean isGlobalFist) {
        globalCallbackFist = isGlobalFist;
    }

    @Override
    public boolean isGlobalCallbackFist() {
        return globalCallbackFist;
    }

    //返回http请求的url
    @Override
    public String getUrl() {
        return url;
    }

    //返回请求执行结果
    @Override
    public int getResultCode() {
        return resultCode;
    }

    //返回http响应内容
    @Override
    public String getResultContent() {
        return resultContent;
    }


    @Override
    public int getMethod() {
        return method;
    }

    //返回请求体
    public abstract RequestBody getRequestBody();

    //按请求方法设置请求体:1 get, 2 post, 3 put, 4 delete
    private void getPars(Request.Builder builder) {
        // Only post, put and delete ask the subclass for a body. Any other code adds no method, so
        // the builder's default applies.
        switch (method) {
            case 2://post
                builder.post(getRequestBody());
                break;
            case 4://delete
                builder.delete(getRequestBody());
                break;
            case 3://put
                builder.put(getRequestBody());
                break;
            case 1://get
                builder.get();
                break;
            default:
                break;
        }
    }

    //执行请求操作
    @Override
    public void executeAction() {
        Request.Builder builder = new Request.Builder();
        //设置请求的Header
        setHeads(builder);
        //设置请求参数
        getPars(builder);
        //设置缓存
        setCacheControl(builder);
        //设置请求的url
        builder.url(url);
        Log.i("test","url:"+url);
        mCall = HttpClient.instance()
                .getOkHttpClient().newCall(builder.build());
        // startTime is the baseline that getDelay measures elapsed time from.
        mCall.enqueue(this);
        startTime = System.currentTimeMillis();
    }

    private void setCacheControl(Request.Builder builder) {
        CacheControl.Builder cacheControl = new CacheControl.Builder();
        // A cached response up to 3 seconds old may satisfy the request if the OkHttp client has a
        // cache.
        cacheControl.maxAge(3, TimeUnit.SECONDS);//设置缓存时间
        builder.cacheControl(cacheControl.build());
    }

    //取消请求
    @Override
    public boolean cancelAction() {
        // Returns true only when a live call was cancelled. It returns false if executeAction was
        // never run or the call is already cancelled.
        if ((mCall != null) && (!mCall.isCanceled())) {
            //取消当前正在执行的队列
            mCall.cancel();
            return true;
        }
        return false;
    }

    //设置请求的Header,空值的Header会被跳过
    private void setHeads(Request.Builder builder) {
        if (heads != null) {
            Set<String> keys = heads.keySet();
            for (String key : keys) {
                // Entries whose value is null or empty are left out, not sent as blank headers.
                if (TextUtils.isEmpty(heads.get(key))) {
                    continue;
                }
                builder.addHeader(key, heads.get(key));
            }
        }
    }

    @Override
    public void setHeads(Map<String, String> heads) {
        this.heads = heads;
    }

    @Override
    public Map<String, String> getHeads() {
        return heads;
    }

    public void setGlobalCallback(HttpGlobalCallback globalCallback) {
        mGlobalCallback = globalCallback;
    }

    @Override
    public void setFormatCallback(HttpCallback callback) {
        mFormatCallback = callback;
    }

    @Override
    public HttpCallback getFormatCallback() {
        return mFormatCallback;
    }


    //label标签
    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        resultContent = e.toString();
        // Any I/O failure, including a cancelled call, is reported as -2 with the exception text
        // as content.
        resultCode = -2;
        onCallFailed();
    }

    @Override
    public void onResponse(Call call, Response response) {
        Response mResponse = response;
        try {
            // The body is read fully into a string before the status check, so failure callbacks
            // for non-2xx responses still receive the server's text along with the real HTTP code.
            resultContent = mResponse.body().string();
            resultCode = mResponse.code();
            if (mResponse.isSuccessful()) {
                onCallSuccess();
            } else {
                onCallFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultContent = e.toString();
            // -1 marks a response that arrived but could not be read.
            resultCode = -1;
            onCallFailed();
        } finally {
            // Closing in finally releases the connection on every path, including after a read
            // error.
            mResponse.close();
        }
    }

    private void onCallFailed() {
        Handler handler = HttpRequestManager.instance().getHandler();
        // With no handler available, the result is kept in the fields but no callback runs.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doFailedCallback();
                }
            }, getDelay());
        }
    }

    private void onCallSuccess() {
        Handler handler = HttpRequestManager.instance().getHandler();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSuccessCallback();
                }
            }, getDelay());
        }
    }

    //请求失败的回调
    private void doFailedCallback() {
        // Failures reach both callbacks, whatever globalCallbackFist says.
        if (mGlobalCallback != null) {
            mGlobalCallback.onFailure(this, resultCode, resultContent);
        }
        if (mFormatCallback != null) {
            mFormatCallback.onFailure(this, resultCode, resultContent);
        }
    }

    //请求成功的回调
    private void doSuccessCallback() {
        if (mGlobalCallback != null) {
            mGlobalCallback.onSuccess(this, resultContent);
        }
        // When the global callback is set to go first, only it sees a successful result and the
        // format callback is skipped.
        if (!globalCallbackFist && mFormatCallback != null) {
            mFormatCallback.onFormatData(this, resultContent);
        }
    }

    private long getDelay() {
        // Example: delayTime 500 and 200 ms elapsed gives -300, so the callback is posted after
        // 300 ms. With 700 ms elapsed the value is 200, and it is posted after 1 ms.
        long delay = System.currentTimeMillis() - startTime - delayTime;
        if (delay < 0) {
            return -delay;
        } else {
            return 1;
        }
    }

    @Override
    public void setDelayTime(long delay) {
        this.delayTime = delay;
    }
}
