/*
 * Reads and writes app settings in one private SharedPreferences file, reached through the
 * application instance. A generic put picks the typed setter from the runtime type of the value,
 * and typed getters take a default. Named helpers wrap the fixed keys: bound device uids, privacy
 * consent, first launch and the account.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.base.BaseApplication;

/**
 * SharedPreferences存取
 */
public class SPHelper {
    private static final String SP_NAME = "tsmart_sp";
    private static final String KEY_DEVICE_UID = "SP_KEY_DEVICE_UID";
    private static final String KEY_AGREE_PRIVACY = "SP_KEY_AGREE_PRIVACY";
    private static final String KEY_FIRST_LAUNCH = "SP_KEY_FIRST_LAUNCH";
    private static final String KEY_ACCOUNT = "SP_KEY_ACCOUNT";

    /**
     * Looks the preferences up on every call through BaseApplication.baseApp, so no call may run
     * before that field is set.
     */
    private static SharedPreferences sp() {
        return BaseApplication.baseApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any type other than Boolean, Integer, Long or Float is saved as its toString(). For example,
     * a Double 1.5 is stored as the string "1.5" and must be read back with getString, not as a
     * number.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read already sees the new value.
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * 已配网设备的uid，逗号分隔
     */
    public static String getDeviceUid() {
        // Returns an empty string when nothing has been stored yet, rather than null.
        return getString(KEY_DEVICE_UID, "");
    }

    public static void setDeviceUid(String uid) {
        put(KEY_DEVICE_UID, uid);
    }

    public static boolean isAgreePrivacy() {
        return getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean agree) {
        put(KEY_AGREE_PRIVACY, agree);
    }

    public static boolean isFirstLaunch() {
        // The default is true, so the app counts as on first launch until setFirstLaunch(false) is
        // saved.
        return getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunch(boolean first) {
        put(KEY_FIRST_LAUNCH, first);
    }

    public static String getAccount() {
        return getString(KEY_ACCOUNT, "");
    }

    public static void setAccount(String account) {
        put(KEY_ACCOUNT, account);
    }
}
