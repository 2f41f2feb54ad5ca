package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The SDK's third-party account calls (type 1 QQ, 2 WeChat), through TSmartApi, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ThirdPartySdkTest {
    /**
     * These two statuses are what the cloud returns for an id with no linked account and for an
     * account that already holds a binding of that type.
     */
    private static final int QQ = 1, WECHAT = 2, NO_ACCOUNT = 200110, ACCOUNT_EXISTS = 200109;

    /**
     * A single SDK user object serves every call, so a successful third-party login updates its
     * loginUser.
     */
    private final ITSmartUser user = TSmartApi.TSmartUser();

    private String code(String account) {
        Got<JsonObject> sent = new Got<JsonObject>() {};
        user.sendVerificationCode(account, VerificationCodeType.createQuickLoginType(), sent);
        sent.await();
        // The code is read only after the send has been awaited, so the cloud has already recorded
        // it.
        return TestApp.cloud.lastCode(account);
    }

    private Integer login(String thirdId) {
        Got<TBUser> login = new Got<TBUser>() {};
        // The token is derived from the id in the same way as the tokens the binding calls pass.
        user.thirdPartyLogin2(thirdId, "token-" + thirdId, WECHAT, null, login);
        return login.await().code;
    }

    private List<ThirdUserInfo> bound() {
        Got<List<ThirdUserInfo>> info = new Got<List<ThirdUserInfo>>() {};
        user.thirdPartyAccountInfo(info);
        return info.await().data;
    }

    @Test
    public void anUnknownWeChatIdIsBoundByCodeLogsInIsCoveredByAnotherAndUnbound() {
        String account = TestApp.register("secret1");
        String userId = TestApp.cloud.userId(account);
        assertEquals(NO_ACCOUNT, (int) login("wx-1"));

        Got<JsonObject> free = new Got<JsonObject>() {};
        user.thirdBindAccountCheck(account, "wx-1", WECHAT, "token-wx-1", "Ken", "", free);
        assertTrue(free.await().data.get("result").getAsBoolean());
        Got<TBUser> bound = new Got<TBUser>() {};
        user.thirdPartyBindAndLogin(account, code(account), "wx-1", WECHAT, "token-wx-1", "Ken", "", bound);
        assertEquals(userId, bound.await().data.getUserId());
        assertNull(login("wx-1"));
        assertEquals(userId, user.loginUser().getUserId());

        // another WeChat account for it: the check names the one it holds, binding is refused, covering replaces it
        Got<JsonObject> held = new Got<JsonObject>() {};
        user.thirdBindAccountCheck(account, "wx-2", WECHAT, "token-wx-2", "Kenji", "", held);
        assertFalse(held.await().data.get("result").getAsBoolean());
        assertEquals("Ken", held.data.get("thirdName").getAsString());
        // One code serves both the refused bind and the cover, so a refused bind does not use the
        // code up.
        String code = code(account);
        Got<TBUser> refused = new Got<TBUser>() {};
        user.thirdPartyBindAndLogin(account, code, "wx-2", WECHAT, "token-wx-2", "Kenji", "", refused);
        assertEquals(ACCOUNT_EXISTS, (int) refused.await().code);
        Got<TBUser> covered = new Got<TBUser>() {};
        user.thirdPartyBindAndLoginCover(account, code, "wx-2", WECHAT, "token-wx-2", "Kenji", "", covered);
        assertEquals(userId, covered.await().data.getUserId());
        assertEquals("Kenji", bound().get(0).getThirdName());
        // Covering replaced the first WeChat id, so logging in with it finds no account again.
        assertEquals(NO_ACCOUNT, (int) login("wx-1"));
        assertNull(login("wx-2"));

        // a QQ account bound while logged in; unbinding WeChat leaves it
        Got<JsonObject> qq = new Got<JsonObject>() {};
        user.thirdPartyBindLoginUser("qq-1", QQ, "token-qq-1", "K", "", qq);
        assertNull(qq.await().message, qq.code);
        assertEquals(2, bound().size());
        Got<JsonObject> unbound = new Got<JsonObject>() {};
        // The id is null and the unbind goes by type, which leaves the QQ binding as the only one.
        user.unbindThirdPartyAccount2(null, WECHAT, unbound);
        assertNull(unbound.await().message, unbound.code);
        assertEquals(QQ, bound().get(0).getType());
        assertEquals(1, bound().size());
        assertEquals(NO_ACCOUNT, (int) login("wx-2"));
    }
}
