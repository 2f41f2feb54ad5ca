package com.velrivik.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Code;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Token;

import java.util.Iterator;

import static com.velrivik.stubs.cloud.StandInCloud.*;

/**
 * Stand-in for the cloud's account area on the user host: verification codes, registration,
 * login (password / code), access and refresh tokens, self info, passwords, logout, account deletion.
 * Request fields and reply shapes as TSmartUser sends and parses them.
 */
class UserApi {
    private final StandInCloud c;

    UserApi(StandInCloud cloud) {
        c = cloud;
        c.route(USER, "/code/v3/getCode", this::getCode);
        c.route(USER, "/code/v2/getCode", this::getCode);
        c.route(USER, "/code/v2/checkCode", call -> {
            checkCode(call, false);
            return null;
        });
        c.route(USER, "/account/v2/regist", this::register);
        c.route(USER, "/appLogin/v2/login", this::login);
        c.route(USER, "/appLogin/v2/quickLogin", this::quickLogin);
        c.route(USER, "/appLogin/v2/quickLogin/checkV2", call -> {
            existing(call.required("userName"));
            return null;
        });
        c.route(USER, "/appLogin/v2/refreshAccessToken", this::refresh);
        c.route(USER, "/account/v2/getSelfInfo", call -> selfInfo(call.account()));
        c.route(USER, "/account/v2/modifyPassword", this::modifyPassword);
        c.route(USER, "/account/v2/modifyPwdByCode", call -> {
            Account a = call.account();
            ownAccount(call, a);
            checkCode(call, true);
            a.passwordMd5 = call.required("password");
            return null;
        });
        c.route(USER, "/account/v2/fetchPwd", call -> {
            Account a = existing(call.required("userName"));
            String md5 = call.required("password");
            checkCode(call, true);
            a.passwordMd5 = md5;
            return null;
        });
        c.route(USER, "/appLogin/v2/logout", this::logout);
        c.route(USER, "/appLogin/v2/logout/*", this::logout);
        c.route(USER, "/account/v2/delete", this::delete);
    }

    private JsonElement getCode(Call call) throws CloudError {
        String account = call.required("userName");
        Code code = new Code();
        code.code = c.newCode();
        code.type = call.integer("type", -1);
        code.expiresAt = System.currentTimeMillis() + CODE_TTL;
        c.codes.put(account, code);
        c.log("verification code for " + account + " (type " + code.type + "): " + code.code);
        return null;
    }

    /** Checks userName + code against the last code sent; a used code is spent. */
    private void checkCode(Call call, boolean spend) throws CloudError {
        String account = call.required("userName");
        Code code = c.codes.get(account);
        if (code == null || code.expiresAt < System.currentTimeMillis() || !code.code.equals(call.str("code"))) {
            throw new CloudError(WRONG_CODE, "verification code wrong or expired");
        }
        if (spend) c.codes.remove(account);
    }

    private JsonElement register(Call call) throws CloudError {
        String account = call.required("userName");
        String md5 = call.required("password");
        if (c.accounts.containsKey(account)) throw new CloudError(ACCOUNT_EXISTS, "account already registered");
        checkCode(call, true);
        JsonObject data = new JsonObject();
        data.addProperty("userId", c.createAccount(account, md5).userId);
        return data;
    }

    private JsonElement login(Call call) throws CloudError {
        Account a = existing(call.required("userName"));
        if (a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(call.required("password"))) {
            throw new CloudError(WRONG_PASSWORD, "wrong password");
        }
        return issueTokens(a);
    }

    /** Login by code; an account not yet registered is registered by it (the app shows the agreement first). */
    private JsonElement quickLogin(Call call) throws CloudError {
        String account = call.required("userName");
        checkCode(call, true);
        Account a = c.accounts.get(account);
        return issueTokens(a != null ? a : c.createAccount(account, null));
    }

    private JsonElement refresh(Call call) throws CloudError {
        Token t = c.tokens.get(call.authorization);
        if (t == null || !t.refresh || t.owner.deleted || t.expiresAt < System.currentTimeMillis()) {
            throw new CloudError(TOKEN_INVALID, "refresh token invalid or expired");
        }
        c.tokens.remove(call.authorization); // the refresh token is spent; the old access token lives out its time
        return issueTokens(t.owner);
    }

    private JsonElement modifyPassword(Call call) throws CloudError {
        Account a = call.account();
        ownAccount(call, a);
        a.passwordMd5 = call.required("password");
        return null;
    }

    private JsonElement logout(Call call) throws CloudError {
        call.account();
        dropSession(call.authorization);
        return null;
    }

    private JsonElement delete(Call call) throws CloudError {
        Account a = call.account();
        a.deleted = true;
        c.accounts.remove(a.account);
        for (Iterator<Family> it = c.families.values().iterator(); it.hasNext(); ) {
            Family f = it.next();
            if (a.userId.equals(f.ownerId)) {
                it.remove();
                c.devices.values().removeIf(d -> d.familyId.equals(f.id));
            } else {
                f.members.remove(a.userId);
            }
        }
        c.log("account " + a.account + " deleted");
        return null;
    }

    /** HttpToken as the SDK reads it: token, refresh_token, loginMode (1: MQTT client id is the userId). */
    private JsonElement issueTokens(Account a) {
        String access = c.randomToken(), refresh = c.randomToken();
        Token at = new Token(a, false, ACCESS_TTL), rt = new Token(a, true, REFRESH_TTL);
        at.pair = refresh;
        rt.pair = access;
        c.tokens.put(access, at);
        c.tokens.put(refresh, rt);
        JsonObject data = new JsonObject();
        data.addProperty("token", access);
        data.addProperty("refresh_token", refresh);
        data.addProperty("loginMode", 1);
        return data;
    }

    /** Removes a token and the other token of its login. */
    private void dropSession(String token) {
        Token t = c.tokens.remove(token);
        if (t != null && t.pair != null) c.tokens.remove(t.pair);
    }

    /** TBUser as the SDK reads it (fields of ITBUser; userName is the nickname). */
    private JsonElement selfInfo(Account a) {
        JsonObject u = new JsonObject();
        boolean email = a.account.contains("@");
        u.addProperty("userId", a.userId);
        u.addProperty("userName", a.nickName);
        u.addProperty("phone", email ? "" : a.account);
        u.addProperty("email", email ? a.account : "");
        u.addProperty("registerType", email ? 1 : 0);
        u.addProperty("loginAccountType", email ? 1 : 0);
        u.addProperty("userType", 0);
        JsonObject info = new JsonObject();
        info.addProperty("headImgUrl", "");
        u.add("appUserInfo", info);
        return u;
    }

    private Account existing(String account) throws CloudError {
        Account a = c.accounts.get(account);
        if (a == null) throw new CloudError(NO_ACCOUNT, "account not registered");
        return a;
    }

    private static void ownAccount(Call call, Account a) throws CloudError {
        String name = call.str("userName");
        if (name != null && !name.isEmpty() && !name.equals(a.account)) throw new CloudError(NO_RIGHT, "not your account");
    }
}
