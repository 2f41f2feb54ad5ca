package com.velrivik.tsmart.interfaces;

import android.app.Application;

import com.alibaba.sdk.android.push.CloudPushService;

public interface ITSmartPush extends ICloudPushManager {

    /**
     * 推送初始化
     *
     * @param application 应用
     * @param isDebug     调试
     * @param isForth     是否是第四套UI
     */
    void initPush(Application application, boolean isDebug, boolean isForth);

    /**
     * 设置推送的渠道id
     *
     * @param channelId 推送渠道id
     */
    void setChannelId(String channelId);

    /**
     * 获取推送的渠道id
     *
     * @return 推送的渠道id
     */
    @Override
    String getChannelId();

    /**
     * 设置推送的渠道名称
     *
     * @param channelName 渠道名称
     */
    void setChannelName(CharSequence channelName);

    /**
     * 设置推送的渠道描述(android 8.0+才有用)
     *
     * @param channelDescription 渠道描述
     */
    void setChannelDescription(String channelDescription);

    /**
     * 设置推送回调
     *
     * @param callback 回调
     */
    void setPushDataCallback(PushDataCallback callback);

    /**
     * 设置推送弹窗
     *
     * @param title 内容
     */
    void setPopWindow(String title);

    /**
     * 获取推送回调
     *
     * @return 推送回调
     */
    PushDataCallback getPushDataCallback();

    /**
     * 获取推送服务
     *
     * @return 推送服务
     */
    CloudPushService getPushService();
}
