/*
 * Switches the status bar text and icons between dark and light by changing one system UI flag on
 * the window's decor view.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class StatusNavigationBarUtils {

    /**
     * 设置状态栏字体颜色：dark为true时黑色字体
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23, so older versions keep their default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags first and changes only the status bar bit, so the other system
        // UI flags stay set.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
