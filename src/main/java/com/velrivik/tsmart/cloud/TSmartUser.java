/*
 * Keeps the signed-in user's session on the client and wraps the account endpoints of the cloud
 * user service as asynchronous HTTP calls. The login entry points all route their token response
 * through one shared callback, which stores the tokens, fetches the full profile, persists it as
 * the single stored user row, and then notifies the waiting caller, the MQTT manager and the push
 * manager. The flags init, isLogining, refreshTokening and isHttpLogin, plus the stored
 * loginCallback, are shared by every flow, so init must run before any login or refresh has an
 * effect. Domain lookups set the user, device and MQTT hosts in TSmartEnvironment and cache them
 * per user id and host type for the next start.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import com.velrivik.tsmart.cloud.entity.MaintainEntity;
import com.velrivik.tsmart.cloud.entity.ModifyUserInfo;
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity;
import com.velrivik.tsmart.cloud.entity.RegionInfo;
import com.velrivik.tsmart.cloud.entity.SetupNetEntity;
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo;
import com.velrivik.tsmart.cloud.entity.UserGuideData;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCache;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCacheDao;
import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ICloudMqttManager;
import com.velrivik.tsmart.interfaces.ICloudPushManager;
import com.velrivik.tsmart.interfaces.ITBUser;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.AppLanguageUtils;
import com.velrivik.tsmart.utils.Base64Util;
import com.velrivik.tsmart.utils.HttpToken;
import com.velrivik.tsmart.utils.MD5;
import com.velrivik.tsmart.utils.MyLogger;
import com.velrivik.tsmart.utils.PhoneUuidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network calls are made through the inherited BaseApi helpers. Profile edits update the in-memory
 * tbUser and the database only after the server reports success, so a failed request leaves the
 * local copy unchanged.
 */
public class TSmartUser extends BaseApi implements ITSmartUser {

    /**
     * Current user, restored from the database in init and replaced by each successful getSelfInfo
     * response. The token fields live on this object, so every accessor and every request that
     * needs a token reads them from here.
     */
    private TBUser tbUser;
    /**
     * Kept only so tellMqttUpdateToken can look up the phone UUID when the login mode is not 1.
     */
    private Context context;
    private boolean init;//是否初始化完成
    private boolean isLogining;//是否有token了或正在切换用户或登陆
    /**
     * Set while a refreshAccessToken request is pending so that a second refresh call returns at
     * once. It is cleared when a token response arrives and also by clearLoginData on the failure
     * path.
     */
    private boolean refreshTokening = false;
    private boolean isHttpLogin;//是否登陆
    /**
     * Set only when a token response arrives; isTokenInvalid measures the token's age from this
     * value, and it stays 0 until the first token arrives.
     */
    private long mTokenTime;//http token存储的本地时间
    private GlobalHttpCallback mGlobalHttpCallback;//全局http回调
    /**
     * Caller waiting on the current login. Each login entry point overwrites it before checking
     * isLogining, so a second call made while a login is pending takes over the pending result.
     * doLoginSuccess and doLoginFail clear it once they have used it.
     */
    private HttpFormatCallback<TBUser> loginCallback;

    private ICloudMqttManager cloudMqtt;
    private ICloudPushManager cloudPushManager;

    /**
     * Host list from the most recent domain lookup in domainRegisterGet or thirdPartyLogin2. After
     * a login it is written to the cache under the new user id, so the same hosts can be restored
     * the next time the app starts.
     */
    private List<DomainEntity> domains = new ArrayList<>();

    /**
     * Only the first call after construction or release does the setup; later calls just replace
     * the context. The user table holds at most one row, because saveLoginData and clearLoginData
     * delete all rows before inserting, so get(0) is the last saved user. Its cached hosts are
     * applied at once, but the stored access token is blanked, which means a session must be
     * restored with appTokenLogin through the refresh token.
     */
    public void init(Context context) {
        this.context = context;
        if (!init) {
            init = true;
            mGlobalHttpCallback = new GlobalHttpCallback();
            HttpClient.instance().setGlobalHttpNormalCallback(mGlobalHttpCallback);
            List<TBUser> list = DaoManager.getInstance().getDaoSession().getTBUserDao().loadAll();
            if (!list.isEmpty()) {
                tbUser = list.get(0);
                // Hosts are restored from the cache before any request is made, so calls after
                // startup go to the hosts this user last logged in against.
                setLocalHttpDomains(tbUser.userId, TSmartEnvironment.getHostType());
            } else {
                tbUser = new TBUser();
            }
            tbUser.token = "";
        }
    }

    /**
     * Resets the flags so that a later init runs its setup again. tbUser and cloudPushManager are
     * kept.
     */
    @Override
    public void release() {
        if (mGlobalHttpCallback != null) {
            mGlobalHttpCallback.release();
        }
        cloudMqtt = null;
        mGlobalHttpCallback = null;
        isLogining = false;
        init = false;
    }


    /**
     * A new callback is built for each login or refresh request; they all share this success path.
     * The response body is parsed as an HttpToken, and the tokens are copied into tbUser before
     * the profile request, because refreshUserInfo reads them back through getToken and
     * getRefreshToken.
     */
    private HttpFormatCallback<String> getLoginCallback() {
        return new HttpFormatCallback<String>() {
            @Override
            public void onSuccess(IHttpBaseTask action, String token) {
                // Responses that arrive after release are dropped, so no state is written once the
                // manager has been shut down.
                if (!init) {
                    return;
                }
                HttpToken httpToken = mGson.fromJson(token, HttpToken.class);
                mTokenTime = System.currentTimeMillis();
                tbUser.refreshToken = httpToken.refresh_token;
                tbUser.token = httpToken.token;
                tbUser.loginMode = httpToken.loginMode;
                refreshTokening = false;
                // Only a token that is not overdue leads on to fetching the profile with mode 0,
                // which ends in doLoginSuccess. An overdue one is reported as a failure with code
                // 264.
                if (!httpToken.isOverDue()) {
                    refreshUserInfo(0, null);
                } else {
                    doLoginFail(action, 264, "Data parsing failed");
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                doLoginFail(action, error, msg);
            }
        };
    }

    /**
     * Shared failure path for login and token refresh. clearLoginData wipes the tokens and resets
     * all login flags, then the pending caller is told about the error and dropped. The MQTT
     * notification runs last, after the flags are reset.
     */
    private void doLoginFail(IHttpBaseTask action, int error, String s) {
        if (!init) {
            return;
        }
        clearLoginData();
        if (loginCallback != null) {
            loginCallback.onFailure(action, error, s);
        }
        loginCallback = null;
        isLogining = false;
        tellMqttUpdateToken(false);
    }

    /**
     * Runs when the profile fetch for a login succeeds. isHttpLogin is set before the caller's
     * onSuccess runs, so code inside the callback already sees the user as logged in. The push
     * manager re-runs its own app init only if it reports that it has already registered.
     */
    private void doLoginSuccess(IHttpBaseTask action) {
        if (!init) {
            return;
        }
        isHttpLogin = true;
        if (loginCallback != null) {
            loginCallback.onSuccess(action, tbUser);
        }
        loginCallback = null;
        isLogining = false;
        tellMqttUpdateToken(true);
        if (cloudPushManager != null && cloudPushManager.isHasRegister()) {
            cloudPushManager.appInit();
        }
    }

    /**
     * Lets a caller attach to a login or token refresh that is already running without starting a
     * new request.
     */
    @Override
    public void updateLoginCallback(HttpFormatCallback<TBUser> loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public HttpTask appInit(String projectId, String appId, String deviceId, String channel, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);

        param.put("projectId", projectId);
        param.put("appId", appId);
        param.put("deviceId", deviceId);
        param.put("channel", channel);
        param.put("appType", 0);

        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/push/app/init", param, callback);
    }

    /**
     * The request returns null if another login is still pending; the new callback still receives
     * that pending result, because it was stored first. The password is sent as an MD5 hash, and
     * the result reaches the caller only through getLoginCallback, then refreshUserInfo, then
     * doLoginSuccess or doLoginFail.
     */
    @Override
    public HttpTask appLogin(String userName, String password, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/appLogin/v2/login", param, getLoginCallback());
    }

    /**
     * Two steps: it first asks the domain service which hosts serve this account, points
     * TSmartEnvironment at them, then calls appLogin against those hosts. The returned task is the
     * domain lookup; the login task is not returned.
     */
    @Override
    public HttpTask appLogin2(final String userName, final String password, final HttpFormatCallback<TBUser> callback) {
        return domainRegisterGet(userName, null, VerificationCodeType.createLoginType(), new HttpFormatCallback<List<DomainEntity>>() {
            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                callback.onFailure(action, error, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, List<DomainEntity> domains) {
                TSmartUser.this.setHttpDomains(domains);
                appLogin(userName, password, callback);
            }
        });
    }

    /**
     * Same guard and callback handling as appLogin, but the user signs in with a verification
     * code, so no password is sent.
     */
    @Override
    public HttpTask appQuickLogin(String userName, String code, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/appLogin/v2/quickLogin", param, getLoginCallback());
    }

    /**
     * Also true while a login request is still pending, so callers should not start another login
     * during that window.
     */
    @Override
    public boolean hasLogin() {
        return isHttpLogin || isLogining;
    }


    /**
     * Restores a session with the stored refresh token and always returns null. With no refresh
     * token the callback fails at once with code 1. If a refresh is already running, refreshToken
     * returns early and this callback receives that refresh's result instead.
     */
    @Override
    public HttpTask appTokenLogin(HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (TextUtils.isEmpty(getRefreshToken())) {
            doLoginFail(null, 1, "token is null");
        } else {
            refreshToken();
        }
        return null;
    }


    /**
     * Local login data is cleared only when the server confirms the logout; on failure the session
     * stays as it is and only the error is passed on.
     */
    @Override
    public HttpTask userLogout(final HttpFormatCallback<JsonObject> normalHttpCallback) {
        HttpFormatCallback<JsonObject> callback = new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject response) {
                clearLoginData();
                if (normalHttpCallback != null) {
                    normalHttpCallback.onSuccess(action, response);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (normalHttpCallback != null) {
                    normalHttpCallback.onFailure(action, error, msg);
                }
            }
        };


        Map<String, String> headMap = new HashMap<>(0);
        // The token is read through the TSmartApi accessor rather than this.tbUser.
        String token = TSmartApi.TSmartUser().getToken();
        headMap.put(HttpBaseParam.PARAM_AUTHORIZATION, token);
        String url = TSmartEnvironment.getUserURL() + "/appLogin/v2/logout";
        // When the push manager has a device id, it is added as an extra path segment, so the
        // logout request also names this device. Without one the bare logout path is called.
        if (cloudPushManager != null && !TextUtils.isEmpty(cloudPushManager.getDeviceId())) {
            url += "/" + cloudPushManager.getDeviceId();
        }
        return doGetWithHead(url, headMap, null, callback);
    }

    /**
     * Creates an account with a verification code. The password is MD5-hashed like on login, and
     * nothing is stored locally; the caller has to log in afterwards.
     */
    @Override
    public HttpTask register(String userName, String password, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("os", HttpBaseParam.OS);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/regist", param, callback);
    }


    /**
     * 上报token
     */
    public HttpTask reportToken(HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("language", AppLanguageUtils.getAppLanguage().toString());
        param.put(HttpBaseParam.PARAM_USER_ID, getUserId());
        param.put("os", HttpBaseParam.OS);
        param.put("phoneToken", "");
        param.put("source", "");
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/appLogin/v2/account/reportToken", param, callback);
    }


    /**
     * Exchanges the stored refresh token for new tokens through getLoginCallback, so a successful
     * refresh runs the full login completion: profile fetch, save and MQTT reconnect. It does
     * nothing before init or while another refresh is pending.
     */
    @Override
    public void refreshToken() {
        if (!init) {
            return;
        }
        if (refreshTokening) {
            return;
        }
        refreshTokening = true;
        MyLogger.commLog().i("refreshToken start");
        Map<String, String> headMap = new HashMap<>(0);
        headMap.put(HttpBaseParam.PARAM_AUTHORIZATION, getRefreshToken());
        doGetWithHead(TSmartEnvironment.getUserURL() + "/appLogin/v2/refreshAccessToken", headMap, null, getLoginCallback());
    }

    /**
     * Same as refreshToken() but sends the refresh token the caller passes instead of the stored
     * one. The result still goes through the shared login callback, so it is stored on tbUser.
     */
    @Override
    public void refreshToken(String refreshToken) {
        if (!init) {
            return;
        }
        if (refreshTokening) {
            return;
        }
        refreshTokening = true;
        Map<String, String> headMap = new HashMap<>(0);
        headMap.put(HttpBaseParam.PARAM_AUTHORIZATION, refreshToken);
        doGetWithHead(TSmartEnvironment.getUserURL() + "/appLogin/v2/refreshAccessToken", headMap, null, getLoginCallback());
    }

    /**
     * Public form: mode 3 sends the result to the caller's callback and skips the login and MQTT
     * handling.
     */
    @Override
    public HttpTask refreshUserInfo(HttpFormatCallback<TBUser> callback) {
        return refreshUserInfo(3, callback);
    }

    /**
     * The method value decides who hears the result: 0 finishes a login through doLoginSuccess or
     * doLoginFail, 1 only notifies the MQTT manager, and any other value, such as 3, goes to
     * callback. The request is sent with no body.
     */
    private HttpTask refreshUserInfo(final int method, final HttpFormatCallback<TBUser> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/getSelfInfo", null, new HttpFormatCallback<TBUser>() {
            @Override
            public void onSuccess(IHttpBaseTask action, final TBUser info) {
                // The fetched object replaces tbUser, so the current tokens and login mode are
                // copied onto it first; without this the session tokens would be lost.
                info.refreshToken = getRefreshToken();
                info.token = getToken();
                info.loginMode = getLoginMode();
                tbUser = info;
                saveLoginData();
                // Saves the most recent domain lookup under the new user id. saveLocalHttpDomains
                // skips an empty list, so an existing cache entry stays when no lookup was made.
                saveLocalHttpDomains(info.userId, domains, TSmartEnvironment.getHostType());
                if (method == 0) {
                    doLoginSuccess(action);
                } else if (method == 1) {
                    tellMqttUpdateToken(true);
                } else {
                    if (callback != null) {
                        callback.onSuccess(action, tbUser);
                    }
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (method == 0) {
                    doLoginFail(action, error, msg);
                } else if (method == 1) {
                    tellMqttUpdateToken(false);
                } else {
                    if (callback != null) {
                        callback.onFailure(action, error, msg);
                    }
                }
            }
        });
    }

    /**
     * Requests a code from the v2 getCode path. The type decides both the code type sent and the
     * helper used: needLogin() types go through doJsonPostWithObject, like the calls for logged-in
     * users, and the others through doJsonPost, like the login calls.
     */
    @Override
    public HttpTask sendVerificationCodeV2(String userName, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type.getType());
        if (type.needLogin()) {
            return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/v2/getCode", param, callback);
        }
        return doJsonPost(TSmartEnvironment.getUserURL() + "/code/v2/getCode", param, callback);
    }

    /**
     * Same as sendVerificationCodeV2 but uses the v3 getCode path.
     */
    @Override
    public HttpTask sendVerificationCode(String userName, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type.getType());
        if (type.needLogin()) {
            return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/v3/getCode", param, callback);
        } else {
            return doJsonPost(TSmartEnvironment.getUserURL() + "/code/v3/getCode", param, callback);
        }
    }

    /**
     * Checks a code against the server only; no local state changes, and the helper is chosen by
     * type.needLogin() as when sending the code.
     */
    @Override
    public HttpTask checkVerificationCode(String userName, String code, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put("type", type.getType());
        if (type.needLogin()) {
            return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/v2/checkCode", param, callback);
        } else {
            return doJsonPost(TSmartEnvironment.getUserURL() + "/code/v2/checkCode", param, callback);
        }
    }

    /**
     * On success the new nickname is written to tbUser.userName and saved, so the local profile
     * matches the server without a refresh.
     */
    @Override
    public HttpTask modifyNickname(final String nickName, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("nickName", nickName);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                tbUser.userName = nickName;
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * The same editAccountInfo endpoint handles sex, height, weight and birthday. Each sends one
     * field and copies it into tbUser.appUserInfo once the server accepts it.
     */
    @Override
    public HttpTask modifySex(final int sex, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("sex", sex);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                tbUser.appUserInfo.sex = sex;
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * Height is sent and stored as an int, with no range check on the client.
     */
    @Override
    public HttpTask modifyHeight(final int height, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("height", height);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                tbUser.appUserInfo.height = height;
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * Weight is a float here, unlike height.
     */
    @Override
    public HttpTask modifyWeight(final float weight, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("weight", weight);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                tbUser.appUserInfo.weight = weight;
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * The birthday string goes to the server and into appUserInfo as given; no format check is
     * done on the client.
     */
    @Override
    public HttpTask modifyBirthDay(final String birthday, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("birthday", birthday);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/editAccountInfo", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                tbUser.appUserInfo.birthday = birthday;
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * Region fields are sent only when not empty. province, city and prefecture are parsed with
     * Integer.parseInt on success, so they must be decimal strings, because parseInt throws
     * NumberFormatException otherwise.
     */
    @Override
    public HttpTask modifyAddress(final String address, final String province, final String city, final String prefecture, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("address", address);
        if (!TextUtils.isEmpty(province)) {
            param.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            param.put("city", city);
        }
        if (!TextUtils.isEmpty(prefecture)) {
            param.put("prefecture", prefecture);
        }
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/editAddress", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                tbUser.appUserInfo.address = address;
                // An empty province keeps the old value, while an empty city or prefecture resets
                // it to 0. Example: province "11", city "" and prefecture "" store province 11,
                // city 0 and prefecture 0.
                if (!TextUtils.isEmpty(province)) {
                    tbUser.province = Integer.parseInt(province);
                }
                if (!TextUtils.isEmpty(city)) {
                    tbUser.city = Integer.parseInt(city);
                } else {
                    tbUser.city = 0;
                }
                if (!TextUtils.isEmpty(prefecture)) {
                    tbUser.prefecture = Integer.parseInt(prefecture);
                } else {
                    tbUser.prefecture = 0;
                }
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * Returns the server's address text for the given region ids. On success the non-empty ids are
     * also stored on tbUser; unlike modifyAddress, empty ones leave the stored values unchanged.
     */
    @Override
    public HttpTask getAddress(final String province, final String city, final String prefecture, final HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        if (!TextUtils.isEmpty(province)) {
            param.put("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            param.put("city", city);
        }
        if (!TextUtils.isEmpty(prefecture)) {
            param.put("prefecture", prefecture);
        }
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/getAddress", param, new HttpFormatCallback<String>() {
            @Override
            public void onSuccess(IHttpBaseTask action, String data) {
                if (!TextUtils.isEmpty(province)) {
                    tbUser.province = Integer.parseInt(province);
                }
                if (!TextUtils.isEmpty(city)) {
                    tbUser.city = Integer.parseInt(city);
                }
                if (!TextUtils.isEmpty(prefecture)) {
                    tbUser.prefecture = Integer.parseInt(prefecture);
                }
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * Uploads an avatar as a Base64 image and returns null on every path, so the result reaches
     * the caller only through callback. A missing file, an undecodable image or an empty encoding
     * all fail with code 262 before any request is made.
     */
    @Override
    public HttpTask modifyAvatar(String avatarPath, final HttpFormatCallback<String> callback) {
        File file = new File(avatarPath);
        if (!file.exists()) {
            if (callback != null) {
                callback.onFailure(null, 262, "File not exists");
            }
            return null;
        }
        Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bm == null) {
            if (callback != null) {
                callback.onFailure(null, 262, "Get bitmap return null");
            }
            return null;
        }
        String img = Base64Util.bitmap2Base64(bm);
        // The bitmap is recycled right after encoding, because only the Base64 string is needed
        // from here on.
        bm.recycle();
        if (!TextUtils.isEmpty(img)) {
            Map<String, Object> param = new HashMap<>(0);
            param.put("headImage", img);
            doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/headImg", param, new HttpFormatCallback<JsonObject>() {

                @Override
                public void onFailure(IHttpBaseTask action, int error, String msg) {
                    if (callback != null) {
                        callback.onFailure(null, error, msg);
                    }
                }

                @Override
                public void onSuccess(IHttpBaseTask action, JsonObject response) {
                    // The response must contain a string "url"; it becomes the local headImgUrl
                    // and is what the caller receives.
                    String url = response.get("url").getAsString();
                    tbUser.appUserInfo.headImgUrl = url;
                    saveLoginData();
                    if (callback != null) {
                        callback.onSuccess(action, url);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(null, 262, "Get File Md5 return null");
            }
        }
        return null;
    }

    /**
     * Changes the password while logged in; the new password is MD5-hashed, and no local data
     * changes.
     */
    @Override
    public HttpTask modifyPassword(String userName, String newPassword, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(newPassword));
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/modifyPassword", param, callback);
    }

    /**
     * Resets the password with a verification code instead of the old password; the new one is
     * sent MD5-hashed.
     */
    @Override
    public HttpTask modifyPwdByCode(String userName, String code, String password, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/modifyPwdByCode", param, callback);
    }

    /**
     * Recovery flow for users who are not logged in: hashed password, code, company id and
     * visiteType 1 are sent together.
     */
    @Override
    public HttpTask forgotPassword(String userName, String newPassword, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(newPassword));
        param.put("code", code);
        param.put("visiteType", 1);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/fetchPwd", param, callback);
    }

    /**
     * Replaces the account name after a code check. On success a name containing '@' is stored as
     * the email and anything else as the phone. Example: "user@mail" goes to tbUser.email and
     * "13800000000" to tbUser.phone.
     */
    @Override
    public HttpTask modifyAccount(final String userName, String code, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put("code", code);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/modifyAccount", param, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                if (userName.contains("@")) {
                    tbUser.email = userName;
                } else {
                    tbUser.phone = userName;
                }
                saveLoginData();
                if (callback != null) {
                    callback.onSuccess(action, data);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }
        });
    }

    /**
     * A null info fails through callback directly, so callback must not be null in that case.
     * Missing userId, userType and companyId are filled from the current session before sending.
     */
    @Override
    public HttpTask modifyUserInfo(ModifyUserInfo info, final HttpFormatCallback<TBUser> callback) {
        if (info == null) {
            callback.onFailure(null, 262, "ModifyUserInfo is null");
            return null;
        }
        if (TextUtils.isEmpty(info.userId)) {
            info.userId = getUserId();
        }

        if (info.userType == null) {
            info.userType = tbUser.userType;
        }
        if (TextUtils.isEmpty(info.companyId)) {
            info.companyId = TSmartEnvironment.getCompanyId();
        }
        // This overload is called with a null map and info as the body. On success the full
        // profile is fetched again through refreshUserInfo, so callback gets the server's updated
        // TBUser rather than the sent fields.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/appLogin/v2/account/modify", null, info, new HttpFormatCallback<JsonObject>() {

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                refreshUserInfo(callback);
            }
        });
    }

    /**
     * Only the "domainName" string from the response reaches the caller; the rest of the body is
     * not used.
     */
    @Override
    public HttpTask getCountry(int countryCode, final HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("countryCode", countryCode);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/getCountry", param, new HttpFormatCallback<JsonObject>() {

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                if (callback != null) {
                    callback.onFailure(action, error, msg);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                if (callback != null) {
                    callback.onSuccess(action, data.get("domainName").getAsString());
                }
            }
        });
    }

    /**
     * Lists the regions under parentId; the region ids used by the address calls come from these
     * results.
     */
    @Override
    public HttpTask getRegion(int parentId, HttpFormatCallback<ArrayList<RegionInfo>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("parentId", parentId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/district/v2/list", param, callback);
    }

    /**
     * Sent with doJsonPost and only the company id, like the calls made before login.
     */
    @Override
    public HttpTask getAdList(HttpFormatCallback<ArrayList<AdEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/advertising/list", param, callback);
    }

    @Override
    public HttpTask getUserGuideList(String productTypeId, String productId,
                                     HttpFormatCallback<List<UserGuideData>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_TYPE, productTypeId);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/guide/get",
                param, callback);
    }

    /**
     * Unlike the other calls in this class, this one goes to the device host instead of the user
     * host. It is paged by pageNumber and pageSize.
     */
    @Override
    public HttpTask getRepairPointList(String deviceId, String province, String city,
                                       String area, int pageNumber, int pageSize,
                                       HttpPageDataCallback<MaintainEntity> pageDataCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("province", province);
        param.put("city", city);
        param.put("area", area);
        param.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNumber);
        param.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() +
                "/repairPoint/list", param, pageDataCallback);
    }

    @Override
    public HttpTask setupNetHelp(String productId, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/help/view",
                param, callback);
    }

    /**
     * Fetches one setup step for the product, chosen by sort.
     */
    @Override
    public HttpTask setupNetInfo(String productId, int sort, HttpFormatCallback<SetupNetEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        param.put("sort", sort);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/setupStep/view",
                param, callback);
    }

    /**
     * Fetches setup information from the setupStep/view/2.2.4 path, sending only the product id.
     */
    @Override
    public HttpTask setupNetInfo_224(String productId, HttpFormatCallback<SetupNetEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/setupStep/view/2.2.4",
                param, callback);
    }

    /**
     * Third-party login with the same concurrency rule as appLogin: the callback is stored first,
     * and the call returns null while another login is pending. thirdName is sent only when not
     * empty.
     */
    @Override
    public HttpTask thirdPartyLogin(String thirdId, String thirdToken, int type, String thirdName,
                                    final HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("thirdId", thirdId);
        param.put("thirdToken", thirdToken);
        param.put("type", type);
        if (!TextUtils.isEmpty(thirdName)) {
            param.put("thirdName", thirdName);
        }
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/thirdPartyLogin",
                param, getLoginCallback());
    }

    /**
     * Looks up the hosts for this third-party id first, applies them, and stores them in the
     * domains field so they are cached under the user id after login. Then it calls
     * thirdPartyLogin. The returned task is the lookup.
     */
    @Override
    public HttpTask thirdPartyLogin2(final String thirdId, final String thirdToken, final int type, final String thirdName,
                                     final HttpFormatCallback<TBUser> callback) {
        return domainThirdBindCheck(thirdId, type, new HttpFormatCallback<List<DomainEntity>>() {
            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                callback.onFailure(action, error, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, List<DomainEntity> domains) {
                TSmartUser.this.setHttpDomains(domains);
                TSmartUser.this.domains.clear();
                TSmartUser.this.domains.addAll(domains);
                thirdPartyLogin(thirdId, thirdToken, type, thirdName, callback);
            }
        });
    }

    /**
     * Uses the same modifyAccount endpoint as modifyAccount but also sends a hashed password, and
     * it does not update the local email or phone.
     */
    @Override
    public HttpTask bindPhoneOrEmail(String password, String userName, String code,
                                     final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_USER_NAME, userName);
        param.put("code", code);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/modifyAccount",
                param, callback);
    }

    /**
     * The token is sent through the four-argument helper, whose map here holds the authorization
     * value and whose body is null.
     */
    @Override
    public HttpTask isDelete(final HttpFormatCallback<JsonObject> callback) {
        Map<String, String> param = new HashMap<>(0);
        String token = TSmartApi.TSmartUser().getToken();
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, token);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/isDelete", param, null, callback);
    }

    /**
     * Deletes the account on the server. The caller is told first, and then the cached hosts for
     * the current user id and host type are removed. tbUser and the stored user row are not
     * changed here.
     */
    @Override
    public HttpTask delete(final HttpFormatCallback<JsonObject> callback) {
        Map<String, String> param = new HashMap<>(0);
        String token = TSmartApi.TSmartUser().getToken();
        param.put(HttpBaseParam.PARAM_AUTHORIZATION, token);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/delete", param, null, new HttpFormatCallback<JsonObject>() {

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                callback.onFailure(action, error, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject response) {
                callback.onSuccess(action, response);
                deleteLocalHttpDomains(tbUser.userId, TSmartEnvironment.getHostType());
            }
        });
    }

    /**
     * Binds a third-party account to the logged-in user; the optional name and head image are sent
     * only when not empty.
     */
    @Override
    public HttpTask thirdPartyBindLoginUser(String thirdId, int type, String thirdToken, String thirdName, String thirdHeadImg,
                                            final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        if (!TextUtils.isEmpty(thirdName)) {
            param.put("thirdName", thirdName);
        }
        if (!TextUtils.isEmpty(thirdHeadImg)) {
            param.put("thirdHeadImg", thirdHeadImg);
        }
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/thirdPartyBindUserForLogin",
                param, callback);
    }

    /**
     * Checks a binding before login, so it uses doJsonPost. Unlike thirdPartyBindAndLogin, it does
     * not start a login.
     */
    @Override
    public HttpTask thirdBindAccountCheck(String userName, String thirdId, int type, String thirdToken,
                                          String thirdName, String thirdHeadImg, final HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount/check",
                param, callback);
    }

    /**
     * Binds the third-party identity to an account confirmed by code and logs in with the result.
     * It uses the shared login path, so the isLogining guard and the replacement of loginCallback
     * apply.
     */
    @Override
    public HttpTask thirdPartyBindAndLogin(String userName, String code, String thirdId, int type, String thirdToken,
                                           String thirdName, String thirdHeadImg, HttpFormatCallback<TBUser> binderCallback) {
        this.loginCallback = binderCallback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount",
                param, getLoginCallback());
    }

    /**
     * Same request and login handling as thirdPartyBindAndLogin, sent to the cover endpoint.
     */
    @Override
    public HttpTask thirdPartyBindAndLoginCover(String userName, String code, String thirdId, int type,
                                                String thirdToken, String thirdName, String thirdHeadImg,
                                                HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount/cover",
                param, getLoginCallback());
    }

    /**
     * Same as thirdPartyBindAndLoginCover with an extra countryId, sent to the 2.2.0 cover path.
     */
    @Override
    public HttpTask thirdPartyBindAndLoginCover220(String userName, String code, String thirdId, int type, String thirdToken,
                                                   String thirdName, String thirdHeadImg, String countryId, HttpFormatCallback<TBUser> callback) {
        this.loginCallback = callback;
        if (isLogining) {
            return null;
        }
        isLogining = true;
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("thirdId", thirdId);
        param.put("type", type);
        param.put("thirdToken", thirdToken);
        param.put("thirdName", thirdName);
        param.put("thirdHeadImg", thirdHeadImg);
        param.put("countryId", countryId);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPost(TSmartEnvironment.getUserURL() + "/account/v2/thirdBindAccount/cover/2.2.0", param, getLoginCallback());
    }

    /**
     * Delegates with a null thirdId.
     */
    @Override
    public HttpTask unbindThirdPartyAccount(int type, final HttpFormatCallback<JsonObject> callback) {

        return unbindThirdPartyAccount2(null, type, callback);
    }

    /**
     * The request body carries only the type.
     */
    @Override
    public HttpTask unbindThirdPartyAccount2(final String thirdId, int type, final HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> param = new HashMap<>(0);
        param.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/unbindThirdPartyAccount",
                param, callback);
    }

    /**
     * Sent with no body; the logged-in user is taken from the session.
     */
    @Override
    public HttpTask thirdPartyAccountInfo(final HttpFormatCallback<List<ThirdUserInfo>> callback) {

        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/thirdPartyAccountInfo", null, callback);
    }

    /**
     * Before login the list comes from the domain host, and after login from the user host, which
     * may have been changed by a domain lookup.
     */
    @Override
    public HttpTask getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        if (isHttpLogin) {
            return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/protocol/list",
                    param, callback);
        } else {
            return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/protocol/list",
                    param, callback);
        }
    }

    /**
     * Sends the clientId to the tv_token/generate path and passes the response to httpCallback.
     */
    @Override
    public HttpTask scanLoginTV(String clientId, HttpFormatCallback<JsonObject> httpCallback) {

        Map<String, Object> param = new HashMap<>(0);
        param.put("clientId", clientId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/appLogin/v2/tv_token/generate",
                param, httpCallback);
    }

    /**
     * Sends the user name and company id to the quickLogin/checkV2 path.
     */
    @Override
    public HttpTask quickLoginCheck(String userName, HttpFormatCallback<JsonObject> httpCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/appLogin/v2/quickLogin/checkV2", param, httpCallback);
    }

    /**
     * Asks for a slide-puzzle image with an empty parameter map.
     */
    @Override
    public HttpTask slideGetImg(HttpFormatCallback<SlideVerificationCodeEntity> httpCallback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/slide/getImg", param, httpCallback);

    }

    /**
     * Submits the slider position as point for the server to check.
     */
    @Override
    public HttpTask slideCodeCheck(int point, HttpFormatCallback<JsonObject> httpCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("point", point);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/code/slideCode/check", param, httpCallback);
    }

    /**
     * Posts an empty map and hands the caller the Boolean result.
     */
    @Override
    public HttpTask totalPointShow(HttpFormatCallback<Boolean> httpCallback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/systemMessage/totalPoint/show", param, httpCallback);
    }


    /**
     * Same as register but adds countryId and posts to the 2.2.0 path through
     * doJsonPostWithObject.
     */
    @Override
    public HttpTask register220(String userName, String password, String code, String countryId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("code", code);
        param.put("countryId", countryId);
        param.put("os", HttpBaseParam.OS);
        param.put(HttpBaseParam.PARAM_PASSWORD, MD5.encryptMD5(password));
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/account/v2/regist/2.2.0", param, callback);
    }

    /**
     * Queries the domain service, not the user host. The returned hosts are applied to
     * TSmartEnvironment before the caller is told, but the domains field and the cache are not
     * changed.
     */
    @Override
    public HttpTask domainGet(final String countryId, Integer type, final HttpFormatCallback<List<DomainEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("countryId", countryId);
        param.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/domain/get", param, new HttpFormatCallback<List<DomainEntity>>() {

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                callback.onFailure(action, error, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, List<DomainEntity> entities) {
                setHttpDomains(entities);
                callback.onSuccess(action, entities);
            }
        });
    }

    @Override
    public HttpTask getCountryList(HttpFormatCallback<List<CountryEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/country/list", param, callback);
    }

    /**
     * Unlike domainGet, this does not apply the hosts itself. The caller gets them first, and only
     * then are they stored in the domains field, where the next successful profile fetch will
     * cache them.
     */
    @Override
    public HttpTask domainRegisterGet(final String accountNum, Integer type, VerificationCodeType optType, final HttpFormatCallback<List<DomainEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("accountNum", accountNum);
        param.put("type", type);
        param.put("optType", optType.getType());
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/domain/register/get", param, new HttpFormatCallback<List<DomainEntity>>() {

            @Override
            public void onFailure(IHttpBaseTask action, int error, String msg) {
                callback.onFailure(action, error, msg);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, List<DomainEntity> entities) {
                callback.onSuccess(action, entities);
                domains.clear();
                domains.addAll(entities);
            }

        });
    }

    /**
     * Hands back the raw host list for a third-party id without applying it; thirdPartyLogin2 does
     * that.
     */
    @Override
    public HttpTask domainThirdBindCheck(final String thirdId, Integer type, final HttpFormatCallback<List<DomainEntity>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("thirdId", thirdId);
        param.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getDomainURL() + "/domainThirdBind/check", param, callback);
    }

    /**
     * Cache entries are keyed by user id and host type through insertOrReplace, so a new list for
     * the same pair replaces the old one. An empty list is never written, which keeps the previous
     * entry.
     */
    private void saveLocalHttpDomains(String userId, List<DomainEntity> domains, int hostType) {
        if (!domains.isEmpty()) {
            DomainListCache cache = new DomainListCache();
            cache.setId(userId);
            cache.setHostType(hostType);
            cache.setList(domains);
            DaoManager.getInstance().getDaoSession().getDomainListCacheDao().insertOrReplace(cache);
        }
    }

    /**
     * Applies the first cached host list for this user and host type. Nothing happens for an empty
     * user id or when no entry exists, and the environment's current hosts stay in place.
     */
    private void setLocalHttpDomains(String userId, int hostType) {
        if (!TextUtils.isEmpty(userId)) {
            List<DomainListCache> list = DaoManager.getInstance()
                    .getDaoSession()
                    .getDomainListCacheDao()
                    .queryBuilder()
                    .where(DomainListCacheDao.Properties.Id.eq(userId), DomainListCacheDao.Properties.HostType.eq(hostType))
                    .list();
            if (!list.isEmpty()) {
                DomainListCache cache = list.get(0);
                setHttpDomains(cache.getList());
            }
        }
    }

    /**
     * Removes the cached hosts for one user and host type; an empty user id deletes nothing.
     */
    private void deleteLocalHttpDomains(String userId, int hostType) {
        if (!TextUtils.isEmpty(userId)) {
            DaoManager.getInstance()
                    .getDaoSession()
                    .getDomainListCacheDao()
                    .queryBuilder()
                    .where(DomainListCacheDao.Properties.Id.eq(userId), DomainListCacheDao.Properties.HostType.eq(hostType))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Points the environment at each returned host, keyed by type: 0 sets the user host, 1 the
     * device host and 4 the MQTT host; other types are skipped. One trailing slash is removed so
     * that the paths added later, which start with '/', don't produce '//'. Example: "host/"
     * becomes "host".
     */
    private void setHttpDomains(List<DomainEntity> domains) {
        for (DomainEntity d : domains) {
            String domain;
            if (d.getDomain().endsWith("/")) {
                domain = d.getDomain().substring(0, d.getDomain().length() - 1);
            } else {
                domain = d.getDomain();
            }
            switch (d.getType()) {
                case 0:
                    TSmartEnvironment.setHttpUserHost(domain);
                    break;
                case 1:
                    TSmartEnvironment.setHttpDeviceHost(domain);
                    break;
                case 4:
                    TSmartEnvironment.setMqttHostPort(domain);
                    break;
            }
        }
    }

    /**
     * Only takes effect after init, because the global callback is created there; before init the
     * kick callback is dropped.
     */
    @Override
    public void setKickCallback(AccountKickCallback callback) {
        if (mGlobalHttpCallback != null) {
            mGlobalHttpCallback.setKickCallback(callback);
        }
    }

    @Override
    public ITBUser loginUser() {
        return tbUser;
    }

    /**
     * The null checks in these getters cover calls made before init has created tbUser.
     */
    @Override
    public String getToken() {
        return tbUser == null ? "" : tbUser.token;
    }

    @Override
    public Integer getLoginMode() {
        return tbUser == null ? 0 : tbUser.loginMode;
    }

    @Override
    public boolean isHttpLogin() {
        return isHttpLogin;
    }

    /**
     * 7.17E06 ms is 7,170 seconds, or 119.5 minutes. mTokenTime stays 0 until the first token
     * arrives, so before that the difference is the whole epoch time and the token counts as
     * invalid.
     */
    @Override
    public boolean isTokenInvalid() {
        long curTime = System.currentTimeMillis();
        // token is treated as stale roughly two hours after it was obtained
        if (curTime - mTokenTime > 7.17E06) {
            return true;
        }
        return false;
    }

    private String getUserId() {
        return tbUser == null ? "" : tbUser.userId;
    }

    private String getPhone() {
        return tbUser == null ? "" : tbUser.phone;
    }

    private String getEmail() {
        return tbUser == null ? "" : tbUser.email;
    }

    @Override
    public void setCloudMqtt(ICloudMqttManager cloudMqtt) {
        this.cloudMqtt = cloudMqtt;
    }

    @Override
    public void setCloudPushManager(ICloudPushManager cloudPushManager) {
        this.cloudPushManager = cloudPushManager;
    }

    /**
     * Re-fetches the profile with mode 1. A working token leads to an MQTT reconnect with it, and
     * a rejected one is reported to the MQTT manager as a failure.
     */
    @Override
    public void needCheckHttpToken() {
        refreshUserInfo(1, null);
    }

    /**
     * A login mode of 1 connects to MQTT as the user id; any other mode connects as the phone's
     * UUID. Both use the current access token, and nothing happens if no MQTT manager is set.
     */
    private void tellMqttUpdateToken(boolean update) {
        if (cloudMqtt != null) {
            if (tbUser.loginMode == 1) {
                cloudMqtt.connectCloud(getUserId(), getToken());
            } else {
                cloudMqtt.connectCloud(PhoneUuidUtil.getInstance(context).getDeviceUuid(), getToken());
            }
        }
    }

    /**
     * Ends the session locally. The flags and tokens are cleared and the profile details dropped,
     * but the user row is written back when it has a user id, so init can still find this user's
     * cached hosts. Device resources are released and MQTT is disconnected.
     */
    @Override
    public void clearLoginData() {
        isHttpLogin = false;
        isLogining = false;
        refreshTokening = false;
        tbUser.refreshToken = "";
        tbUser.token = "";
        tbUser.appUserInfo = null;
        // Delete-all before the insert keeps the table at no more than one row, which is what init
        // relies on when it takes the first entry.
        DaoManager.getInstance().getDaoSession().getTBUserDao().deleteAll();
        if (!TextUtils.isEmpty(tbUser.userId)) {
            DaoManager.getInstance().getDaoSession().getTBUserDao().insert(tbUser);
        }
        if (TSmartApi.TSmartDevice() != null) {
            TSmartApi.TSmartDevice().release();
        }
        if (cloudMqtt != null) {
            cloudMqtt.disConnectCloud();
        }
    }

    @Override
    public String getRefreshToken() {
        return tbUser == null ? "" : tbUser.refreshToken;
    }

    /**
     * Writes the current tbUser as the only stored user, creating an empty one if needed, so init
     * on the next start reads back the same profile.
     */
    private void saveLoginData() {
        if (tbUser == null) {
            tbUser = new TBUser();
        }
        DaoManager.getInstance().getDaoSession().getTBUserDao().deleteAll();
        DaoManager.getInstance().getDaoSession().getTBUserDao().insertOrReplace(tbUser);
    }
}
