/*
 * Implements QQ login, profile fetching and sharing on top of the SDK's Tencent object.
 * doAuthorize stores the caller's callback, then either reuses a valid session or starts the SDK
 * login. The login listener parses the JSON response and stores the token and openid in mTencent,
 * and refreshUserInfo then requests the profile. The profile listener parses it into userInfo,
 * adds openid, expiry and token from mTencent, and reports through the same callback. The hosting
 * Activity must forward onActivityResult here so that the login result reaches a listener.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.velrivik.lib.authorize.entity.QQLoginResult;
import com.velrivik.lib.authorize.entity.QQShareParams;
import com.velrivik.lib.authorize.entity.QQUserInfo;
import com.velrivik.lib.authorize.entity.ShareParams;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

/**
 * QQ授权实现类
 */
public class QQAuthorizePlatform extends AuthorizePlatform {

    /**
     * mTencent holds the session state (token, expiry, openid) that login, profile and removal
     * read or write.
     */
    private Tencent mTencent;
    private Gson gson = new GsonBuilder().create();
    private QQUserInfo userInfo;

    public QQAuthorizePlatform(Context context, String appId) {
        super(context);
        setAppId(appId);
        mTencent = Tencent.createInstance(appId, getContext(), "com.authorize.Login.fileprovider");
    }

    @Override
    public String getPlatformName() {
        return "QQ";
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        // The callback is stored first, because the listeners built afterwards in both branches
        // are given this field.
        this.callback = callback;
        // With a valid session no login screen is shown, and the stored token is used to fetch the
        // profile directly.
        if (isSessionValid()) {
            refreshUserInfo();
            return;
        }
        mTencent.login(activity, "all", getAuthorizeLogin());
    }

    @Override
    public boolean isSessionValid() {
        return mTencent.isSessionValid();
    }

    @Override
    public void removeAccount() {
        // removeAccount empties the stored openid and token, and passes "0" as the expiry.
        mTencent.setOpenId("");
        mTencent.setAccessToken("", "0");
    }

    @Override
    public IUserInfo getUserInfo() {
        return userInfo;
    }

    private QQUiListener getAuthorizeLogin() {
        return new QQUiListener(callback) {
            @Override
            public void onComplete(Object response) {
                // 登录结果中含有access_token，不写入日志
                Logger.i("doAuthorize-->onComplete");
                QQLoginResult result = gson.fromJson(response.toString(), QQLoginResult.class);
                // ret is compared through its text form, so a value of 0 matches whether getRet
                // yields a number or a string.
                if ("0".equals(String.valueOf(result.getRet()))) {
                    // The token and openid must be set before refreshUserInfo, because the profile
                    // request is built from mTencent.getQQToken().
                    mTencent.setAccessToken(result.getAccess_token(), result.getExpires_in());
                    mTencent.setOpenId(result.getOpenid());
                    refreshUserInfo();
                } else if (callback != null)
                    callback.onError(result.getRet(), result.getMsg());
            }
        };
    }


    /**
     * 获取用户信息
     */
    private void refreshUserInfo() {
        // Each call builds a new profile request, and the outcome is handled only by the listener
        // passed below.
        UserInfo info = new UserInfo(getContext(), mTencent.getQQToken());
        info.getUserInfo(createUserInfoUiListener());
    }

    private QQUiListener createUserInfoUiListener() {
        return new QQUiListener(callback) {
            @Override
            public void onComplete(Object response) {
                Logger.i("getUserInfo-->onComplete:" + response);
                // userInfo is overwritten even when ret is non-zero, so getUserInfo can then
                // return the failed response object.
                userInfo = gson.fromJson(response.toString(), QQUserInfo.class);
                // On success with no callback nothing is reported, and openid, expiry and token
                // are not filled in.
                if ("0".equals(String.valueOf(userInfo.ret)) && callback != null) {
                    userInfo.openid = mTencent.getOpenId();
                    userInfo.expiresIn = mTencent.getExpiresIn();
                    userInfo.token = mTencent.getAccessToken();
                    callback.onComplete(userInfo);
                } else if (callback != null)
                    callback.onError(-1, response.toString());
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 11101 are forwarded. A fresh login listener is built with
        // the callback stored at that moment.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, getAuthorizeLogin());
        }
    }

    @Override
    public void shareTo(Activity activity, ShareParams params, IAuthorizeLoginCallback callback) {
        if (!Tencent.isSupportShareToQQ(getContext())) {
            if (callback != null)
                callback.onError(-1, "Tencent.isSupportShareToQQ(getContext()) return false!!");
            return;
        }
        // Only QQShareParams are accepted; any other ShareParams subclass, or null, reports an
        // error with code -1.
        if (params instanceof QQShareParams) {
            QQShareParams shareParams = ((QQShareParams) params);
            Bundle bundle = new Bundle();
            bundle.putInt("req_type", 1);
            bundle.putString("title", shareParams.title);
            bundle.putString("summary", shareParams.summary);
            bundle.putString("targetUrl", shareParams.targetUrl);
            // The image URL is taken from the url field of the share parameters.
            bundle.putString("imageUrl", shareParams.url);
            bundle.putString("appName", shareParams.appName);
            // No share listener is passed, so the callback given to this method is only used for
            // the two error cases above.
            mTencent.shareToQQ(activity, bundle, null);
        } else {
            if (callback != null)
                callback.onError(-1, "params instanceof QQShareParams ");
        }
    }
}
