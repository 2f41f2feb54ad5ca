/*
 * Wires the SDK singletons together. After TSmartApi.init it hands the MQTT, push and mesh
 * singletons to the user and device managers, gives the managers back to those singletons, and
 * initialises TCP, MQTT, push and mesh. release shuts down TSmartApi, TCP, MQTT and mesh.
 */
package com.velrivik.tsmart;

import android.app.Application;

import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartTcp;

public class TSmartFullSdk {

    /**
     * 初始化TSmartSdk
     * @param context 当前应用上下文
     * @param hostType host类型
     * @param log 是否打开SDK日志
     * @param isPrivacy 传给推送初始化的隐私标志
     */
    public static void init(Application context,int hostType,boolean log,boolean isPrivacy){
        // TSmartApi is initialised first because the user and device managers used below come from
        // it; they can be null, so the hand-offs to them are guarded.
        TSmartApi.init(context,hostType,log);
        if (TSmartApi.TSmartUser() != null) {
            TSmartApi.TSmartUser().setCloudMqtt(AppMqtt.instance());
            TSmartApi.TSmartUser().setCloudPushManager(TSmartPush.instance());
        }
        if (TSmartApi.TSmartDevice() != null) {
            TSmartApi.TSmartDevice().setCloudMqtt(AppMqtt.instance());
            TSmartApi.TSmartDevice().setSigMesh(AppSigMesh.instance());
        }
        TSmartTcp.init(context);
        AppMqtt.instance().init(context);
        AppMqtt.instance().setCloudUser(TSmartApi.TSmartUser());
        AppMqtt.instance().setCloudDeviceManager(TSmartApi.TSmartDevice());
        TSmartPush.instance().initPush(context,log, isPrivacy);
        TSmartPush.instance().setCloudUserManager(TSmartApi.TSmartUser());
        AppSigMesh.instance().init(context);
        AppSigMesh.instance().setCloudDeviceManager(TSmartApi.TSmartDevice());
    }

    /**
     * 释放资源
     */
    public static void release(){
        TSmartApi.release();
        TSmartTcp.release();
        AppMqtt.instance().release();
        AppSigMesh.instance().release();
    }

    /**
     * Does nothing when no user manager exists, so it only takes effect after init.
     */
    public static void setKickCallback(AccountKickCallback kickCallback) {
        if (TSmartApi.TSmartUser() != null) {
            TSmartApi.TSmartUser().setKickCallback(kickCallback);
        }
    }
}
