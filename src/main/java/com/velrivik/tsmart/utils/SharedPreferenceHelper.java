/*
 * Reads two mesh provisioning switches from one private SharedPreferences file, opened by name
 * through the given Context on each call; a key that was never stored gives its default.
 */
package com.velrivik.tsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * mesh 配网设置
 */
public class SharedPreferenceHelper {

    private static final String DEFAULT_NAME = "com.velrivik.tsmart.mesh.SETTINGS";
    /** 设备没有 OOB 信息时是否自动使用 No-OOB 配网 */
    private static final String KEY_NO_OOB = "com.velrivik.tsmart.mesh.NO_OOB";
    /** 私有模式：已知设备默认绑定 */
    private static final String KEY_PRIVATE_MODE = "com.velrivik.tsmart.mesh.PRIVATE_MODE";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isNoOOBEnable(Context context) {
        // No-OOB counts as enabled (true) until a false is stored, while private mode (224) is off
        // by default.
        return preferences(context).getBoolean(KEY_NO_OOB, true);
    }

    public static boolean isPrivateMode(Context context) {
        return preferences(context).getBoolean(KEY_PRIVATE_MODE, false);
    }
}
