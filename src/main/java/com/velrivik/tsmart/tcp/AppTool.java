/*
 * Static helpers that read the app version from PackageManager and phone details from Build. The
 * app lookups return defaults instead of throwing.
 */
package com.velrivik.tsmart.tcp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App 与手机信息（会话请求里上报给设备）
 */
public class AppTool {

    /**
     * Returns null for a null context or when the package lookup fails. The callers turn that null
     * into defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * App 版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when package info is unavailable.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * App 版本名称
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string, never null, when the info or its versionName is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 手机系统版本
     */
    public static String getPhoneSystemVersion() {
        // Build values are fixed per device, so these helpers need no context.
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机厂商
     */
    public static String getPhoneCompany() {
        return Build.MANUFACTURER;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
