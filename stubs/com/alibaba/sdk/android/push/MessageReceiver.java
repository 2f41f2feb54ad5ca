// Stand-in for Aliyun EMAS Push (com.aliyun.ams:alicloud-android-push, not on Maven Central):
// the broadcast receiver the app subclasses. The stand-in push service (PushServiceFactory) sends
// its messages as broadcasts to the app's own package; onReceive hands each to the callback named
// by the broadcast's action and "kind" extra.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    /** a message or a notification arrived */
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    /** the user opened a notification */
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    /** the user removed a notification */
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    static final String EXTRA_KIND = "kind";
    static final String KIND_MESSAGE = "message";
    static final String KIND_NOTIFICATION = "notification";
    static final String KIND_NOTIFICATION_IN_APP = "notificationInApp";
    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_APP_ID = "appId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_TRACE_INFO = "traceInfo";
    static final String EXTRA_SUMMARY = "summary";
    /** Bundle of String → String */
    static final String EXTRA_MAP = "extraMap";
    /** the extras as JSON, as the opened/clicked callbacks receive them */
    static final String EXTRA_MAP_JSON = "extraMapJson";
    static final String EXTRA_OPEN_TYPE = "openType";
    static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_MESSAGE.equals(kind)) {
                CPushMessage message = new CPushMessage();
                message.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
                message.setAppId(intent.getStringExtra(EXTRA_APP_ID));
                message.setTitle(intent.getStringExtra(EXTRA_TITLE));
                message.setContent(intent.getStringExtra(EXTRA_CONTENT));
                message.setTraceInfo(intent.getStringExtra(EXTRA_TRACE_INFO));
                onMessage(context, message);
            } else if (KIND_NOTIFICATION.equals(kind)) {
                onNotification(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY),
                        toMap(intent.getBundleExtra(EXTRA_MAP)));
            } else if (KIND_NOTIFICATION_IN_APP.equals(kind)) {
                onNotificationReceivedInApp(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY),
                        toMap(intent.getBundleExtra(EXTRA_MAP)), intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
                        intent.getStringExtra(EXTRA_OPEN_ACTIVITY), intent.getStringExtra(EXTRA_OPEN_URL));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String summary = intent.getStringExtra(EXTRA_SUMMARY);
            String extraMap = intent.getStringExtra(EXTRA_MAP_JSON);
            if (intent.getIntExtra(EXTRA_OPEN_TYPE, 0) == 0) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
            } else {
                onNotificationOpened(context, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    private static Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.getString(key));
            }
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
