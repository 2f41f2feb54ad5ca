package com.velrivik.host;

import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;

import java.util.List;

/** What reached a paged cloud callback; make it as {@code new GotPage<Type>() {}} so the row type is known. */
public abstract class GotPage<T> extends HttpPageDataCallback<T> {
    /**
     * Stays -1 until a page arrives.
     */
    public int total = -1;
    public List<T> rows;

    @Override
    public void onSuccess(IHttpBaseTask action, int count, List<T> data) {
        total = count;
        rows = data;
    }

    @Override
    public void onFailure(IHttpBaseTask action, int code, String message) {
        // A failure is thrown where the callback runs rather than recorded.
        throw new AssertionError(code + " " + message);
    }

    /** Runs the main looper until the page is in. */
    public GotPage<T> await() {
        // Only a success with a non-null list ends this wait.
        Await.until(() -> rows != null);
        return this;
    }
}
