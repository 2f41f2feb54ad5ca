package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Code;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Token;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.velrivik.stubs.cloud.StandInCloud.*;

/**
 * Stand-in for the cloud's account area on the user host: the slide check, verification codes, registration,
 * login (password / code), access and refresh tokens, self info and profile (nickname, sex, birthday, height,
 * weight, avatar), passwords, binding or changing the phone / email, third-party accounts, logout, account deletion.
 * Third-party accounts (type 1 QQ, 2 WeChat; one of each per account, a third-party id bound to one account): login by
 * the third-party id, binding it to the logged-in account, or to an account by the code sent to it (check first whether
 * that account holds another one of the type; cover replaces it). The account's address (its text and the ids of its
 * province, city and prefecture in the region table), its phone's push token, whether it is deleted.
 * Request fields and reply shapes as TSmartUser sends and parses them.
 */
class UserApi {
    /** Slide-check picture and piece size in pixels; a slide within SLIDE_TOLERANCE pixels of the gap passes. */
    static final int PIC_W = 300, PIC_H = 150, PIECE = 50, SLIDE_TOLERANCE = 4;

    private final StandInCloud c;
    private final Random random = new Random();
    private final Map<String, JsonObject> infos = new HashMap<>();                   // userId -> appUserInfo fields
    private final Map<String, Map<Integer, JsonObject>> thirdParties = new HashMap<>(); // userId -> type -> ThirdUserInfo
    private final Map<String, JsonObject> places = new HashMap<>();                  // userId -> {province, city, prefecture}
    private final Map<String, JsonObject> phoneTokens = new HashMap<>();             // userId -> {language, os, phoneToken, source}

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
        c.route(USER, "/code/slide/getImg", this::slideImage);
        c.route(USER, "/code/slideCode/check", call -> {
            int[] gap = c.slides.get(call.authorization);
            // point: the piece's left edge in thousandths of the picture's width (SwipeCaptchaDialog)
            if (gap == null || Math.abs(call.integer("point", -1000) * PIC_W / 1000.0 - gap[0]) > SLIDE_TOLERANCE) {
                throw new CloudError(WRONG_CODE, "slide check failed");
            }
            c.slides.remove(call.authorization);
            return null;
        });
        c.route(USER, "/account/v2/editAccountInfo", this::editInfo);
        c.route(USER, "/account/v2/headImg", this::headImage);
        c.route(USER, "/account/v2/modifyAccount", this::modifyAccount);
        c.route(USER, "/account/v2/thirdPartyAccountInfo", call -> {
            JsonArray list = new JsonArray();
            thirdParties.getOrDefault(call.account().userId, new HashMap<>()).values().forEach(list::add);
            return list;
        });
        c.route(USER, "/account/v2/unbindThirdPartyAccount", call -> {
            Map<Integer, JsonObject> bound = thirdParties.get(call.account().userId);
            if (bound == null || bound.remove(call.integer("type", -1)) == null) throw new CloudError(NOT_FOUND, "no such third-party account bound");
            return null;
        });
        c.route(USER, "/account/v2/thirdPartyLogin", call -> {
            call.required("thirdToken");
            Account a = boundTo(call);
            if (a == null) throw new CloudError(NO_ACCOUNT, "no account bound to this third-party account");
            return issueTokens(a);
        });
        c.route(DOMAIN, "/domainThirdBind/check", call -> {
            if (boundTo(call) == null) throw new CloudError(NO_ACCOUNT, "no account bound to this third-party account");
            return LookupApi.domains(c, null);
        });
        c.route(USER, "/account/v2/thirdPartyBindUserForLogin", call -> {
            Account a = call.account(), other = boundTo(call);
            if (other != null && other != a) throw new CloudError(ACCOUNT_EXISTS, "the third-party account is bound to another account");
            if (other == null && boundName(a, call) != null) throw new CloudError(ACCOUNT_EXISTS, "an account of this type is bound already");
            bind(call, a);
            return null;
        });
        c.route(USER, "/account/v2/thirdBindAccount/check", call -> {
            Account a = c.accounts.get(call.required("userName"));
            String other = a == null ? null : boundName(a, call);
            JsonObject data = new JsonObject();
            data.addProperty("result", other == null);
            if (other != null) data.addProperty("thirdName", other);
            return data;
        });
        c.route(USER, "/account/v2/thirdBindAccount", call -> bindByCode(call, false));
        c.route(USER, "/account/v2/thirdBindAccount/cover", call -> bindByCode(call, true));
        c.route(USER, "/account/v2/editAddress", call -> {
            Account a = call.account();
            String address = call.required("address");
            places.put(a.userId, regions(call, true));
            infos.computeIfAbsent(a.userId, k -> new JsonObject()).addProperty("address", address);
            return null;
        });
        c.route(USER, "/account/v2/getAddress", call -> {
            call.account();
            StringBuilder names = new StringBuilder();
            for (Map.Entry<String, JsonElement> r : regions(call, false).entrySet()) {
                if (r.getValue().getAsInt() != 0) names.append(names.length() == 0 ? "" : " ").append(c.regions.get(r.getValue().getAsInt()).name);
            }
            return new com.google.gson.JsonPrimitive(names.toString());
        });
        c.route(USER, "/account/v2/isDelete", call -> {
            Token t = c.tokens.get(call.authorization);
            if (t == null || t.refresh) throw new CloudError(TOKEN_INVALID, "token invalid");
            JsonObject data = new JsonObject();
            data.addProperty("isDelete", t.owner.deleted);
            return data;
        });
        c.route(USER, "/appLogin/v2/account/reportToken", call -> {
            Account a = call.account();
            if (!a.userId.equals(call.str("userId"))) throw new CloudError(NO_RIGHT, "not your account");
            JsonObject report = new JsonObject();
            for (String key : new String[]{"language", "os", "phoneToken", "source"}) report.addProperty(key, call.str(key));
            call.required("os");
            phoneTokens.put(a.userId, report);
            c.log("phone token of " + a.account + ": " + report);
            return null;
        });
        c.route(USER, "/appLogin/v2/account/modify", this::modifyUserInfo);
    }

    /** The account the third-party id (thirdId of its type) is bound to, or null. */
    private Account boundTo(Call call) throws CloudError {
        int type = thirdType(call);
        String thirdId = call.required("thirdId");
        for (Map.Entry<String, Map<Integer, JsonObject>> u : thirdParties.entrySet()) {
            JsonObject info = u.getValue().get(type);
            if (info == null || !thirdId.equals(info.get("thirdId").getAsString())) continue;
            for (Account a : c.accounts.values()) if (a.userId.equals(u.getKey())) return a;
        }
        return null;
    }

    /** The name of the account's third-party account of the type sent, when it is another one than thirdId. */
    private String boundName(Account a, Call call) throws CloudError {
        JsonObject info = thirdParties.getOrDefault(a.userId, new HashMap<>()).get(thirdType(call));
        return info == null || info.get("thirdId").getAsString().equals(call.required("thirdId")) ? null : info.get("thirdName").getAsString();
    }

    private static int thirdType(Call call) throws CloudError {
        int type = call.integer("type", -1);
        if (type != 1 && type != 2) throw new CloudError(BAD_ARGUMENT, "type must be 1 (QQ) or 2 (WeChat)");
        return type;
    }

    /** Binds the third-party account sent to the account (taking it from any other), with its name and picture. */
    private void bind(Call call, Account a) throws CloudError {
        int type = thirdType(call);
        String thirdId = call.required("thirdId");
        call.required("thirdToken");
        for (Map<Integer, JsonObject> bound : thirdParties.values()) {
            if (bound.containsKey(type) && thirdId.equals(bound.get(type).get("thirdId").getAsString())) bound.remove(type);
        }
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("thirdId", thirdId);
        info.addProperty("thirdName", call.str("thirdName") == null ? "" : call.str("thirdName"));
        info.addProperty("thirdHeadImg", call.str("thirdHeadImg") == null ? "" : call.str("thirdHeadImg"));
        thirdParties.computeIfAbsent(a.userId, k -> new HashMap<>()).put(type, info);
        c.log("third-party account " + type + "/" + thirdId + " bound to " + a.account);
    }

    /** Binds to the account of userName (registered by the code when new) and logs in; cover replaces its own of the type. */
    private JsonElement bindByCode(Call call, boolean cover) throws CloudError {
        String name = call.required("userName");
        Account a = c.accounts.get(name);
        if (!cover && a != null && boundName(a, call) != null) throw new CloudError(ACCOUNT_EXISTS, "the account holds another one of this type");
        thirdType(call);
        call.required("thirdToken");
        checkCode(call, true);
        if (a == null) a = c.createAccount(name, null);
        bind(call, a);
        return issueTokens(a);
    }

    /** province, city, prefecture: ids of regions, each below the one before (0 or absent: none). */
    private JsonObject regions(Call call, boolean provinceRequired) throws CloudError {
        JsonObject ids = new JsonObject();
        int parent = -1;
        for (String level : new String[]{"province", "city", "prefecture"}) {
            int id = call.integer(level, 0);
            StandInCloud.Region r = c.regions.get(id);
            if (id != 0 && (r == null || parent > 0 && r.parentId != parent || parent == 0)) throw new CloudError(BAD_ARGUMENT, level + " is not a region below the one before");
            if (id == 0 && level.equals("province") && provinceRequired) throw new CloudError(BAD_ARGUMENT, "province is required");
            ids.addProperty(level, id);
            parent = id;
        }
        return ids;
    }

    /** ModifyUserInfo of the caller: its nickname (userName), province and city, its profile (appUserInfo). */
    private JsonElement modifyUserInfo(Call call) throws CloudError {
        Account a = call.account();
        if (!a.userId.equals(call.str("userId"))) throw new CloudError(NO_RIGHT, "not your account");
        for (String key : new String[]{"phone", "email"}) {
            String v = call.str(key);
            if (v != null && !v.isEmpty() && c.accounts.get(v) != a) throw new CloudError(NO_RIGHT, key + " changes with a code (modifyAccount)");
        }
        if (call.str("userName") != null) a.nickName = call.str("userName");
        JsonObject place = places.computeIfAbsent(a.userId, k -> new JsonObject());
        for (String level : new String[]{"province", "city"}) {
            int id = call.integer(level, 0);
            if (id != 0 && !c.regions.containsKey(id)) throw new CloudError(BAD_ARGUMENT, level + " is not a region");
            if (call.body.has(level)) place.addProperty(level, id);
        }
        JsonElement profile = call.body.get("appUserInfo");
        if (profile != null && profile.isJsonObject()) {
            JsonObject info = infos.computeIfAbsent(a.userId, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> f : profile.getAsJsonObject().entrySet()) {
                if (!f.getKey().equals("headImgUrl")) info.add(f.getKey(), f.getValue()); // the avatar changes through headImg
            }
        }
        return null;
    }

    /** A background with a gap at a random place and the piece cut out of it; the gap is kept for the caller. */
    private JsonElement slideImage(Call call) {
        int x = PIECE + random.nextInt(PIC_W - 2 * PIECE), y = random.nextInt(PIC_H - PIECE);
        BufferedImage picture = new BufferedImage(PIC_W, PIC_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(random.nextInt(0x1000000)), PIC_W, PIC_H, new Color(random.nextInt(0x1000000))));
        g.fillRect(0, 0, PIC_W, PIC_H);
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(random.nextInt(0x1000000)));
            g.fillOval(random.nextInt(PIC_W), random.nextInt(PIC_H), 20 + random.nextInt(40), 20 + random.nextInt(40));
        }
        BufferedImage piece = new BufferedImage(PIECE, PIECE, BufferedImage.TYPE_INT_ARGB);
        piece.createGraphics().drawImage(picture.getSubimage(x, y, PIECE, PIECE), 0, 0, null);
        g.setColor(new Color(0, 0, 0, 140));
        g.fillRect(x, y, PIECE, PIECE);
        g.dispose();
        c.slides.put(call.authorization, new int[]{x, y});
        JsonObject data = new JsonObject();
        data.addProperty("srcImage", png(picture));
        data.addProperty("markImage", png(piece));
        data.addProperty("milliY", y * 1000 / PIC_H);
        return data;
    }

    private static String png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** One or more of nickName, sex (0-2), birthday (yyyy-MM-dd, not in the future), height, weight. */
    private JsonElement editInfo(Call call) throws CloudError {
        Account a = call.account();
        JsonObject info = infos.computeIfAbsent(a.userId, k -> new JsonObject());
        if (call.body.size() == 0) throw new CloudError(BAD_ARGUMENT, "nothing to change");
        String birthday = call.str("birthday");
        if (call.body.has("nickName")) a.nickName = call.required("nickName");
        if (call.body.has("sex")) info.addProperty("sex", inRange(call, "sex", 0, 2));
        if (call.body.has("height")) info.addProperty("height", inRange(call, "height", 1, 300));
        if (call.body.has("weight")) info.addProperty("weight", inRange(call, "weight", 1, 500));
        if (birthday != null) {
            try {
                if (LocalDate.parse(birthday).isAfter(LocalDate.now())) throw new CloudError(BAD_ARGUMENT, "birthday in the future");
            } catch (java.time.format.DateTimeParseException e) {
                throw new CloudError(BAD_ARGUMENT, "birthday is not yyyy-MM-dd");
            }
            info.addProperty("birthday", birthday);
        }
        return null;
    }

    private static int inRange(Call call, String key, int min, int max) throws CloudError {
        int v = call.integer(key, min - 1);
        if (v < min || v > max) throw new CloudError(BAD_ARGUMENT, key + " out of range");
        return v;
    }

    /** headImage: the picture in Base64; kept as the account's avatar, whose url (a data: url of it) is returned. */
    private JsonElement headImage(Call call) throws CloudError {
        Account a = call.account();
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(call.required("headImage"));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) throw new IOException("unknown format");
        } catch (IOException | IllegalArgumentException e) {
            throw new CloudError(BAD_ARGUMENT, "headImage is not a picture");
        }
        String url = "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes);
        infos.computeIfAbsent(a.userId, k -> new JsonObject()).addProperty("headImgUrl", url);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return data;
    }

    /** Binds or changes the phone (or the email) with the code sent to the new one; the old one no longer logs in. */
    private JsonElement modifyAccount(Call call) throws CloudError {
        Account a = call.account();
        String name = call.required("userName");
        if (c.accounts.containsKey(name)) throw new CloudError(ACCOUNT_EXISTS, "account already registered");
        String password = call.str("password"); // binding by password: the account's own, as its MD5
        if (password != null && !password.equalsIgnoreCase(a.passwordMd5)) throw new CloudError(WRONG_PASSWORD, "wrong password");
        checkCode(call, true);
        boolean email = name.contains("@");
        String old = loginName(a, email);
        if (old != null) c.accounts.remove(old);
        c.accounts.put(name, a);
        if (a.account.equals(old)) a.account = name;
        c.log("account " + a.userId + (old == null ? " bound " : " changed " + old + " to ") + name);
        return null;
    }

    /** The account's email (or phone) login name, or null. */
    private String loginName(Account a, boolean email) {
        for (Map.Entry<String, Account> e : c.accounts.entrySet()) {
            if (e.getValue() == a && e.getKey().contains("@") == email) return e.getKey();
        }
        return null;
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
        c.accounts.values().removeIf(x -> x == a); // its phone and its email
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
        String phoneName = loginName(a, false), emailName = loginName(a, true);
        u.addProperty("userId", a.userId);
        u.addProperty("userName", a.nickName);
        u.addProperty("phone", phoneName == null ? "" : phoneName);
        u.addProperty("email", emailName == null ? "" : emailName);
        u.addProperty("registerType", email ? 1 : 0);
        u.addProperty("loginAccountType", email ? 1 : 0);
        u.addProperty("userType", 0);
        JsonObject info = infos.getOrDefault(a.userId, new JsonObject()).deepCopy();
        if (!info.has("headImgUrl")) info.addProperty("headImgUrl", "");
        u.add("appUserInfo", info);
        places.getOrDefault(a.userId, new JsonObject()).entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        return u;
    }

    private Account existing(String account) throws CloudError {
        Account a = c.accounts.get(account);
        if (a == null) throw new CloudError(NO_ACCOUNT, "account not registered");
        return a;
    }

    private void ownAccount(Call call, Account a) throws CloudError {
        String name = call.str("userName");
        if (name != null && !name.isEmpty() && c.accounts.get(name) != a) throw new CloudError(NO_RIGHT, "not your account");
    }
}
