/*
 * Lazily created singleton holding the application Context. instance builds it under a class lock
 * on first call, init keeps context.getApplicationContext() rather than the given context, and
 * release clears it.
 */
package com.velrivik.lib.httplib.manager;

import android.content.Context;

/**
 * 文件下载管理
 */
public class HttpDownloadManager {
    private static HttpDownloadManager mManager;
    private Context mContext;

    private HttpDownloadManager() {
    }

    public static HttpDownloadManager instance() {
        synchronized (HttpDownloadManager.class) {
            if (mManager == null) {
                mManager = new HttpDownloadManager();
            }
        }
        return mManager;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void release() {
        mContext = null;
    }
}
