/*
 * Uploads one local file as the body of a single POST request and reports the outcome through an
 * optional HttpFileCallback. run() blocks on the calling thread while ProgressRequestBody writes
 * the file and calls back into onProgressUpdate after each chunk. Status, resultCode and
 * resultContent are set before each callback fires, so the listener can read them from the task it
 * receives.
 */
package com.velrivik.lib.httplib.http.impl;

import android.text.TextUtils;

import com.velrivik.lib.httplib.base.HttpFileCallback;
import com.velrivik.lib.httplib.http.IHttpFileTask;
import com.velrivik.lib.httplib.httputils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUploadFileTask implements IHttpFileTask, ProgressRequestBody.ProgressUpdateCallback {
    private long _id;
    private long downloadSize;
    private long totalSize;
    private String tag;
    private String name;
    private String localPath;
    private String url;
    //状态:1 等待, 2 进行中, 3 失败, 4 成功, 5 暂停, 6 取消
    private int status = STATUS_WAITE;
    private HttpFileCallback mGlobalCallback;
    private Map<String, String> heads;
    private MediaType mMediaType;
    private int resultCode;
    private String resultContent;
    //上次刷新进度的时间
    private long lastRefreshUiTime;
    /**
     * Held so that cancel() can abort the request while run() is blocked in execute(). It stays
     * null until run() creates the call.
     */
    private Call mCall;

    /**
     * A null or empty name falls back to one that HttpUtils derives from the URL.
     */
    public HttpUploadFileTask(String url, String localPath, String name) {
        this.url = url;
        if (TextUtils.isEmpty(name)) {
            this.name = HttpUtils.getNameFromUrl(url);
        } else {
            this.name = name;
        }
        this.localPath = localPath;
    }

    @Override
    public void setId(long id) {
        _id = id;
    }

    @Override
    public long getId() {
        return _id;
    }

    public void setMediaType(MediaType mediaType) {
        mMediaType = mediaType;
    }

    public void setHeads(Map<String, String> heads) {
        this.heads = heads;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String getResultContent() {
        return resultContent;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getCurrentSize() {
        return downloadSize;
    }

    /**
     * The status is set before cancelling, so when execute() then throws, run() sees STATUS_CANCEL
     * and reports onCancel instead of a failure. Returns false when no call exists yet or it was
     * already cancelled.
     */
    @Override
    public boolean cancel() {
        setStatus(STATUS_CANCEL);
        if ((mCall != null) && (!mCall.isCanceled())) {
            mCall.cancel();
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        setStatus(STATUS_PAUSE);
    }


    @Override
    public void run() {
        File file = new File(localPath);
        // A missing file is reported as failure code -2, and no request is sent.
        if (!file.exists()) {
            setStatus(STATUS_ERROR);
            resultCode = -2;
            resultContent = "file not exists";
            onCallFailed();
            return;
        }
        setStatus(STATUS_STARTING);
        ProgressRequestBody fileBody = new ProgressRequestBody(file, mMediaType, this);
        Request.Builder builder = new Request.Builder();
        //设置Header
        setHeads(builder);
        Request request = builder.url(url).post(fileBody).build();
        try {
            // Stored before execute() so that cancel() from another thread can reach the in-flight
            // call.
            mCall = HttpClient.instance().getOkHttpClient().newCall(request);
            Response response = mCall.execute();
            // The body is read for both success and error responses, so resultContent holds the
            // server's reply either way.
            resultContent = response.body().string();
            if (response.isSuccessful()) {
                // Any 2xx response is recorded as 200, so a 201 still yields resultCode 200. Other
                // responses keep their real code.
                resultCode = 200;
                setStatus(STATUS_FINISH);
                onCallSuccess();
            } else {
                resultCode = response.code();
                setStatus(STATUS_ERROR);
                onCallFailed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException after cancel() is the expected result of aborting the call, so it is
            // reported as a cancel rather than an error.
            if (status == STATUS_CANCEL) {
                onCallCancel();
                return;
            }
            setStatus(STATUS_ERROR);
            resultCode = -2;
            resultContent = e.toString();
            onCallFailed();
        }
    }

    @Override
    public void updateUrl(String url) {
        this.url = url;
    }

    @Override
    public void setGlobalCallback(HttpFileCallback callback) {
        mGlobalCallback = callback;
    }

    private void setHeads(Request.Builder builder) {
        if (heads != null) {
            Set<String> keys = heads.keySet();
            for (String key : keys) {
                // addHeader appends rather than replaces, so each map entry becomes one header
                // line.
                builder.addHeader(key, heads.get(key));
            }
        }
    }

    private void onCallFailed() {
        if (mGlobalCallback != null) {
            mGlobalCallback.onFailure(this);
        }
    }

    private void onCallCancel() {
        if (mGlobalCallback != null) {
            mGlobalCallback.onCancel(this);
        }
    }

    private void onCallSuccess() {
        if (mGlobalCallback != null) {
            mGlobalCallback.onSuccess(this);
        }
    }

    private void onCallProgress() {
        if (mGlobalCallback != null) {
            mGlobalCallback.onProgressUpdate(this);
        }
    }


    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * The sizes are stored on every chunk, but the callback fires at most once per 100 ms. Since
     * lastRefreshUiTime starts at 0, the first chunk always notifies, and chunks arriving within
     * 100 ms of it only update the counts.
     */
    @Override
    public void onProgressUpdate(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
        //进度回调至少间隔100毫秒
        if (System.currentTimeMillis() - lastRefreshUiTime >= 100L) {
            onCallProgress();
            lastRefreshUiTime = System.currentTimeMillis();
        }
    }
}
