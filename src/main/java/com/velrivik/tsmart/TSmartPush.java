/*
 * Registers the app with Alibaba Cloud push, creates the Android notification channel and reports
 * the push device id to the cloud user service. initPush must come first: it stores the
 * application, which channel creation and the app-key lookup need, and stops there if privacy is
 * not agreed. Registration is asynchronous; its success callback sets hasRegister and calls
 * appInit, which sends the report only once a logged-in ITSmartUser manager is set, so appInit
 * must be called again after login. One shared instance holds all settings.
 */
package com.velrivik.tsmart;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ICloudUserManager;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.ITSmartPush;
import com.velrivik.tsmart.interfaces.PushDataCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.MyLogger;

/**
 * 阿里云推送：注册设备，把推送的设备id上报云端（/push/app/init），推送消息由 TBMessageReceiver 交给 PushDataCallback
 */
public class TSmartPush implements ITSmartPush {

    private static final String DEFAULT_CHANNEL_ID = "tsmart_push";

    /**
     * volatile lets the double-checked locking in instance() publish a fully built object.
     */
    private static volatile TSmartPush mInstance;

    private Application mApplication;
    private CloudPushService mPushService;
    private ICloudUserManager mCloudUserManager;
    private PushDataCallback mPushDataCallback;

    private String mChannelId = DEFAULT_CHANNEL_ID;
    private CharSequence mChannelName = DEFAULT_CHANNEL_ID;
    private String mChannelDescription;
    /** 推送弹窗的 Activity */
    private String mPopWindow;

    /**
     * Set only by the register callbacks; until success, appInit does nothing.
     */
    private boolean hasRegister = false;

    private TSmartPush() {
    }

    public static TSmartPush instance() {
        if (mInstance == null) {
            synchronized (TSmartPush.class) {
                if (mInstance == null) {
                    mInstance = new TSmartPush();
                }
            }
        }
        return mInstance;
    }

    /**
     * @param isPrivacy 用户已同意隐私政策，未同意时不注册推送
     */
    @Override
    public void initPush(Application application, boolean isDebug, boolean isPrivacy) {
        // Stored even when privacy is not agreed, so the channel setters can still create the
        // channel.
        mApplication = application;
        if (!isPrivacy) {
            MyLogger.commLog().i("initPush: privacy not agreed, push not registered");
            return;
        }
        // Built from the channel fields as they stand now; later setter calls recreate it.
        createNotificationChannel();
        PushServiceFactory.init(application);
        mPushService = PushServiceFactory.getCloudPushService();
        mPushService.register(application, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                hasRegister = true;
                MyLogger.commLog().i("push register success, deviceId:" + getDeviceId());
                appInit();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                hasRegister = false;
                MyLogger.commLog().e("push register failed:" + errorCode + " " + errorMessage);
            }
        });
    }

    private void createNotificationChannel() {
        // Before Android O there are no channels, and before initPush there is no context, so the
        // call does nothing.
        if (mApplication == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Creating a channel whose id already exists updates its name and description, so
            // setter calls refresh it; a new id adds another channel rather than renaming the old
            // one.
            NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_HIGH);
            if (!TextUtils.isEmpty(mChannelDescription)) {
                channel.setDescription(mChannelDescription);
            }
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 阿里云推送的 appKey（manifest meta-data com.alibaba.app.appkey）
     */
    private String getAppKey() {
        if (mApplication == null) {
            return "";
        }
        try {
            ApplicationInfo info = mApplication.getPackageManager()
                    .getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("com.alibaba.app.appkey");
                // Numeric manifest meta-data is stored as a number, so String.valueOf turns it
                // back into text; a missing key, missing metaData or failed lookup all give an
                // empty string.
                return value == null ? "" : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void setChannelId(String channelId) {
        // Empty values are ignored, keeping the previous id.
        if (!TextUtils.isEmpty(channelId)) {
            mChannelId = channelId;
            createNotificationChannel();
        }
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public void setChannelName(CharSequence channelName) {
        if (!TextUtils.isEmpty(channelName)) {
            mChannelName = channelName;
            createNotificationChannel();
        }
    }

    @Override
    public void setChannelDescription(String channelDescription) {
        // Unlike id and name, an empty description is accepted; it is then simply not applied to
        // the channel.
        mChannelDescription = channelDescription;
        createNotificationChannel();
    }

    @Override
    public void setPushDataCallback(PushDataCallback callback) {
        mPushDataCallback = callback;
    }

    @Override
    public void setPopWindow(String title) {
        mPopWindow = title;
    }

    @Override
    public PushDataCallback getPushDataCallback() {
        return mPushDataCallback;
    }

    @Override
    public CloudPushService getPushService() {
        return mPushService;
    }

    @Override
    public String getDeviceId() {
        // Empty string until initPush has obtained the push service.
        return mPushService == null ? "" : mPushService.getDeviceId();
    }

    @Override
    public boolean isHasRegister() {
        return hasRegister;
    }

    @Override
    public void setCloudUserManager(ICloudUserManager iCloudUserManager) {
        mCloudUserManager = iCloudUserManager;
    }

    /**
     * 登录后把推送设备id上报云端
     */
    @Override
    public void appInit() {
        // Needs a successful registration, a manager that is an ITSmartUser and a logged-in
        // session; otherwise it returns silently and must be called again later.
        if (!hasRegister || !(mCloudUserManager instanceof ITSmartUser) || !mCloudUserManager.isHttpLogin()) {
            return;
        }
        ((ITSmartUser) mCloudUserManager).appInit(TSmartEnvironment.getProjectId(), getAppKey(), getDeviceId(), mChannelId,
                new HttpFormatCallback<JsonObject>() {
                    @Override
                    public void onSuccess(IHttpBaseTask action, JsonObject data) {
                        MyLogger.commLog().i("push appInit success");
                    }

                    @Override
                    public void onFailure(IHttpBaseTask action, int code, String msg) {
                        // Failures are only logged; nothing here retries.
                        MyLogger.commLog().e("push appInit failed:" + code + " " + msg);
                    }
                });
    }
}
