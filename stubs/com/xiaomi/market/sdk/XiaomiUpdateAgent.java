// Stand-in for the Xiaomi market self-update SDK (com.xiaomi.market.sdk, not served): in place of the
// Xiaomi app store, update() looks the app's package up among the builds the store holds and
// answers on the main thread with that build, or with the installed one when it holds none: 0
// (STATUS_UPDATE) when it is newer than the installed version code, else 1 (STATUS_NO_UPDATE).
// The store holds no build unless a test publishes one; arrange() installs nothing.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class XiaomiUpdateAgent {
    private static final Map<String, UpdateResponse> store = new HashMap<>();
    private static XiaomiUpdateListener listener;

    public static synchronized void publish(String packageName, UpdateResponse build) {
        store.put(packageName, build);
    }

    /**
     * Ignored; the real SDK then checks only over Wi-Fi.
     */
    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
    }

    /**
     * Ignored; the real SDK shows its own update dialog.
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(XiaomiUpdateListener l) {
        listener = l;
    }

    public static void update(Context context, boolean debug) {
        UpdateResponse build;
        long installed;
        synchronized (XiaomiUpdateAgent.class) {
            build = store.get(context.getPackageName());
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installed = info.getLongVersionCode();
            if (build == null) {
                build = new UpdateResponse();
                build.versionCode = (int) installed;
                build.versionName = info.versionName;
            }
        } catch (Exception e) {
            installed = Long.MAX_VALUE;
        }
        UpdateResponse answer = build;
        int status = answer != null && answer.versionCode > installed ? 0 : 1;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateReturned(status, answer);
            }
        });
    }

    public static void arrange() {
    }
}
