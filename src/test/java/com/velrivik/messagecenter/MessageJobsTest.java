package com.velrivik.messagecenter;

import static com.velrivik.host.Screens.find;
import static com.velrivik.host.Screens.opened;
import static com.velrivik.host.Screens.row;
import static com.velrivik.host.Screens.shows;
import static com.velrivik.host.Screens.tapInDialog;
import static com.velrivik.host.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.host.Got;
import com.velrivik.host.Screens;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity;
import com.velrivik.messagecenter.ui.MessageCenterActivity;
import com.velrivik.messagecenter.ui.MessageListActivity;
import com.velrivik.messagecenter.ui.MessageSettingActivity;
import com.velrivik.messagecenter.ui.MessageTransferActivity;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.TSmartPush;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.messagecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Messages from the platform's events: Alice's invitations make family messages for Bob, a fridge's fault reports
 * make device messages for its family; the message centre, the lists and the settings show and change them, and the
 * family message switch decides whether the push of a family message reaches the app. The SDK holds one login:
 * logging in as Alice stands for her own phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MessageJobsTest {
    private static final int LIST = R.id.xrv_list_content_container;
    private final StandInCloud cloud = TestApp.cloud;
    private String deviceId;

    @Test
    public void theCentreMarksAFamilyInvitationAndADeviceFaultUnreadAndOpensTheirLists() {
        String alice = TestApp.register("secret1"), bob = TestApp.register("secret2");
        TestApp.login(bob, "secret2");
        fridge(bob).set("ERROR", "2");
        invite(alice, bob);
        TestApp.login(bob, "secret2");
        awaitDeviceMessages(1);

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        View family = Screens.row(centre.findViewById(LIST), centre.getString(R.string.message_center_family_message));
        Await.until(() -> unread(family));
        Await.until(() -> unread(Screens.row(centre.findViewById(LIST), "Fridge")));

        Screens.row(centre.findViewById(LIST), "Fridge").performClick();
        MessageListActivity device = opened(centre, MessageListActivity.class);
        assertEquals(1002, device.getIntent().getIntExtra("message_type", 0));
        shows(device, R.id.tv_title, "Fridge");
        row(device, LIST, R.id.tv_message_content2, device.getString(R.string.reefer_sensor_fault));

        family.performClick();
        MessageListActivity families = opened(centre, MessageListActivity.class);
        shows(families, R.id.tv_title, families.getString(R.string.message_center_family_message));
        row(families, LIST, R.id.tv_message_content1, families.getString(R.string.add_family_members));
        row(families, LIST, R.id.tv_message_content2, alice + families.getString(R.string.add_family_members_content1)
                + "My Home" + families.getString(R.string.add_family_members_content2));
    }

    @Test
    public void theListShowsNewestFirstDeletesOneAndMarksAllRead() {
        String bob = TestApp.register("secret2");
        TestApp.login(bob, "secret2");
        DeviceStandIn fridge = fridge(bob);
        fridge.set("ERROR", "2");
        awaitDeviceMessages(1);
        fridge.set("ERROR", "3");
        awaitDeviceMessages(2);
        assertTrue(hasUnread());

        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        MessageCenterActivity centre = controller.get();
        Await.until(() -> unread(Screens.row(centre.findViewById(LIST), "Fridge")));
        Screens.row(centre.findViewById(LIST), "Fridge").performClick();
        controller.pause();
        MessageListActivity list = opened(centre, MessageListActivity.class);
        String older = list.getString(R.string.reefer_sensor_fault), newer = list.getString(R.string.freezer_sensor_fault);
        View first = row(list, LIST, R.id.tv_message_content2, newer), second = row(list, LIST, R.id.tv_message_content2, older);
        assertTrue(first.getTop() < second.getTop());

        list.findViewById(R.id.tv_right2).performClick(); // "Delete": the rows can be selected
        row(list, LIST, R.id.tv_message_content2, older).findViewById(R.id.tv_message_select).performClick();
        shows(list, R.id.tv_delete_message_on_footer, list.getString(R.string.list_text_delete_with_count, 1));
        list.findViewById(R.id.tv_delete_message_on_footer).performClick();
        toast(list.getString(R.string.message_center_delete_message_success));
        row(list, LIST, R.id.tv_message_content2, newer);
        Await.until(() -> find(list.findViewById(LIST), R.id.tv_message_content2, older) == null);

        list.finish();
        controller.resume(); // back in the centre: the fridge's messages are read
        Await.until(() -> !unread(Screens.row(centre.findViewById(LIST), "Fridge")));
        assertFalse(hasUnread());
    }

    private static boolean hasUnread() {
        Got<Boolean> got = new Got<Boolean>() {};
        TSmartApi.TSmartDevice().deviceMessageHasUnread(got);
        return got.await().data;
    }

    @Test
    public void withTheFamilySwitchOffAnInvitationIsListedButNotPushed() {
        String alice = TestApp.register("secret1"), bob = TestApp.register("secret2");
        TSmartPush.instance().initPush(RuntimeEnvironment.getApplication(), false, true); // privacy agreed: pushes register
        TestApp.login(bob, "secret2");
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        Switch receive = settings.findViewById(R.id.switch_message_family);
        Await.until(receive::isChecked);
        tap(receive);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        invite(alice, bob);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TestApp.login(bob, "secret2");
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Screens.row(centre.findViewById(LIST), centre.getString(R.string.message_center_family_message)).performClick();
        MessageListActivity families = opened(centre, MessageListActivity.class);
        row(families, LIST, R.id.tv_message_content1, families.getString(R.string.add_family_members));

        tap(receive);
        String aliceHome = invite(alice, bob);
        Intent push = Screens.nextIntent(); // the invitation in the foreground
        assertEquals(MessageTransferActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(0, push.getIntExtra("PUSH_MESSAGE_TYPE", -1));
        TestApp.login(bob, "secret2");
        Screens.open(push);
        tapInDialog(R.id.text_confirm); // accept
        Await.until(() -> cloud.familyIds(bob).contains(aliceHome));
        assertTrue(push.<TBPushMessageBodyEntity>getParcelableExtra("PUSH_MESSAGE").getText().contains("My Home"));
    }

    /** A fridge stand-in in the account's home, online, whose ERROR point reports its faults. */
    private DeviceStandIn fridge(String account) {
        String home = cloud.familyIds(account).get(0), product = cloud.addProduct("Refrigerator", "BCD-1", "BCD1", 2);
        cloud.addPoint(product, 1, "ERROR", 3, "0").entry("2", "冷藏传感器故障").entry("3", "冷冻传感器故障").alarm();
        deviceId = cloud.addDevice(home, cloud.roomIds(home).get(0), product, "uid-fridge", "Fridge");
        return new DeviceStandIn(cloud, TestApp.broker.hostPort(), product, "uid-fridge").online();
    }

    /** On Alice's phone: she invites Bob to her home as a member; returns its id. */
    private String invite(String alice, String bob) {
        TestApp.login(alice, "secret1");
        String home = cloud.familyIds(alice).get(0);
        Got<JsonObject> invited = new Got<JsonObject>() {};
        TSmartApi.TSmartFamily().accountAddMember(home, bob, "Bob", 1, invited);
        assertNull(invited.await().message);
        return home;
    }

    /** Waits until the cloud holds count messages of the fridge (its reports come over the broker). */
    private void awaitDeviceMessages(int count) {
        Await.until(() -> {
            int[] total = {-1};
            TSmartApi.TSmartMessage().deviceMessageList(deviceId, 1, 1, null, new HttpPageDataCallback<MessageEntity>() {
                @Override
                public void onSuccess(IHttpBaseTask action, int n, List<MessageEntity> data) {
                    total[0] = n;
                }

                @Override
                public void onFailure(IHttpBaseTask action, int code, String message) {
                    total[0] = 0;
                }
            });
            Await.until(() -> total[0] >= 0);
            return total[0] >= count;
        });
    }

    private static boolean unread(View row) {
        return row.findViewById(R.id.v_message_unread_dot).getVisibility() == View.VISIBLE;
    }

    /** A tap on a switch (it changes only when pressed by a finger); waits for the cloud's answer. */
    private static void tap(Switch s) {
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
        Await.until(() -> !DialogUtil.isLoading());
    }
}
