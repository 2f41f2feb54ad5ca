/*
 * Receives events from the push SDK's MessageReceiver, logs each one and forwards it to the
 * callback registered with TSmartPush. When no callback is set, the event is only logged. Message
 * payloads are copied into a TBPushMessage, and opened-notification extras arrive as a JSON string
 * that is parsed into a string map before forwarding.
 */
package com.velrivik.tsmart;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.Map;

public class TBMessageReceiver extends MessageReceiver {

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> map) {
        Logger.i("title:"+ title + "\nsummary:"+summary);
        // The callback is looked up again on each event, so one set or cleared later takes effect
        // on the next event.
        if (TSmartPush.instance().getPushDataCallback() != null){
            TSmartPush.instance().getPushDataCallback().onNotification(context,title,summary,map);
        }
    }
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Logger.i("title:"+ cPushMessage.getTitle() + "\nsummary:"+cPushMessage.getContent());
        if (TSmartPush.instance().getPushDataCallback() != null){
            // Only the five fields below are copied; nothing else on CPushMessage reaches the
            // callback.
            TBPushMessage message = new TBPushMessage();
            message.appId = cPushMessage.getAppId();
            message.title = cPushMessage.getTitle();
            message.content = cPushMessage.getContent();
            message.messageId = cPushMessage.getMessageId();
            message.traceInfo = cPushMessage.getTraceInfo();
            TSmartPush.instance().getPushDataCallback().onMessage(context,message);
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
        Logger.i("title:"+ title + "\nsummary:"+summary);
        if (TSmartPush.instance().getPushDataCallback() != null){
            TSmartPush.instance().getPushDataCallback().onNotificationReceivedInApp(context,title,summary,extraMap,openType,openActivity,openUrl);
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Logger.i("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String,String>>(){}.getType();
        // Gson parses the extras JSON into a string map; a null extras string yields a null map,
        // which is passed on as is.
        Map<String, String> map = gson.fromJson(extraMap,type);
        if (TSmartPush.instance().getPushDataCallback() != null){
            TSmartPush.instance().getPushDataCallback().onNotificationOpened(context,title,summary,map);
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Logger.i("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        if (TSmartPush.instance().getPushDataCallback() != null){
            // Unlike onNotificationOpened, the extras are passed on here as the raw string.
            TSmartPush.instance().getPushDataCallback().onNotificationClickedWithNoAction(context,title,summary,extraMap);
        }
    }


    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Logger.i("onNotificationRemoved, messageId: " + messageId);
        if (TSmartPush.instance().getPushDataCallback() != null){
            TSmartPush.instance().getPushDataCallback().onNotificationRemoved(context,messageId);
        }
    }

}
