/*
 * Process-wide singleton that gathers OkHttp settings in a builder and lazily builds one shared
 * OkHttpClient from it. init must run first: it creates the builder with 20-second timeouts,
 * optional body logging, a 10 MiB cache in the external cache directory, SSL setup and extra
 * verify hosts, and initialises the download and request managers. The fluent setters and
 * addInterceptor change only the builder, so they take effect only if called after init and before
 * the first getOkHttpClient call. release cancels all calls, releases the managers and drops the
 * built client. The class also holds global normal, download and upload callbacks and a response
 * delay for other code to read.
 */
package com.velrivik.lib.httplib.http.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velrivik.lib.httplib.base.HttpFileCallback;
import com.velrivik.lib.httplib.base.HttpGlobalCallback;
import com.velrivik.lib.httplib.httputils.HttpUtils;
import com.velrivik.lib.httplib.manager.HttpDownloadManager;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.lib.httplib.manager.HttpUploadManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {
    private static HttpClient mHttpClient;
    /**
     * Created by init; every setter writes into it, so each setter needs init to have run first,
     * or it hits a null builder.
     */
    private OkHttpClient.Builder builder;
    /**
     * Built from builder on the first getOkHttpClient call and then reused; init treats a non-null
     * value as already initialised.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the size limit given to every Cache this class creates.
     */
    private int cacheSize = 10 * 1024 * 1024;
    private HttpFileCallback mFileDownloadCallback;
    private HttpFileCallback mFileUploadCallback;
    private HttpGlobalCallback mGlobalCallback;
    private final int DEFAULT_TIMEOUT_SECONDS = 20;
    /**
     * Starts at 0 and is only stored and returned by this class.
     */
    private long responseDelayTime = 0;

    private HttpClient() {

    }


    /**
     * Same as the four-argument init, with null passed as verifyHosts.
     */
    public HttpClient init(Context context,
                           boolean enable,
                           SSLContext sslContext) {
        return init(context, enable, sslContext, null);
    }

    public HttpClient init(Context context,
                           boolean enable,
                           SSLContext sslContext,
                           String verifyHosts) {

        // Once the client has been built, further init calls keep the existing settings; before
        // that, a second init replaces the builder and discards earlier setter changes.
        if (mOkHttpClient != null) {
            return this;
        }

        builder = new OkHttpClient.Builder();

        //okhttp log
        if (enable) {
            // Logs full request and response bodies to logcat under the tag okhttp. It is added
            // first, so it runs before any interceptor added later through addInterceptor.
            HttpLoggingInterceptor mInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("okhttp", message);
                }
            });
            mInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(mInterceptor);
        }

        //set default timeout time
        builder.connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // getExternalCacheDir can return null when external storage is unavailable; then the
        // client is built without a cache.
        if (context.getExternalCacheDir() != null) {
            Cache cache = getCache(context.getExternalCacheDir().getAbsolutePath());
            builder.cache(cache);
        }

        //set the ssl
        HttpUtils.setSSLContext(builder, sslContext);

        HttpUtils.addVerifyHosts(verifyHosts);

        HttpDownloadManager.instance().init(context);
        HttpRequestManager.instance().init(context);

        return this;
    }

    public void addVerifyHosts(String host) {
        HttpUtils.addVerifyHosts(host);
    }

    public void removeVerifyHosts(String host) {
        HttpUtils.removeVerifyHosts(host);
    }

    /**
     * Resets the host list, releases the three managers, then cancels queued and running calls
     * before dropping the client. The builder is kept, so a later getOkHttpClient rebuilds a
     * client with the same settings, while a later init starts a fresh builder because
     * mOkHttpClient is null again.
     */
    public void release() {
        HttpUtils.resetVerifyHosts();
        HttpDownloadManager.instance().release();
        HttpUploadManager.instance().release();
        HttpRequestManager.instance().release();
        if (mOkHttpClient != null) {
            mOkHttpClient.dispatcher().cancelAll();
        }
        mOkHttpClient = null;
    }

    /**
     * Returns null for a null or empty path; otherwise it creates the directory if missing and
     * returns a cache capped at cacheSize bytes.
     */
    private Cache getCache(String dir) {
        if (TextUtils.isEmpty(dir)) return null;
        File mCaheDir = new File(dir);
        if (!mCaheDir.exists()) {
            mCaheDir.mkdirs();
        }
        CacheControl HTTP_CACHE_CONTROL = new CacheControl.Builder()
                .maxAge(60, TimeUnit.SECONDS)
                .build();
        return new Cache(mCaheDir, cacheSize);
    }

    /**
     * Builder changes made after this first build do not reach the cached client until release
     * clears it.
     */
    protected OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = builder.build();
        }
        return mOkHttpClient;
    }

    /**
     * Only this setter takes a time unit; the read and write setters always read time as seconds,
     * so 30 means a 30-second timeout.
     */
    public HttpClient setConnectTimeout(long time, TimeUnit unit) {
        builder.connectTimeout(time, unit);
        return this;
    }

    public HttpClient setReadTimeout(long time) {
        builder.readTimeout(time, TimeUnit.SECONDS);
        return this;
    }

    public HttpClient setWriteTimeout(long time) {
        builder.writeTimeout(time, TimeUnit.SECONDS);
        return this;
    }

    /**
     * An empty path makes getCache return null, which leaves any cache set by init in place.
     */
    public HttpClient setCacheDirPath(String path) {
        Cache cache = getCache(path);
        if (cache != null) {
            builder.cache(cache);
        }
        return this;
    }

    /**
     * Null is ignored; the others run in the order added, after the logging interceptor from init.
     */
    public HttpClient addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        return this;
    }

    /**
     * Locks on the interned string literal "client", so every caller shares one monitor while the
     * first instance is created.
     */
    public static HttpClient instance() {
        synchronized ("client") {
            if (mHttpClient == null) {
                mHttpClient = new HttpClient();
            }
        }
        return mHttpClient;
    }

    /**
     * 设置全局统一回调接口
     */
    public void setGlobalHttpNormalCallback(HttpGlobalCallback httpCallback) {
        mGlobalCallback = httpCallback;
    }


    /**
     * 设置全局下载统一回调接口
     */
    public void setGlobalDownloadCallback(HttpFileCallback fileDownloadCallback) {
        mFileDownloadCallback = fileDownloadCallback;
    }

    /**
     * 设置全局上传统一回调接口
     */
    public void setGlobalUploadCallback(HttpFileCallback fileUploadCallback) {
        mFileUploadCallback = fileUploadCallback;
    }


    /**
     * 获取全局统一回调接口
     */
    public HttpGlobalCallback getGlobalHttpNormalCallback() {
        return mGlobalCallback;
    }


    /**
     * 获取全局统一下载回调接口
     */
    protected HttpFileCallback getFileDownloadCallback() {
        return mFileDownloadCallback;
    }


    /**
     * 获取全局统一上传回调接口
     */
    protected HttpFileCallback getFileUploadCallback() {
        return mFileUploadCallback;
    }

    /**
     * 获取响应延迟时间
     */
    public long getResponseDelayTime() {
        return responseDelayTime;
    }

    /**
     * 设置延迟响应时间
     */
    public void setResponseDelayTime(long responseDelayTime) {
        this.responseDelayTime = responseDelayTime;
    }
}
