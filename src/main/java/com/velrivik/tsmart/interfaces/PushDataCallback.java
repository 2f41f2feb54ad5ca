/*
 * Push-message listener with six methods, each given an Android Context: one receives a
 * TBPushMessage and the rest receive notification titles, text and extras. Extras come as a
 * String-to-String map, except in onNotificationClickedWithNoAction, which gets them as a single
 * String.
 */
package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.tsmart.TBPushMessage;

import java.util.Map;

public interface PushDataCallback {
    void onMessage(Context context, TBPushMessage message);
    void onNotificationReceivedInApp(Context context, String title, String summary,
                                     Map<String, String> extraMap, int openType, String activity, String webUrl);
    void onNotificationOpened(Context context, String title, String alert, Map<String, String> extraMap);
    void onNotificationClickedWithNoAction(Context context, String title, String alert, String extraMap);
    void onNotification(Context context, String messageId, String title, Map<String, String> extraMap);
    void onNotificationRemoved(Context context, String messages);

}
