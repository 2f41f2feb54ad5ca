/*
 * Dismisses the shared loading dialog whenever an MQTT send completes.
 */
package com.velrivik.base;

import android.os.Handler;
import android.os.Looper;

import com.velrivik.base.utils.DialogUtil;
import com.velrivik.lib.mqtt.MqttCommand;
import com.velrivik.lib.mqtt.MqttSendCallback;

/**
 * 页面发送MQTT指令的通用回执：发送完成（成功、失败或超时）后在主线程关闭加载框
 */
public class MqttSendCommonCallback implements MqttSendCallback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onSendComplete(MqttCommand command) {
        // Posted to the main looper so the dialog is touched on the main thread whichever thread
        // calls onSendComplete.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissLoading();
            }
        });
    }
}
