/*
 * Signs users in through WeChat and shares content to it through the WeChat open SDK. doAuthorize
 * either reuses a stored token or sends an auth request through the SDK, whose reply is handled in
 * onResp. A successful reply's code is exchanged for a token on a background thread, and that
 * token then fetches the user profile. Each outcome is posted back to the main thread through the
 * private onComplete, onError and onCancel helpers. The token and user-info fields are shared
 * between those background threads and the public getters, and removeAccount clears the token so
 * the next authorization starts over.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrivik.lib.authorize.NetworkUtil;
import com.velrivik.lib.authorize.StreamUtil;
import com.velrivik.lib.authorize.entity.HttpConnectionResult;
import com.velrivik.lib.authorize.entity.ShareParams;
import com.velrivik.lib.authorize.entity.WeChatShareParams;
import com.velrivik.lib.authorize.entity.WeChatToken;
import com.velrivik.lib.authorize.entity.WeChatUserInfo;
import com.velrivik.lib.authorize.interfaces.IAuthorizeLoginCallback;
import com.velrivik.lib.authorize.interfaces.IUserInfo;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

/**
 * 微信授权实现类
 */
public class WeChatAuthorizePlatform extends AuthorizePlatform{

    /**
     * Set by refreshUserInfo on a background thread, and replaced by each parsed response,
     * including error responses.
     */
    private WeChatUserInfo userInfo;
    private WeChatToken token;
    private IWXAPI api;
    /**
     * Written by onResp before getToken starts the thread that reads it for the token request.
     */
    private String code;
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread even though
     * the network calls run on background threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WeChatAuthorizePlatform(Context context, String appId, String appSecret) {
        super(context);
        setAppId(appId);
        setAppSecret(appSecret);
        // Uses the appId argument after storing it, so the SDK instance and getAppId refer to the
        // same application.
        api = WXAPIFactory.createWXAPI(getContext(), appId, true);
    }

    @Override
    public IUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String getPlatformName() {
        return "WeChat";
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }

    /**
     * 授权登录
     *
     * @param callback 授权回调, 用户信息
     */
    @Override
    public void doAuthorize(Activity activity, IAuthorizeLoginCallback callback) {
        // The callback is stored on the instance, so a later call replaces the one that earlier
        // asynchronous steps will report to.
        this.callback = callback;
        if (isSessionValid()) {
            // 如果Token未过期，则直接刷新用户信息
            new Thread(userInfoRunnable).start();
        } else {
            // Asks the WeChat app for a user-info scope login; the answer arrives asynchronously
            // and ends up in onResp, which continues the flow.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            api.sendReq(req);
        }
    }

    @Override
    public boolean isSessionValid() {
        return (token != null && token.isSessionValid());
    }

    @Override
    public void removeAccount() {
        token = null;
    }

    @Override
    public boolean isClientValid() {
        return api.isWXAppInstalled();
    }

    @Override
    public void shareTo(Activity activity, ShareParams params, IAuthorizeLoginCallback callback) {
        // Any other ShareParams subtype fails at once with an error code of -1.
        if (params instanceof WeChatShareParams) {
            WeChatShareParams shareParams = ((WeChatShareParams) params);
            WXMediaMessage msg = new WXMediaMessage();
            WXMediaMessage.IMediaObject mediaObject = null;
            String transaction = "";
            // Type codes map to media objects as follows: 1 text, 2 image, 3 webpage, 4 video, 5
            // music. Any other value leaves mediaObject null and is rejected below.
            switch (shareParams.type) {
                case 3:
                    mediaObject = getWXWebpageObject(shareParams);
                    transaction = "webpage";
                    break;
                case 1:
                    mediaObject = getWXTextObject(shareParams);
                    transaction = "text";
                    break;
                case 4:
                    mediaObject = getWXVideoObject(shareParams);
                    transaction = "video";
                    break;
                case 5:
                    mediaObject = getWXMusicObject(shareParams);
                    transaction = "music";
                    break;
                case 2:
                    // For images, url is a local file path, so a missing file fails before
                    // anything is sent.
                    if (!new File(shareParams.url).exists()) {
                        if (callback != null)
                            callback.onError(-1, "The image file does not exist!!");
                        return;
                    }
                    mediaObject = getWXImageObject(shareParams);
                    transaction = "img";
                    break;
            }
            if (mediaObject == null) {
                if (callback != null)
                    callback.onError(-1, "Could not fail type, please use WeChatShareParams.TYPE_xxx");
                return;
            }
            // thumbData is a file path here; if it cannot be decoded, the message is sent without
            // a thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(shareParams.thumbData);
            if (bmp != null) {
                // The thumbnail is forced to 150x150 whatever its aspect ratio, and the full-size
                // original is recycled afterwards.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                if (scaledBitmap != null) {
                    msg.thumbData = StreamUtil.bmpToByteArray(scaledBitmap, true);
                }
                bmp.recycle();
            }
            msg.title = shareParams.title;
            msg.description = shareParams.summary;
            msg.mediaTagName = shareParams.tagName;
            msg.mediaObject = mediaObject;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(transaction);
            req.message = msg;
            // targetScene is passed through untouched to choose where WeChat posts the message.
            req.scene = shareParams.targetScene;
            api.sendReq(req);
        } else {
            if (callback != null)
                callback.onError(-1, "params instanceof WeChatShareParams!!");
        }
    }

    private WXMediaMessage.IMediaObject getWXMusicObject(WeChatShareParams shareParams) {
        WXMusicObject musicObject = new WXMusicObject();
        musicObject.musicUrl = shareParams.url;
        return musicObject;
    }

    private WXMediaMessage.IMediaObject getWXVideoObject(WeChatShareParams shareParams) {
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = shareParams.url;
        return videoObject;
    }

    private WXMediaMessage.IMediaObject getWXTextObject(WeChatShareParams params) {
        WXTextObject textObject = new WXTextObject();
        // Text shares carry the summary field, not the url.
        textObject.text = params.summary;
        return textObject;
    }

    private WXMediaMessage.IMediaObject getWXWebpageObject(WeChatShareParams shareParams) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParams.url;
        return webpage;
    }

    private WXMediaMessage.IMediaObject getWXImageObject(WeChatShareParams shareParams) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(shareParams.url);
        return imageObject;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "img" at 1234 ms gives
        // "img1234"; a null type gives just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    void onReq(BaseReq baseReq) {
        Logger.i("onReq:" + baseReq);
    }

    void onResp(BaseResp baseResp) {
        Logger.i("onResp:type=" + baseResp.getType() + ",errCode=" + baseResp.errCode);
        // Only auth responses are acted on; share results and other types are only logged.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (BaseResp.ErrCode.ERR_USER_CANCEL == baseResp.errCode) {
                onCancel();
            } else if (BaseResp.ErrCode.ERR_AUTH_DENIED == baseResp.errCode) {
                // A denial is reported with an empty message.
                onError(BaseResp.ErrCode.ERR_AUTH_DENIED, "");
            } else {
                // Any other errCode, success included, is treated as a granted login, and its code
                // is exchanged for a token.
                this.code = ((SendAuth.Resp) baseResp).code;
                getToken();
            }
        }
    }

    /**
     * Posting to the main thread means the callback field is read when the Runnable runs, not when
     * it is posted.
     */
    private void onComplete(final IUserInfo userInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onComplete(userInfo);
            }
        });
    }

    private void onError(final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onError(code, msg);
            }
        });
    }

    private void onCancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onCancel();
            }
        });
    }

    /**
     * Meant for the activity that receives WeChat's result intent; the SDK decodes the intent and
     * reports it to eventHandler.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        api.handleIntent(intent, eventHandler);
    }

    private Runnable userInfoRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUserInfo();
        }
    };

    /**
     * Runs on a thread started by getToken and turns the stored code into a token through WeChat's
     * OAuth endpoint.
     */
    private Runnable tokenRunnable = new Runnable() {
        @Override
        public void run() {
            HttpConnectionResult accessTokenInfo = NetworkUtil.get(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", getAppId(), getAppSecret(), code));
            // 响应中含有access_token，只记录状态码
            Logger.i("access_token response code:" + accessTokenInfo.code);
            // An HTTP 200 can still carry an API error, so errcode is checked after parsing.
            if (HttpsURLConnection.HTTP_OK == accessTokenInfo.code) {
                Gson gson = new GsonBuilder().create();
                // The parsed token is kept in the field before errcode is checked, so an error
                // reply also replaces the old token.
                token = gson.fromJson(accessTokenInfo.data, WeChatToken.class);
                if (0 == token.errcode) {
                    // Continues on the same background thread, so the token exchange and the
                    // profile fetch run one after the other.
                    refreshUserInfo();
                } else {
                    onError(token.errcode, token.errmsg);
                }
            } else {
                // On a non-200 status, the HTTP code and the response body become the error code
                // and message.
                onError(accessTokenInfo.code, accessTokenInfo.data);
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void refreshUserInfo() {
        // Needs a non-null token with access_token and openid set; both callers run this off the
        // main thread.
        HttpConnectionResult userInfoInfo = NetworkUtil.get(String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", token.access_token, token.openid));
        Logger.i(userInfoInfo.toString());
        if (HttpsURLConnection.HTTP_OK == userInfoInfo.code) {
            Gson gson = new GsonBuilder().create();
            userInfo = gson.fromJson(userInfoInfo.data, WeChatUserInfo.class);
            if (0 == userInfo.errcode) {
                // The access token is copied into the profile, so callers can get it from the
                // IUserInfo passed to onComplete.
                userInfo.token = token.access_token;
                onComplete(userInfo);
            } else {
                onError(userInfo.errcode, userInfo.errmsg);
            }
        } else {
            onError(userInfoInfo.code, userInfoInfo.data);
        }
    }

    /**
     * 通过code获取AccessToken
     */
    private void getToken() {
        // Each call starts a new thread, so repeated responses lead to concurrent token requests
        // sharing the code and token fields.
        new Thread(tokenRunnable).start();
    }

}
