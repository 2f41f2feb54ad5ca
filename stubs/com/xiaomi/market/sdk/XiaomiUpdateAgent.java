// Stand-in for the Xiaomi market self-update SDK (com.xiaomi.market.sdk, not served): in place of the
// Xiaomi app store, update() looks the app's package up among the builds the store holds and
// answers on the main thread 0 (STATUS_UPDATE) with a build newer than the installed version code,
// else 1 (STATUS_NO_UPDATE) with no info. The store holds no build unless a test publishes one;
// arrange() installs nothing.
package com.xiaomi.market.sdk;

import android.content.Context;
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

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
    }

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
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            installed = Long.MAX_VALUE;
        }
        UpdateResponse newer = build != null && build.versionCode > installed ? build : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateReturned(newer != null ? 0 : 1, newer);
            }
        });
    }

    public static void arrange() {
    }
}
