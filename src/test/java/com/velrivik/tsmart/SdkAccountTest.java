package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.base.HttpUICallback;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.entity.DeviceOnlineStatus;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's account and home-screen jobs, through TSmartApi as the screens call it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SdkAccountTest {

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestReplayed() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String before = TSmartApi.TSmartUser().getToken();
        // Only the cloud's copy expires, so the next request goes out with a token the cloud now
        // refuses.
        TestApp.cloud.expireToken(account);

        Got<List<FamilyEntity>> families = new Got<List<FamilyEntity>>() {};
        TSmartApi.TSmartFamily().getFamilyList(families);
        // assertNull fails with the cloud's message as its text if a failure code came back.
        assertNull(families.await().message, families.code);
        assertEquals(1, families.data.size());
        // A changed token shows that a refresh happened before the replayed request succeeded.
        assertNotEquals(before, TSmartApi.TSmartUser().getToken());
    }

    @Test
    public void aNewAccountHasItsFamilyRoomsDevicesAndProducts() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String roomId = TestApp.cloud.roomIds(familyId).get(0);
        String productId = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        String deviceId = TestApp.cloud.addDevice(familyId, roomId, productId, "uid-1", "Bath heater");

        Got<List<FamilyEntity>> families = new Got<List<FamilyEntity>>() {};
        TSmartApi.TSmartFamily().getFamilyList(families);
        assertEquals(familyId, families.await().data.get(0).getId());

        Got<List<FamilyRoomEntity>> rooms = new Got<List<FamilyRoomEntity>>() {};
        TSmartApi.TSmartFamily().getFamilyRoomList(familyId, rooms);
        assertEquals(roomId, rooms.await().data.get(0).getId());

        AtomicReference<List<TBDevice>> devices = new AtomicReference<>();
        // The paged callback receives a count and one page of devices; any failure fails the test
        // from inside the callback.
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, false, new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask action, int count, List<TBDevice> data) {
                devices.set(data);
            }

            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        // The callback runs asynchronously, so the test polls until a list arrives.
        Await.until(() -> devices.get() != null);
        assertEquals("Bath heater", devices.get().get(0).getDeviceName());

        Got<TBDevice> info = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, info);
        assertEquals("Bath heater", info.await().data.getDeviceName());

        Got<List<TBProductCategory>> products = new Got<List<TBProductCategory>>() {};
        TSmartApi.TSmartDevice().getProductList(products);
        // Products come grouped by category; the only product added is first in the first group.
        assertEquals("GQ-1650", products.await().data.get(0).getProductList().get(0).getName());
    }

    @Test
    public void afterLoginMqttCarriesADevicesOnlineNotice() throws Exception {
        String account = TestApp.register("secret1");
        TBUser user = TestApp.login(account, "secret1");
        AtomicReference<List<DeviceOnlineStatus>> online = new AtomicReference<>();
        // online::set keeps the latest status list the app hands to the callback.
        AppMqtt.instance().registerOnlineStatusCallback(online::set);
        Await.until(() -> AppMqtt.instance().isCloudConnect());

        // A second client on the same broker publishes as the cloud would.
        MqttClient cloudSide = new MqttClient("tcp://" + TestApp.broker.hostPort(), "cloud", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("cloud");
        options.setPassword(new char[0]);
        cloudSide.connect(options);
        // An online notice for device d1, which the app must turn into DeviceOnlineStatus entries.
        String notice = "{\"method\":\"online\",\"common\":{\"uid\":\"uid-1\"},\"data\":[{\"deviceId\":\"d1\",\"online\":true}]}";
        // Publishing repeats for at most five seconds; after that the assertions below run on
        // whatever has arrived.
        long end = System.currentTimeMillis() + 5000;
        while (online.get() == null && System.currentTimeMillis() < end) {
            // repeated until the app's subscription is in place
            cloudSide.publish(user.getUserId() + "/business/response/v2", notice.getBytes(), 0, false);
            Await.until(() -> true);
            // The sleep gives the broker time to deliver, and idling the main looper runs any
            // callback the app posted there.
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        cloudSide.disconnect();
        assertEquals("d1", online.get().get(0).getDeviceId());
        assertTrue(online.get().get(0).isOnline());
    }

    @Test
    public void theLoggedInUserIsKeptForTheNextStartAndLogoutClearsIt() {
        String account = TestApp.register("secret1");
        String userId = TestApp.login(account, "secret1").getUserId();

        // Initialised from the application, the new TSmartUser reads what login stored, as the
        // next app start would.
        TSmartUser nextStart = new TSmartUser();
        nextStart.init(RuntimeEnvironment.getApplication());
        assertEquals(userId, nextStart.loginUser().getUserId());
        assertEquals(TSmartApi.TSmartUser().getRefreshToken(), nextStart.getRefreshToken());

        Got<JsonObject> logout = new Got<JsonObject>() {};
        TSmartApi.TSmartUser().userLogout(logout);
        assertNull(logout.await().message, logout.code);
        TSmartUser afterLogout = new TSmartUser();
        afterLogout.init(RuntimeEnvironment.getApplication());
        // After logout the stored refresh token must be absent, and null and empty both count.
        assertTrue(afterLogout.getRefreshToken() == null || afterLogout.getRefreshToken().isEmpty());
    }

    @Test
    public void anEmailIsBoundWithTheAccountsPasswordAndLogsIn() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String email = account + "@example.com";
        Got<JsonObject> sent = new Got<JsonObject>() {};
        TSmartApi.TSmartUser().sendVerificationCode(email, VerificationCodeType.createModifyPhoneOrEmailType(), sent);
        assertNull(sent.await().message, sent.code);

        Got<JsonObject> bound = new Got<JsonObject>() {};
        TSmartApi.TSmartUser().bindPhoneOrEmail("secret1", email, TestApp.cloud.lastCode(email), bound);
        assertNull(bound.await().message, bound.code);
        // Logging in with the email gives the same user id, so the email now belongs to this
        // account.
        assertEquals(TSmartApi.TSmartUser().loginUser().getUserId(), TestApp.login(email, "secret1").getUserId());
    }

    @Test
    public void aCloudErrorReachesOnFailureWithItsTextFromCloudErrorDes() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        AtomicReference<Integer> failed = new AtomicReference<>();
        // an endpoint the cloud does not answer (HTTP 404): not one of the cloud's 200xxx statuses, so CloudErrorDes words it
        TSmartApi.TSmartDevice().getDeviceInfo_210("no-such-device", new HttpUICallback<TBDevice>(null) {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                // super.onFailure shows the toast checked below; the code is recorded only after
                // it has run.
                super.onFailure(task, code, message);
                failed.set(code);
            }
        });
        Await.until(() -> failed.get() != null);
        assertEquals(404, (int) failed.get());
        // Compared with the string resource, not a literal, so the check follows whatever text
        // error_404 holds.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.velrivik.base.R.string.error_404),
                ShadowToast.getTextOfLatestToast());
    }
}
