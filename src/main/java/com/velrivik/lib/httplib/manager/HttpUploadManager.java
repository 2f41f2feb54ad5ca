/*
 * Lazily created singleton with no state; instance builds it under a class lock on first call, and
 * release has no effect.
 */
package com.velrivik.lib.httplib.manager;

/**
 * 文件上传管理
 */
public class HttpUploadManager {
    private static HttpUploadManager mManager;

    private HttpUploadManager() {
    }

    public static HttpUploadManager instance() {
        synchronized (HttpUploadManager.class) {
            if (mManager == null) {
                mManager = new HttpUploadManager();
            }
        }
        return mManager;
    }

    public void release() {
    }
}
