/*
 * Tests the device "more" screen and the firmware update screen against the test cloud, its MQTT
 * broker and a DeviceStandIn for the heater. heaterInTheHomeList registers and logs in, adds a
 * product with firmware 2.0.0 and a connected heater, and loads the family's devices into the
 * SDK's cache through loadHomeList. It then posts the first family as a sticky FamilyEvent, and
 * both tests call it before opening a screen. tearDown removes that sticky event and disconnects
 * the heater after each test, so neither carries into the next.
 */
package com.velrivik.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.devicelist.ui.more.ActivityFirmwareUpdate;
import com.velrivik.devicelist.ui.more.ActivityMore;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.host.Screens;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A device's "more" screen (rename, the cloud's newer firmware, unbind) and its firmware update, which the cloud
 * sends to the device stand-in, whose progress and new version come back to the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MoreAndFirmwareTest {
    /**
     * Set by heaterInTheHomeList and read by forDevice and tearDown.
     */
    private String familyId, deviceId;
    private DeviceStandIn heater;

    /** An account's online heater of a product with firmware 2.0.0 published, as the home list has loaded it. */
    private void heaterInTheHomeList() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        familyId = TestApp.cloud.familyIds(account).get(0);
        String product = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        // The published 2.0.0 is newer than the V1.0.0 the update screen shows for the heater, so
        // both screens offer an update.
        TestApp.cloud.addFirmware(product, "2.0.0", "Faster heating");
        deviceId = TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-heater", "Heater");
        // online() returns a DeviceStandIn, kept in heater for version() and tearDown.
        heater = new DeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "uid-heater").online();
        loadHomeList();
        Got<List<FamilyEntity>> families = new Got<List<FamilyEntity>>() {};
        // getFamilyList answers through the callback, await blocks until it has, and data.get(0)
        // is the account's only family.
        TSmartApi.TSmartFamily().getFamilyList(families);
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(families.await().data.get(0));
        // Posting it sticky lets a screen that registers with EventBus later still receive the
        // current family.
        EventBus.getDefault().postSticky(event);
    }

    /** What the home list does on showing: the family's devices into the SDK's cache. */
    private void loadHomeList() {
        // A one-element array gives the anonymous callback a flag it can set, since a captured
        // Java local must stay effectively final.
        boolean[] done = {false};
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask action, int count, List<TBDevice> data) {
                done[0] = true;
            }

            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                // A failed load fails the test with the cloud's code and message.
                throw new AssertionError(code + " " + message);
            }
        });
        Await.until(() -> done[0]);
    }

    private Intent forDevice(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceId", deviceId);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        // Disconnecting after each test leaves the broker without this device for the next test.
        heater.offline();
    }

    @Test
    public void moreRenamesShowsTheNewFirmwareAndUnbinds() {
        heaterInTheHomeList();
        ActivityMore more = Robolectric.buildActivity(ActivityMore.class, forDevice(ActivityMore.class)).setup().get();
        TextView name = more.findViewById(R.id.tv_more_device_name);
        // Waiting for the new-version text shows that the screen has asked the cloud and found
        // 2.0.0 newer than the heater's version.
        Screens.await(more.findViewById(R.id.tv_more_device_update), more.getString(R.string.device_list_more_new_version_found));
        assertEquals("Heater", name.getText().toString());

        more.findViewById(R.id.tv_more_device_name_bg).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((InputLayoutView) rename.findViewById(com.velrivik.base.R.id.input_content)).setText("Boiler");
        rename.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        // The test polls because the name view may change only after the rename request returns;
        // the cloud query below then confirms that the new name was stored.
        Await.until(() -> "Boiler".contentEquals(name.getText()));
        Got<TBDevice> renamed = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, renamed);
        assertEquals("Boiler", renamed.await().data.getDeviceName());

        more.findViewById(R.id.tv_more_device_update_bg).performClick();
        // Screens.next gives the intent the screen started, which must name the update screen and
        // carry the same deviceId.
        Intent firmware = Screens.next(more);
        assertEquals(ActivityFirmwareUpdate.class.getName(), firmware.getComponent().getClassName());
        assertEquals(deviceId, firmware.getStringExtra("deviceId"));

        more.findViewById(R.id.tv_more_delete_device).performClick();
        // Clicking the second entry of the dialog that the delete button opens confirms the
        // unbind.
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.tv_content2).performClick();
        Intent home = Screens.next(more);
        assertEquals(more.getString(R.string.common_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        Activity page = Screens.open(home);
        // After the unbind the room list holds one child, the add tile, and no row named Boiler.
        Await.until(() -> page.findViewById(R.id.rv_room_device_list) != null
                && ((RecyclerView) page.findViewById(R.id.rv_room_device_list)).getChildCount() == 1);
        assertNull(Screens.find(page.getWindow().getDecorView(), "Boiler")); // only the "add" tile
    }

    @Test
    public void firmwareUpdateReachesTheDeviceAndShowsItsNewVersion() {
        heaterInTheHomeList();
        ActivityFirmwareUpdate screen = Robolectric.buildActivity(ActivityFirmwareUpdate.class,
                forDevice(ActivityFirmwareUpdate.class)).setup().get();
        TextView versions = screen.findViewById(R.id.tv_new_version_logo);
        Await.until(() -> versions.isShown());
        // (?s) lets . cross line breaks, so the text must mention V2.0.0 and, somewhere after it,
        // V1.0.0, whatever lines they sit on.
        assertTrue(versions.getText().toString(), versions.getText().toString().matches("(?s).*V2\\.0\\.0.*V1\\.0\\.0.*"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_update_content)).getText().toString().contains("Faster heating"));

        screen.findViewById(R.id.cl_update).performClick();
        // The update area shows the updating text while the heater reports progress, and the
        // progress view is visible alongside it.
        Screens.await(screen.findViewById(R.id.cl_update), screen.getString(R.string.device_list_more_updating2));
        assertTrue(screen.findViewById(R.id.progress).isShown());
        // The screen finishing marks the end of the update, so the toast and both versions are
        // checked only after that.
        Await.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.device_list_more_update_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals("2.0.0", heater.version());
        assertEquals("2.0.0", TestApp.cloud.version(deviceId));

        // Reloading the list refreshes the SDK's cached device, so a second screen opens with
        // V.2.0.0 in its latest-version area.
        loadHomeList();
        ActivityFirmwareUpdate again = Robolectric.buildActivity(ActivityFirmwareUpdate.class,
                forDevice(ActivityFirmwareUpdate.class)).setup().get();
        Screens.await(again.findViewById(R.id.cl_latest_version_info), "V.2.0.0");
    }
}
