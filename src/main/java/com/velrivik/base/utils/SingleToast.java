/*
 * Shows short toasts through one shared instance, so a new message cancels the one on screen
 * instead of queuing behind it.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 单例Toast：新的提示替换正在显示的提示
 */
public class SingleToast {
    private static Toast toast;

    public static void show(Context context, String msg) {
        // Null contexts and empty messages are ignored, and any toast already showing is left
        // alone.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // Uses the application context, so the static toast does not hold on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
