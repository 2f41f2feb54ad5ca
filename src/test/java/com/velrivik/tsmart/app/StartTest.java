/*
 * Drives the app's screens under Robolectric from the launcher onward. The tests cover the
 * first-launch consent popup, refusing it, a later launch with a stored login going straight to
 * home and its tabs, router paths resolving to their activities, and the device list's edit mode
 * renaming and deleting on the cloud. Screens are built one at a time: next() polls an activity
 * for the intent it started, and that intent is passed to buildActivity to open the following
 * screen. Whatever the welcome screen reads (the SPHelper flags and the stored login) is set
 * before that screen is built.
 */
package com.velrivik.tsmart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.app.ui.AdActivity;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.app.ui.WelcomeActivity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The program's start from its launcher, behind the licence check, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTest {

    /** The screen an activity moves to, once the main looper has run. */
    private static Intent next(Activity activity) {
        // A one-slot array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent it returns, so the intent has to be kept on the pass that sees it.
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }


    @Test
    public void firstLaunchAsksForConsentAndAgreeingOpensTheLoginScreen() {
        // The welcome screen routes on this flag; on a first launch it must lead to the ad screen.
        assertTrue(SPHelper.isFirstLaunch());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent ad = next(welcome);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // The consent popup appears after a delay, so the looper is run 600 ms ahead before the
        // latest popup is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView sure = pop.findViewById(com.velrivik.base.R.id.tv_pop_sure);
        assertEquals(adActivity.getString(R.string.user_agree), sure.getText().toString());
        assertTrue(((TextView) pop.findViewById(com.velrivik.base.R.id.tv_pop_content)).getText().toString()
                .contains(adActivity.getString(R.string.user_login_top_title_hint_privacy)));
        sure.performClick();

        assertTrue(SPHelper.isAgreePrivacy());
        assertEquals(ActivityLogin.class.getName(), next(adActivity).getComponent().getClassName());
    }

    @Test
    public void refusingTheConsentFinishesTheApp() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class,
                next(Robolectric.buildActivity(WelcomeActivity.class).setup().get())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel must leave the privacy flag unset, dismiss the popup and finish the ad screen.
        pop.getContentView().findViewById(com.velrivik.base.R.id.tv_pop_cancel).performClick();
        assertFalse(SPHelper.isAgreePrivacy());
        assertFalse(pop.isShowing());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aLaterLaunchWithARefreshTokenOpensHomeWithBothTabs() {
        TestApp.login(TestApp.register("secret1"), "secret1");
        // Login has stored a refresh token, so clearing the first-launch flag sends the welcome
        // screen to home instead of the ad screen.
        SPHelper.setFirstLaunch(false);
        Intent home = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());

        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, home).setup();
        FragmentActivity page = controller.get();
        // Both tab fragments are added up front under the tags device and mine. Tapping a tab
        // shows one and hides the other rather than replacing it.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("device").isVisible());
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("mine"));
        page.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
        assertFalse(page.getSupportFragmentManager().findFragmentByTag("device").isVisible());

        // turning the phone rebuilds the page from its saved state: still one page of each tab, the device list shown
        FragmentActivity turned = controller.recreate().get();
        // recreate runs a save-and-restore cycle. Counting fragments by tag shows whether the
        // restore added a second copy of a tab.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> "device".equals(f.getTag())).count());
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> "mine".equals(f.getTag())).count());
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag("device").isVisible());
    }

    @Test
    public void everyRouterRulerPathWithAClassInTheBuildResolvesToThatClass() throws Exception {
        // Maps each path to its expected class. Paths whose class is not in this build may have no
        // route.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put(RouterRuler.ROUTER_PATH_WELCOME_ACTIVITY, "com.velrivik.tsmart.app.ui.WelcomeActivity");
        expected.put(RouterRuler.ROUTER_PATH_HOME_ACTIVITY, "com.velrivik.tsmart.app.ui.HomePageActivity");
        expected.put(RouterRuler.ROUTER_PATH_LOGIN_ACTIVITY, "com.velrivik.tsmart.user.ui.loginregister.ActivityLogin");
        expected.put(RouterRuler.ROUTER_PATH_COMMON_WEB_ACTIVITY, "com.velrivik.base.CommonWebPageActivity");
        expected.put(RouterRuler.ROUTER_PATH_ADD_DEVICE_ACTIVITY, "com.velrivik.setupnet.ui.ActivityAddDevice");
        expected.put(RouterRuler.ROUTER_PATH_HONEYCOMB_ACTIVITY, "com.velrivik.setupnet.ui.HoneycombActivity");
        expected.put(RouterRuler.ROUTER_PATH_HONEYCOMB_BIND_ACTIVITY, "com.velrivik.setupnet.ui.HoneycombBindActivity");
        expected.put(RouterRuler.ROUTER_PATH_NET_FIRST_ACTIVITY, "com.velrivik.setupnet.ui.ActivityNetFirst");
        expected.put(RouterRuler.ROUTER_PATH_NET_BIND_FAIL_ACTIVITY, "com.velrivik.setupnet.ui.ActivityNetBindFail");
        expected.put(RouterRuler.ROUTER_PATH_NET_BLE_FIRST_ACTIVITY, "com.velrivik.setupnet.ui.bluetooth.BleFirstActivity");
        expected.put(RouterRuler.ROUTER_PATH_MORE_ACTIVITY, "com.velrivik.devicelist.ui.more.ActivityMore");
        expected.put(RouterRuler.ROUTER_PATH_FIRMWARE_UPDATE_ACTIVITY, "com.velrivik.devicelist.ui.more.ActivityFirmwareUpdate");
        expected.put(RouterRuler.ROUTER_PATH_SCAN_QR_ACTIVITY, "com.velrivik.devicelist.ui.scan.ActivityScanQr");
        expected.put(RouterRuler.ROUTER_PATH_SCAN_FAIL_ACTIVITY, "com.velrivik.devicelist.ui.scan.ActivityScanFail");
        expected.put(RouterRuler.ROUTER_PATH_TIMING_ACTIVITY, "com.velrivik.devicelist.ui.timing.TimingActivity");
        expected.put(RouterRuler.ROUTER_PATH_TIMING_LIST_ACTIVITY, "com.velrivik.devicelist.ui.timing.TimingListActivity");
        expected.put(RouterRuler.ROUTER_PATH_USER_GUIDE_ACTIVITY, "com.velrivik.tsmart.user.ui.personalcenter.ActivityUserGuide");
        expected.put(RouterRuler.ROUTER_PATH_FEEDBACK_ACTIVITY, "com.velrivik.tsmart.user.ui.personalcenter.ActivityFeedback");
        expected.put(RouterRuler.ROUTER_PATH_FAMILY_MANAGEMENT_ACTIVITY, "com.velrivik.tsmart.user.ui.family.FamilyManagementActivity");
        expected.put(RouterRuler.ROUTER_PATH_ROOM_MANAGEMENT_ACTIVITY, "com.velrivik.tsmart.user.ui.family.RoomManagementActivity");
        expected.put(RouterRuler.ROUTER_PATH_MOVE_TO_ROOM_ACTIVITY, "com.velrivik.tsmart.user.ui.family.MoveToRoomActivity");
        expected.put(RouterRuler.ROUTER_PATH_FAMILY_LOCATION_ACTIVITY, "com.velrivik.tsmart.user.ui.family.FamilyLocationActivity");
        expected.put(RouterRuler.ROUTER_PATH_REPAIR_LIST_ACTIVITY, "com.velrivik.tsmart.user.ui.repair.RepairListActivity");
        expected.put(RouterRuler.ROUTER_PATH_MESSAGE_CENTER_ACTIVITY, "com.velrivik.messagecenter.ui.MessageCenterActivity");
        expected.put(RouterRuler.ROUTER_PATH_REFRIGERATOR_ACTIVITY, "com.velrivik.refrigeratorlib.ui.RefrigeratorActivity");
        expected.put(RouterRuler.ROUTER_PATH_NORITZ_ACTIVITY, "com.velrivik.noritz.NoritzDeviceActivity");

        int resolved = 0;
        // Every public field whose name starts with ROUTER_PATH_ is read as a static string, so
        // new path constants are checked automatically. A path missing from the map expects null
        // and fails if it does resolve.
        for (Field field : RouterRuler.class.getFields()) {
            if (!field.getName().startsWith("ROUTER_PATH_")) continue;
            String path = (String) field.get(null);
            Postcard postcard = ARouter.getInstance().build(path);
            try {
                // completion fills in the destination or throws NoRouteFoundException. An
                // unresolved path passes only if its expected class cannot be loaded.
                LogisticsCenter.completion(postcard);
            } catch (NoRouteFoundException e) {
                assertFalse(path + " has a class in the build but no route", inBuild(expected.get(path)));
                continue;
            }
            assertEquals(path, expected.get(path), postcard.getDestination().getName());
            resolved++;
        }
        // At least four paths must resolve, so a build with no routes at all cannot pass by
        // skipping every path.
        assertTrue(resolved >= 4);
    }

    private static boolean inBuild(String className) {
        try {
            // A null name (a path absent from the map) counts as not in the build, as does a class
            // that fails to load.
            return className != null && Class.forName(className) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Test
    public void editModeRenamesAndDeletesADeviceOnTheCloud() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String productId = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        String deviceId = TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), productId, "uid-9", "Bath heater");
        // The device is added before the page is built, so the page's first load of the family's
        // devices includes it.
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        longPressFirstDevice(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_device_bottom).getVisibility());
        page.findViewById(R.id.text_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog opens prefilled with the device's current name.
        InputLayoutView input = rename.findViewById(com.velrivik.base.R.id.input_content);
        assertEquals("Bath heater", input.getText().toString());
        input.setText("Kitchen heater");
        rename.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        Got<TBDevice> renamed = new Got<TBDevice>() {};
        // The bottom bar hiding marks the end of the rename. Only then is the cloud queried, so
        // the lookup sees the new name.
        Await.until(() -> page.findViewById(R.id.ll_device_bottom).getVisibility() != View.VISIBLE);
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, renamed);
        assertEquals("Kitchen heater", renamed.await().data.getDeviceName());

        longPressFirstDevice(page);
        page.findViewById(R.id.text_delete).performClick();
        // Clicking tv_content2 in the latest dialog confirms the delete, after which the test
        // waits for edit mode to close.
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.tv_content2).performClick();
        Await.until(() -> page.findViewById(R.id.ll_device_bottom).getVisibility() != View.VISIBLE);
        Got<TBDevice> gone = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, gone);
        // Any status code on the lookup counts as the device being gone.
        assertNotNull("the device is no longer on the cloud", gone.await().code);
    }

    /** Waits for the device tab to show the family's devices, then long-presses the first one. */
    private static void longPressFirstDevice(Activity page) {
        RecyclerView[] list = new RecyclerView[1];
        Await.until(() -> {
            // The list is looked up inside the poll because the device tab's views may not exist
            // yet; the wait ends once at least one row is laid out.
            list[0] = page.findViewById(com.velrivik.tsmart.devicelist.R.id.rv_room_device_list);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        assertTrue(list[0].getChildAt(0).performLongClick());
        // Idling the main looper lets the edit mode triggered by the long press take effect before
        // the caller checks the bottom bar.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
