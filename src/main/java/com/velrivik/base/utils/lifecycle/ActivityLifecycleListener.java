/*
 * Relays each activity lifecycle event from the Application to one ActivityLifecycleCallback,
 * dropping the event when that callback is null. It also counts activity starts minus stops;
 * getRefCount exposes this count.
 */
package com.velrivik.base.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private ActivityLifecycleCallback mCallback;
    /**
     * Started minus stopped activities since this listener was registered; for example, two starts
     * and one stop give 1.
     */
    private int refCount=0;

    public ActivityLifecycleListener(ActivityLifecycleCallback callback){
        this.mCallback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mCallback != null) {
            mCallback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting happens before forwarding, so a callback reading getRefCount here already
        // includes this activity.
        refCount++;
        if (mCallback != null) {
           mCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
       if(mCallback != null){
           mCallback.onActivityResumed(activity);
       }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(mCallback != null){
            mCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented before forwarding; 0 here means every activity started since registration is
        // now stopped.
        refCount--;
        if(mCallback != null){
            mCallback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(mCallback != null){
            mCallback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(mCallback != null){
            mCallback.onActivityDestroyed(activity);
        }
    }

    public int getRefCount(){
        return refCount;
    }
}
