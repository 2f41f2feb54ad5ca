package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velrivik.lib.authorize.entity.ShareParams;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * 授权平台抽象类
 */
public abstract class AuthorizePlatform {
    /**
     * 用户授权登录回调
     */
    protected IAuthorizeLoginCallback callback;

    private Context context;
    private String appId;
    private String appSecret;

    public AuthorizePlatform(Context context) {
        this.context = context;
    }

    /**
     * @return 上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return 当前平台是否可用了
     */
    @SuppressWarnings("unused")
    public boolean isClientValid() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return 平台名称
     */
    public abstract String getPlatformName();

    /**
     * @return 平台包名
     */
    protected String getPackageName() {
        return "";
    }

    /**
     * 设置应用ID
     *
     * @param appId 应用ID
     */
    protected void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 设置应用秘钥
     *
     * @param appSecret 应用秘钥
     */
    protected void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * @return 返回应用ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @return 应用秘钥
     */
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * 执行平台授权操作，获取用户信息
     *
     * @param activity [Activity], 用于界面切换
     * @param callback [IAuthorizeLoginCallback], 用于获取用户信息
     */
    public abstract void doAuthorize(Activity activity, IAuthorizeLoginCallback callback);

    /**
     * @return Token是否有效
     */
    public abstract boolean isSessionValid();

    /**
     * 移除账号, 当前平台.
     *
     * @see #doAuthorize(Activity, IAuthorizeLoginCallback)
     */
    public abstract void removeAccount();

    /**
     * 获取用户信息
     *
     * @return 子类实现的 {@link IUserInfo}
     * @see #doAuthorize(Activity, IAuthorizeLoginCallback)
     */
    public abstract IUserInfo getUserInfo();

    /**
     * QQ平台会走的回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        回调附带的数据, {@link android.content.Intent}
     */
    @SuppressWarnings("unused")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 分享功能
     *
     * @param activity 用于界面切换
     * @param params   [ShareParams],分享参数，具体的类型请查询平台文档
     * @param callback {@link IAuthorizeLoginCallback}，用于获取用户信息
     */
    public abstract void shareTo(Activity activity, ShareParams params, IAuthorizeLoginCallback callback);
}
