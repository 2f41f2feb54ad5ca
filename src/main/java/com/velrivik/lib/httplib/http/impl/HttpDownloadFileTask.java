/*
 * Downloads a URL into a file in a directory, resuming from the bytes already on disk. run()
 * creates or measures the target file, sends a GET whose range starts at the current file length,
 * checks the response, then appends the body through a RandomAccessFile subclass that counts bytes
 * and reports progress at most every 100 ms. The status field links run() with cancel() and
 * pause(): the copy loop stops as soon as status leaves STATUS_STARTING. The final status decides
 * whether the global callback gets success, cancel or failure.
 */
package com.velrivik.lib.httplib.http.impl;

import android.text.TextUtils;

import com.velrivik.lib.httplib.base.HttpFileCallback;
import com.velrivik.lib.httplib.http.IHttpFileTask;
import com.velrivik.lib.httplib.httputils.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloadFileTask implements IHttpFileTask {
    /**
     * Used both as the read array size and as the BufferedInputStream buffer, so each read moves
     * at most 8192 bytes.
     */
    private final int BUFFER_SIZE = 1024 * 8;
    private int status = STATUS_WAITE;
    private long totalSize;
    /**
     * Bytes on disk before this run plus bytes written during it; it starts at the existing file
     * length so a restarted task resumes.
     */
    private long downloadSize;
    private String name;
    private String savePath;
    private String url;
    private String tag;
    private long _id;
    private HttpFileCallback mGlobalCallback;
    private Call mCall;
    private int resultCode;
    private String resultContent;

    /**
     * A null or empty name falls back to one derived from the URL; path is the directory, and the
     * file is path/name.
     */
    public HttpDownloadFileTask(String url, String path, String name) {
        this.url = url;
        if (TextUtils.isEmpty(name)) {
            this.name = HttpUtils.getNameFromUrl(url);
        } else {
            this.name = name;
        }
        this.savePath = path;
    }

    /**
     * Creates the save directory and any missing parents; run() calls it before creating the file.
     */
    public void isExistDir() {
        File downloadFile = new File(savePath);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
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
        return savePath;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getCurrentSize() {
        return downloadSize;
    }

    @Override
    public boolean cancel() {
        // Status is set first, so a running copy loop stops on its next read even when no call is
        // live. Returns true only if a call existed and was not already cancelled.
        setStatus(STATUS_CANCEL);
        if(mCall!=null&&!mCall.isCanceled()){
            mCall.cancel();
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        // Only changes status: the copy loop exits, run() reports it through onCancel, and the
        // partial file stays for a later resume.
        setStatus(STATUS_PAUSE);
    }

    @Override
    public void updateUrl(String url) {
        this.url = url;
    }

    @Override
    public void setId(long id) {
        _id = id;
    }

    @Override
    public long getId() {
        return _id;
    }

    @Override
    public void setGlobalCallback(HttpFileCallback callback) {
        mGlobalCallback = callback;
    }

    /**
     * 任务失败回调接口
     */
    private void onCallFailed() {
        setStatus(STATUS_ERROR);
        if (mGlobalCallback != null) {
            mGlobalCallback.onFailure(this);
        }
    }

    private void onCallCancel() {
        setStatus(STATUS_CANCEL);
        if (mGlobalCallback != null) {
            mGlobalCallback.onCancel(this);
        }
    }

    /**
     * 任务成功回调接口
     */
    private void onCallSuccess() {
        setStatus(STATUS_FINISH);
        if (mGlobalCallback != null) {
            mGlobalCallback.onSuccess(this);
        }
    }

    private void onCallProgress() {
        if (mGlobalCallback != null) {
            mGlobalCallback.onProgressUpdate(this);
        }
    }

    /**
     * 任务状态变更
     */
    public void setStatus(int status) {
        this.status = status;
    }


    @Override
    public void run() {
        // A task already in error, pause or cancel state never starts, so a cancel issued before
        // run() wins.
        if (isCancelled()) return;

        setStatus(STATUS_STARTING);

            isExistDir();

            File downloadFile = new File(savePath, name);
        try {
            if (!downloadFile.exists()) {
                downloadFile.createNewFile();
            } else {
                // The length of an existing file becomes the resume offset sent in the range
                // header.
                downloadSize = downloadFile.length();
            }

            //RandomAccessFile可以写入进度
            ProgressRandomAccessFile outputStream = new ProgressRandomAccessFile(downloadFile, "rw");
            Response response = response(url, downloadSize);
            if (checkResponse(response)) return;

            // On 206 the body holds only the remaining bytes, so the bytes on disk are added: 3000
            // on disk plus a 7000-byte body gives 10000. Any other code means the body is the
            // whole file.
            totalSize = (response.code() == 206 ? downloadSize : 0) + response.body().contentLength();
            onCallProgress();
            writeFile(outputStream, response);

            // The loop ends either at the end of the stream or because status changed; pause and
            // cancel are both reported through onCancel.
            if (getStatus() == STATUS_CANCEL || getStatus() == STATUS_PAUSE) {
                onCallCancel();
            } else if (getStatus() == STATUS_ERROR) {
                onCallFailed();
            } else {
                setStatus(STATUS_FINISH);
                onCallSuccess();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            setStatus(STATUS_ERROR);
            // The file could not be opened, so the file created for this task is removed.
            downloadFile.delete();
            resultCode = HttpFileCallback.HTTP_EXCEPTION;
            resultContent = e.toString();
            onCallFailed();
        } catch (IOException e) {
            e.printStackTrace();
            // Cancelling the call makes the blocking read throw, so an IOException after cancel or
            // pause counts as a cancel, not a failure.
            if (getStatus() == STATUS_CANCEL || getStatus() == STATUS_PAUSE) {
                onCallCancel();
                return;
            }
            setStatus(STATUS_ERROR);
            resultCode = HttpFileCallback.HTTP_EXCEPTION;
            resultContent = e.toString();
            onCallFailed();
        }
    }


    /**
     * 检查服务器返回
     */
    private boolean checkResponse(Response response) {
        if (response != null) {
            // A 416 means the requested start is at or past the end of the resource. It is taken
            // as an already complete file, so the bytes on disk become the total.
            if (416 == response.code()) {
                //RANGE异常
                totalSize = downloadSize;
                onCallSuccess();
                return true;
            } else if (!response.isSuccessful()) {
                setStatus(STATUS_ERROR);
                if (response != null) {
                    resultCode = response.code();
                } else {
                    resultCode = HttpFileCallback.HTTP_ERROR;
                }

                resultContent = "http error";
                onCallFailed();
                return true;
            }
        } else {
            setStatus(STATUS_ERROR);
            resultContent = "http error";
            onCallFailed();
            return true;
        }
        return false;
    }

    /**
     * 写入文件
     */
    private void writeFile(ProgressRandomAccessFile outputStream, Response response) throws IOException {
        InputStream inputStream = response.body().byteStream();
        BufferedInputStream bufferedInputStream = null;

        try {
            byte[] data = new byte[BUFFER_SIZE];
            final int bufferedSize = BUFFER_SIZE;
            bufferedInputStream = new BufferedInputStream(inputStream, bufferedSize);
            // Moves to the end so new bytes follow what was already on disk.
            outputStream.seek(outputStream.length());
            int len;
            // Status is checked after each read, so a pause or cancel stops writing within one
            // buffer.
            while ((len = bufferedInputStream.read(data, 0, bufferedSize)) != -1
                    && getStatus() == STATUS_STARTING) {
                outputStream.write(data, 0, len);
                Arrays.fill(data, (byte) 0);
            }

        } finally {
            // Closes the file and both streams whether the loop ends normally or throws.
            HttpUtils.close(outputStream, bufferedInputStream, inputStream);
        }
    }


    /**
     * 发起请求并返回响应
     */
    private Response response(String url, long start) throws IOException {
        Request.Builder mRequestBuilder = new Request.Builder();
        // Always sends an open-ended range, so a fresh download asks for bytes=0-. The call is
        // kept in mCall so cancel() can abort it.
        mRequestBuilder.addHeader("RANGE", "bytes=" + start + "-");
        mRequestBuilder.get();
        mRequestBuilder.url(url);
        mCall = HttpClient.instance().getOkHttpClient().newCall(mRequestBuilder.build());
        return mCall.execute();
    }

    public boolean isCancelled() {
        return getStatus() == STATUS_ERROR || getStatus() == STATUS_PAUSE || getStatus() == STATUS_CANCEL;
    }

    private final class ProgressRandomAccessFile extends RandomAccessFile {
        private long lastRefreshUiTime = System.currentTimeMillis();

        ProgressRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            // downloadSize grows on every write, but progress callbacks are limited to one per 100
            // ms.
            downloadSize += count;
            if (System.currentTimeMillis() - lastRefreshUiTime >= 100) {
                lastRefreshUiTime = System.currentTimeMillis();
                onCallProgress();
            }
        }
    }
}
