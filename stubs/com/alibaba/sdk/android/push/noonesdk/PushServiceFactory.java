// Stand-in for Aliyun EMAS Push (com.aliyun.ams:alicloud-android-push, not on Maven Central):
// init(Context) and getCloudPushService(). The service registers the device under a random device id
// and, in place of the Aliyun cloud, takes messages and notifications (send*) and hands them to the
// app's MessageReceiver as broadcasts to the app's own package.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.gson.Gson;

import java.util.Map;
import java.util.UUID;

public class PushServiceFactory {

    private static StandInPushService sService;

    public static synchronized void init(Context context) {
        if (sService == null) {
            sService = new StandInPushService(context.getApplicationContext());
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        return sService;
    }

    public static class StandInPushService implements CloudPushService {

        private final Context context;
        private String deviceId;

        StandInPushService(Context context) {
            this.context = context;
        }

        @Override
        public void register(Context ctx, CommonCallback callback) {
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            if (callback != null) {
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public String getDeviceId() {
            return deviceId == null ? "" : deviceId;
        }

        /** a pass-through message, reaches MessageReceiver.onMessage */
        public void sendMessage(String messageId, String appId, String title, String content, String traceInfo) {
            Intent intent = newIntent(MessageReceiver.ACTION_RECEIVE).putExtra("kind", "message")
                    .putExtra("messageId", messageId).putExtra("appId", appId).putExtra("title", title)
                    .putExtra("content", content).putExtra("traceInfo", traceInfo);
            context.sendBroadcast(intent);
        }

        /** a notification, reaches MessageReceiver.onNotification (or onNotificationReceivedInApp when inApp) */
        public void sendNotification(String title, String summary, Map<String, String> extraMap, boolean inApp) {
            Intent intent = newIntent(MessageReceiver.ACTION_RECEIVE).putExtra("kind", inApp ? "notificationInApp" : "notification")
                    .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", toBundle(extraMap));
            context.sendBroadcast(intent);
        }

        /** the user opens a notification; openType 0 = no action (onNotificationClickedWithNoAction) */
        public void openNotification(String title, String summary, Map<String, String> extraMap, int openType) {
            Intent intent = newIntent(MessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra("title", title)
                    .putExtra("summary", summary).putExtra("extraMapJson", new Gson().toJson(extraMap))
                    .putExtra("openType", openType);
            context.sendBroadcast(intent);
        }

        /** the user removes a notification */
        public void removeNotification(String messageId) {
            context.sendBroadcast(newIntent(MessageReceiver.ACTION_NOTIFICATION_REMOVED).putExtra("messageId", messageId));
        }

        private Intent newIntent(String action) {
            return new Intent(action).setPackage(context.getPackageName());
        }

        private static Bundle toBundle(Map<String, String> map) {
            Bundle bundle = new Bundle();
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    bundle.putString(e.getKey(), e.getValue());
                }
            }
            return bundle;
        }
    }
}
