/*
 * Streams a file as an OkHttp request body and reports the running byte count to a callback after
 * each chunk is written.
 */
package com.velrivik.lib.httplib.http.impl;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private MediaType mMediaType;
    private File file;
    private ProgressUpdateCallback mCallback;

    public ProgressRequestBody(File file, MediaType mediaType, ProgressUpdateCallback callback) {
        this.file = file;
        this.mCallback = callback;
        this.mMediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            Buffer buffer = new Buffer();
            long totalSize = 0;
            long length = 0;
            // Each pass reads up to 2048 bytes into the buffer, and sink.write moves exactly those
            // bytes out. For example, a 5000-byte file typically reports 2048, 4096 and then 5000,
            // each against a total of 5000.
            while ((length = source.read(buffer, 2048L)) != -1) {
                sink.write(buffer, length);
                totalSize += length;
                mCallback.onProgressUpdate(totalSize, contentLength());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is logged and rethrown so OkHttp fails the call, while the finally
            // block still closes the file.
            throw e;
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface ProgressUpdateCallback {
        void onProgressUpdate(long currentSize, long totalSize);
    }
}
