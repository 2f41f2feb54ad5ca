/*
 * Keeps one process-wide list of live activities in the order they were added, so the last entry
 * is the newest.
 */
package com.velrivik.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理：BaseActivity创建时入栈、销毁时出栈
 */
public class ActivityManager {
    private static final ActivityManager manager = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getManager() {
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶的Activity，没有时为null
     */
    public Activity getCurrentActivity() {
        // The most recently added activity not yet removed, not necessarily the one in front.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭指定类的所有Activity
     */
    public void CloseActivity(Class<?> cls) {
        // Iterates a copy because removing from the live list inside the loop would throw
        // ConcurrentModificationException; only exact class matches close, not subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有Activity
     */
    public void closeAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once, before the activities are destroyed, so later removeActivity calls find
        // nothing.
        activities.clear();
    }
}
