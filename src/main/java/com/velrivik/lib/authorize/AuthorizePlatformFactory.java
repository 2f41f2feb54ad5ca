/*
 * Reads the QQ and WeChat app credentials from the application's manifest meta-data in init and
 * keeps them with the context in static fields. Each getter then builds one platform object for
 * its service on first request and caches it. init must run before either getter; otherwise the
 * getter logs an error and returns null. release clears the context, the credentials and the
 * cached platforms, so getters fail again until init is called once more.
 */
package com.velrivik.lib.authorize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velrivik.lib.authorize.platform.AuthorizePlatform;
import com.velrivik.lib.authorize.platform.QQAuthorizePlatform;
import com.velrivik.lib.authorize.platform.WeChatAuthorizePlatform;

/**
 * 授权平台工厂类
 */
public class AuthorizePlatformFactory {
    /**
     * These cached instances are created on the first successful getter call and reused until
     * release.
     */
    private static QQAuthorizePlatform QQPlatform;
    private static WeChatAuthorizePlatform weChatPlatform;
    private static Context mContext;
    private static String WeChatAppId, WeChatAppSecret, QQAppId;


    /**
     * @param context 用于初始化的上下文
     * @param openLog 是否打印日志
     */
    public static void init(Context context, boolean openLog) {
        // A null context leaves all earlier state untouched, including credentials read by a
        // previous init.
        if (context == null) {
            Logger.e("The initialized context is null, please check!!");
            return;
        }
        mContext = context;
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(true).methodCount(2).methodOffset(1).tag("Topband").build();
        // isLoggable returns the captured openLog flag for every priority and tag, so this adapter
        // logs everything or nothing.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return openLog;
            }
        });
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Without meta-data the three credential fields keep their previous values, which are
            // null after a fresh start or release, so both getters keep failing.
            if (applicationInfo.metaData != null) {
                WeChatAppId = applicationInfo.metaData.getString("WeChat_AppId");
                WeChatAppSecret = applicationInfo.metaData.getString("WeChat_AppSecret");
                // QQ_AppId is read as an int and turned into text. If the key is absent, getInt
                // yields 0, so QQAppId becomes "0", which is not empty and passes the check in
                // getQQPlatform.
                QQAppId = String.valueOf(applicationInfo.metaData.getInt("QQ_AppId"));
            } else {
                Logger.e("AndroidManifest.xml need to add: <application >" +
                        " <meta-data  android:name=\"WeChat_AppId\"  android:value=\"xxxx\"/>" +
                        "  <meta-data  android:name=\"QQ_AppId\"  android:value=\"xxxx\"/>" +
                        " </application>");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    @SuppressWarnings("unused")
    public static void release() {
        mContext = null;
        WeChatAppId = null;
        WeChatAppSecret = null;
        QQAppId = null;
        weChatPlatform = null;
        QQPlatform = null;
    }

    /**
     * 获取QQ授权平台类
     *
     * @return 返回 QQAuthorizePlatform
     */
    @SuppressWarnings("unused")
    public static AuthorizePlatform getQQPlatform() {
        if (mContext == null || TextUtils.isEmpty(QQAppId)) {
            Logger.e("Uninitialized error,Please call \" AuthorizePlatformFactory.init() \" first!!");
            return null;
        }
        // Once created, this instance is returned even if init later loads a different app id;
        // only release resets it.
        if (QQPlatform == null)
            QQPlatform = new QQAuthorizePlatform(mContext, QQAppId);
        return QQPlatform;
    }

    /**
     * 获取微信授权平台类
     *
     * @return 返回 WeChatAuthorizePlatform
     */
    public static AuthorizePlatform getWeChatPlatform() {
        // WeChat needs both the id and the secret, so either one being null or empty makes this
        // return null.
        if (mContext == null || TextUtils.isEmpty(WeChatAppId) || TextUtils.isEmpty(WeChatAppSecret)) {
            Logger.e("Uninitialized error,Please call \" AuthorizePlatformFactory.init() \" first!!");
            return null;
        }
        if (weChatPlatform == null)
            weChatPlatform = new WeChatAuthorizePlatform(mContext, WeChatAppId, WeChatAppSecret);
        return weChatPlatform;
    }
}
