package com.velrivik.host;

import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

/** What reached a cloud callback; make it as {@code new Got<Type>() {}} so the reply type is known. */
public abstract class Got<T> extends HttpFormatCallback<T> {
    public T data;
    public Integer code;
    public String message;
    /**
     * Both outcomes set done, so a success with null data still ends a wait.
     */
    public boolean done;

    @Override
    public void onSuccess(IHttpBaseTask action, T responseData) {
        data = responseData;
        done = true;
    }

    @Override
    public void onFailure(IHttpBaseTask action, int code, String message) {
        this.code = code;
        this.message = message;
        done = true;
    }

    /** Runs the main looper until the reply is in. */
    public Got<T> await() {
        com.velrivik.lib.Await.until(() -> done);
        return this;
    }

    /** Runs the main looper until the reply is in, which must be no failure; returns its data. */
    public T ok() {
        // This checks that no failure code arrived. The cloud's message, if any, becomes the
        // assertion text.
        org.junit.Assert.assertNull(await().message, code);
        return data;
    }
}
