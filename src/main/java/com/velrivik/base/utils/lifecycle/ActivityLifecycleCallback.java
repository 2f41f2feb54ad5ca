/*
 * Default per-Activity lifecycle hooks, meant to be forwarded from a lifecycle listener. Only
 * creation and destruction write a debug log, and the other hooks do nothing until a subclass
 * overrides them.
 */
package com.velrivik.base.utils.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * ActivityLifecycleListener转发的Activity生命周期回调，默认记录日志
 */
public class ActivityLifecycleCallback {
    private static final String TAG = "ActivityLifecycle";

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Logs the simple class name only, so two Activities of the same class can't be told apart
        // in the log.
        Log.d(TAG, "created " + activity.getClass().getSimpleName());
    }

    /**
     * Left empty on purpose, so subclasses override only the events they need.
     */
    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroyed " + activity.getClass().getSimpleName());
    }
}
