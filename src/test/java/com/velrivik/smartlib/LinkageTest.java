/*
 * Tests drive FragmentSmart, hosted in a bare AppCompatActivity, and the linkage, device,
 * device-action, timing and delay screens it starts, while data is set up and checked straight
 * through TSmartApi against TestApp's cloud. Robolectric does not launch started activities, so
 * each test reads the intent a click recorded, builds that screen with open, and for screens
 * started for a result passes the finished screen's result code and intent back with
 * receiveResult. Every controller built is kept in screens so closeScreens can tear it down along
 * with the sticky family event and DialogUtil's dialog. Await.until polls for cloud replies and
 * view updates, and find searches view trees by exact text. signIn must run first because it sets
 * familyId and product, which every helper reads.
 */
package com.velrivik.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.base.view.wheel.WheelPicker;
import com.velrivik.devicelist.ui.timing.TimingActivity;
import com.velrivik.host.Got;
import com.velrivik.host.Screens;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.smartlib.ui.FragmentSmart;
import com.velrivik.smartlib.ui.linkage.FragmentLinkage;
import com.velrivik.smartlib.ui.linkage.LinkageActivity;
import com.velrivik.smartlib.ui.scene.AddSceneDelayActivity;
import com.velrivik.smartlib.ui.scene.FragmentScene;
import com.velrivik.smartlib.ui.scene.SelectDeviceActionActivity;
import com.velrivik.smartlib.ui.scene.SelectDeviceActivity;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart tabs (FragmentSmart hosted in an activity, as README shows) and the linkage screens against the
 * stand-in cloud: the family's scenes and linkages in the two tabs; a linkage switched off and on from the list,
 * edited in LinkageActivity (name, condition rule, a delay action added through the delay screen) and deleted;
 * a linkage made on the screens of one device's point (condition) and another's (action), both then changed;
 * a scene executed from its tab reaching the device stand-in on the broker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LinkageTest {
    /**
     * Every controller built by hostSmart or open goes here, so closeScreens can end each screen a
     * test opened, including ones it never finished.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Both are set by signIn; putScene, putLinkage, detail and loadDevices read them, so they are
     * null until signIn has run.
     */
    private String familyId, product;

    @After
    public void closeScreens() {
        // Screens are paused, stopped and destroyed in the order they were built.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // The sticky FamilyEvent from signIn would otherwise stay on the default bus and be
        // delivered to screens that register in the next test.
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        // Any dialog still held by DialogUtil is dismissed so it does not carry over into the next
        // test.
        DialogUtil.dismissDialog();
    }

    @Test
    public void smartTabsShowTheFamilysScenesAndLinkages() {
        signIn();
        // The scene and linkage are stored before the fragment is built, so its first load already
        // includes them.
        putScene("Morning");
        putLinkage("Night heat");

        FragmentSmart smart = hostSmart();
        // The pager makes its tab fragments later, so tab returns null at first; this one wait
        // covers both the fragment appearing and the list reply arriving.
        Await.until(() -> find(tab(smart, FragmentScene.class), "Morning") != null);
        Await.until(() -> find(tab(smart, FragmentLinkage.class), "Night heat") != null);
        assertNotNull(find(tab(smart, FragmentLinkage.class), "Boiler")); // the device it acts on
        // The scene title is selected at start, so page 0 is the scene tab.
        assertTrue(smart.requireView().findViewById(R.id.tv_scene).isSelected());

        // The click moves the pager to page 1, the linkage tab, and moves the selected state to
        // the linkage title.
        smart.requireView().findViewById(R.id.tv_linkage).performClick();
        assertEquals(1, ((ViewPager) smart.requireView().findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(smart.requireView().findViewById(R.id.tv_linkage).isSelected());
    }

    @Test
    public void aLinkageSwitchesOffAndOnIsEditedAndDeleted() {
        signIn();
        // The id comes from the addLinkage reply; detail reads the stored linkage by this id after
        // each change.
        String linkageId = putLinkage("Night heat");
        FragmentSmart smart = hostSmart();
        // The linkage tab must be shown before its list can be waited on.
        smart.requireView().findViewById(R.id.tv_linkage).performClick();
        Await.until(() -> find(tab(smart, FragmentLinkage.class), "Night heat") != null);
        // The linkage tab's root view; after each edit screen closes, the later finds search it
        // again for the refreshed row.
        View list = tab(smart, FragmentLinkage.class);

        // the list's switch: a new linkage is off (enable 1); on, then off again
        Switch onOff = list.findViewById(R.id.switch_linkage);
        assertFalse(onOff.isChecked());
        onOff.setPressed(true);
        onOff.performClick();
        // The toast confirms the cloud reply reached the screen; the detail call then checks that
        // the stored value changed too.
        Await.until(() -> "Turned on".equals(ShadowToast.getTextOfLatestToast()));
        // Turned on, enable reads 0, the reverse of the off value 1 noted above.
        assertEquals(0, detail(linkageId).getEnable());
        onOff.performClick();
        Await.until(() -> "Turned off".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, detail(linkageId).getEnable());

        // "+" on the automation tab opens a new linkage
        smart.requireView().findViewById(R.id.image_add).performClick();
        // getNextStartedActivity removes the latest started intent, so each one is read right
        // after the click that started it.
        Intent add = shadowOf(smart.requireActivity()).getNextStartedActivity();
        assertEquals(LinkageActivity.class.getName(), add.getComponent().getClassName());
        // A new linkage is started without a linkageId extra; the edit intents below carry one.
        assertNull(add.getStringExtra("linkageId"));

        // edit: a new name, all conditions to be met, a delay action from the delay screen; save
        list.findViewById(R.id.image_edit).performClick();
        // Built from the recorded intent, the edit screen receives the linkage id and loads that
        // linkage.
        LinkageActivity edit = open(shadowOf(smart.requireActivity()).getNextStartedActivity(), LinkageActivity.class);
        View screen = edit.findViewById(android.R.id.content);
        // The linkage name appears only once the detail load has finished.
        Await.until(() -> find(screen, "Night heat") != null);
        assertNotNull(find(screen, "Power on")); // the condition
        name(edit, "Night boost");
        // One click switches the condition type; it is stored as conditionType 1, as asserted
        // below.
        edit.findViewById(R.id.tv_condition_type).performClick();
        assertEquals("When all conditions are met", ((TextView) edit.findViewById(R.id.tv_condition_type)).getText().toString());

        // Choosing Delay starts AddSceneDelayActivity for a result, which is read next.
        choose(edit, "Add action", "Delay");
        ShadowActivity.IntentForResult forDelay = shadowOf(edit).getNextStartedActivityForResult();
        AddSceneDelayActivity delay = open(forDelay.intent, AddSceneDelayActivity.class);
        // tv_right2 is the title bar's right action, which saves on every screen used here.
        delay.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(delay::isFinishing);
        // Without this hand-back the edit screen never learns of the delay, and no delay row
        // appears.
        shadowOf(edit).receiveResult(forDelay.intent, shadowOf(delay).getResultCode(), shadowOf(delay).getResultIntent());
        // The delay screen was saved without changing its value, so the new row shows 0 s.
        Await.until(() -> find(screen, "0 s") != null);

        edit.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(edit::isFinishing);
        // The list shows the new name only after the edit screen has saved and closed.
        Await.until(() -> find(list, "Night boost") != null);
        LinkageEntity saved = detail(linkageId);
        assertEquals(1, saved.getConditionType());
        // One condition remains: the edit changed the rule, not the condition.
        assertEquals(1, saved.getLinkageInputs().size());
        // Two actions: the original power-off action at index 0 and the delay appended at index 1.
        assertEquals(2, saved.getLinkageActions().size());
        assertEquals(2, saved.getLinkageActions().get(1).getActionType()); // the delay

        // delete from the edit screen
        list.findViewById(R.id.image_edit).performClick();
        LinkageActivity again = open(shadowOf(smart.requireActivity()).getNextStartedActivity(), LinkageActivity.class);
        Await.until(() -> find(again.findViewById(android.R.id.content), "Night boost") != null);
        again.findViewById(R.id.tv_delete_linkage).performClick();
        // tv_content2 is the button that confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.tv_content2).performClick();
        Await.until(again::isFinishing);
        Await.until(() -> find(list, "Night boost") == null);
        Got<LinkageEntity> gone = new Got<LinkageEntity>() {};
        // detail cannot be used here because it asserts a null message, and a deleted linkage
        // answers with an error.
        TSmartApi.TSmartSceneLinkage().linkageDetail(familyId, linkageId, gone);
        // The deleted linkage's detail request fails with this code, which the test pins.
        assertEquals(Integer.valueOf(200304), gone.await().code);
    }

    @Test
    public void aLinkageIsMadeOfDevicePointsOnTheScreensAndChanged() {
        signIn();
        // A second device of the same product, so it has the same Power point, placed in the
        // family's first room.
        TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-l-2", "Radiator");
        // The device pickers read the SDK's cached device list, so it has to be loaded before any
        // picker opens.
        loadDevices();
        FragmentSmart smart = hostSmart();
        LinkageActivity add = newLinkage(smart, "Warm up");

        // condition: Boiler's Power is On; action: Radiator's Power to On
        addThroughDevicePicker(add, "Add condition", "Boiler", 1);
        // Rows show the point name joined to the value name; Power starts at "0" (Off), and one
        // row down the wheel gives On, so "PowerOn".
        Await.until(() -> find(add.findViewById(R.id.rv_condition), "PowerOn") != null);
        addThroughDevicePicker(add, "Add action", "Radiator", 1);
        Await.until(() -> find(add.findViewById(R.id.rv_action), "PowerOn") != null);
        add.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(add::isFinishing);
        View list = tab(smart, FragmentLinkage.class);
        // The list row names the device its action controls, here Radiator.
        Await.until(() -> find(list, "Warm up") != null && find(list, "Radiator") != null);

        // edit: the condition to Off (a new pick), the action from its On (filled in) to Off
        list.findViewById(R.id.image_edit).performClick();
        Intent editing = shadowOf(smart.requireActivity()).getNextStartedActivity();
        // The new linkage's id is only known from the edit intent, since it was created on the
        // screens.
        String linkageId = editing.getStringExtra("linkageId");
        LinkageEntity made = detail(linkageId);
        // "1" is the On value picked for Boiler (uid-l-1); the action targets Radiator (uid-l-2).
        assertEquals("1", made.getLinkageInputs().get(0).getInputValue());
        assertEquals("uid-l-1", made.getLinkageInputs().get(0).getUid());
        assertEquals("uid-l-2", made.getLinkageActions().get(0).getUid());
        LinkageActivity edit = open(editing, LinkageActivity.class);
        Await.until(() -> find(edit.findViewById(R.id.rv_condition), "PowerOn") != null);
        ((View) find(edit.findViewById(R.id.rv_condition), "PowerOn").getParent()).performClick();
        // rows 0 confirms the wheel where it starts; since the condition's screen opens as a new
        // pick at the default "0", this gives Off.
        setPower(edit, 0, null);
        Await.until(() -> find(edit.findViewById(R.id.rv_condition), "PowerOff") != null);
        ((View) find(edit.findViewById(R.id.rv_action), "PowerOn").getParent()).performClick();
        // rows -1 drags the wheel down one row, from the filled-in On back to Off; "On" checks
        // that the existing value is shown.
        setPower(edit, -1, "On");
        Await.until(() -> find(edit.findViewById(R.id.rv_action), "PowerOff") != null);
        edit.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(edit::isFinishing);

        LinkageEntity saved = detail(linkageId);
        // Unchanged ids show that the edit updated the existing condition and action rather than
        // replacing them.
        assertEquals(made.getLinkageInputs().get(0).getId(), saved.getLinkageInputs().get(0).getId());
        assertEquals("0", saved.getLinkageInputs().get(0).getInputValue());
        assertEquals(made.getLinkageActions().get(0).getId(), saved.getLinkageActions().get(0).getId());
        // The action's stored command text must now name the PowerOff value.
        assertTrue(saved.getLinkageActions().get(0).getCommand().contains("PowerOff"));
    }

    @Test
    public void aLinkageGetsATimingConditionThatIsThenMoved() {
        signIn();
        // Only Boiler is needed, as the action's device; the timing condition needs no device.
        loadDevices();
        FragmentSmart smart = hostSmart();
        LinkageActivity add = newLinkage(smart, "Wake up");

        // condition: at 07:45 on Monday and Wednesday; action: Boiler's Power to On
        choose(add, "Add condition", "Timing");
        setTime(add, 7, 45, "Mon", "Wed");
        // A timing row shows "Timing" and the time in two-digit hours and minutes.
        Await.until(() -> find(add.findViewById(R.id.rv_condition), "Timing 07:45") != null);
        addThroughDevicePicker(add, "Add action", "Boiler", 1);
        add.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(add::isFinishing);
        View list = tab(smart, FragmentLinkage.class);
        Await.until(() -> find(list, "Wake up") != null);

        list.findViewById(R.id.image_edit).performClick();
        Intent editing = shadowOf(smart.requireActivity()).getNextStartedActivity();
        String linkageId = editing.getStringExtra("linkageId");
        LinkageConditionEntity made = detail(linkageId).getLinkageInputs().get(0);
        // The condition is stored with input type 1.
        assertEquals(1, made.getInputType());
        // The stored value reads as seconds 0, minute 45, hour 7, any day of the month, then days
        // 2,4 for the Monday and Wednesday ticked: a Quartz-style cron expression.
        assertEquals("0 45 7 ? * 2,4", made.getInputValue());

        // the condition opened again shows its time and days; moved to 21:10
        LinkageActivity edit = open(editing, LinkageActivity.class);
        Await.until(() -> find(edit.findViewById(R.id.rv_condition), "Timing 07:45") != null);
        ((View) find(edit.findViewById(R.id.rv_condition), "Timing 07:45").getParent()).performClick();
        // No days are passed, so the days loaded from the condition stay ticked, and the stored
        // days remain 2,4.
        setTime(edit, 21, 10);
        Await.until(() -> find(edit.findViewById(R.id.rv_condition), "Timing 21:10") != null);
        edit.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(edit::isFinishing);
        LinkageConditionEntity moved = detail(linkageId).getLinkageInputs().get(0);
        // Same id, so the timing condition was updated in place.
        assertEquals(made.getId(), moved.getId());
        assertEquals("0 10 21 ? * 2,4", moved.getInputValue());
    }

    @Test
    public void aSceneRunsFromItsTabOnTheDevice() {
        signIn();
        // A device client for Boiler's uid, connected to TestApp's broker; its Power starts at the
        // point's default "0".
        DeviceStandIn boiler = new DeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "uid-l-1").online();
        putScene("Morning");
        FragmentSmart smart = hostSmart();
        Await.until(() -> find(tab(smart, FragmentScene.class), "Morning") != null);
        assertEquals("0", boiler.value("Power"));

        // The execute control on the only scene row.
        tab(smart, FragmentScene.class).findViewById(R.id.text_execute).performClick();
        Await.until(() -> "Scene executed".equals(ShadowToast.getTextOfLatestToast()));
        // Power changing on the device shows the scene's command crossed the broker, not only that
        // the cloud accepted the request.
        Await.until(() -> "1".equals(boiler.value("Power")));
        // The device client is taken offline so its connection does not outlive the test.
        boiler.offline();
    }

    /** "+" on the automation tab: a new linkage screen, named. */
    private LinkageActivity newLinkage(FragmentSmart smart, String name) {
        smart.requireView().findViewById(R.id.tv_linkage).performClick();
        // The tab fragment may not exist yet after the pager moves, so the test waits for it.
        Await.until(() -> tab(smart, FragmentLinkage.class) != null);
        // tv_add_linkage is the add control inside the linkage tab, separate from the image_add
        // control in FragmentSmart's own layout.
        tab(smart, FragmentLinkage.class).findViewById(R.id.tv_add_linkage).performClick();
        LinkageActivity add = open(shadowOf(smart.requireActivity()).getNextStartedActivity(), LinkageActivity.class);
        // Naming the linkage first means each caller only has to add conditions and actions before
        // saving.
        name(add, name);
        return add;
    }

    /** The linkage's name through its name dialog. */
    private static void name(LinkageActivity linkage, String name) {
        linkage.findViewById(R.id.tv_linkage_name).performClick();
        // The latest dialog is the name dialog that the click just showed.
        Dialog input = ShadowDialog.getLatestDialog();
        ((InputLayoutView) input.findViewById(com.velrivik.base.R.id.input_content)).setText(name);
        // Confirming copies the typed name onto the linkage screen.
        input.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
    }

    /** The linkage screen's add footer tapped and one of the kinds it offers (Device, Timing, Delay) picked. */
    private static void choose(LinkageActivity linkage, String footer, String kind) {
        ((View) find(linkage.findViewById(android.R.id.content), footer).getParent()).performClick();
        // The choices dialog's decor view is searched until the wanted kind has been laid out.
        View choices = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Await.until(() -> find(choices, kind) != null);
        find(choices, kind).performClick();
    }

    /** From the linkage screen's add footer: Device → the device on the picker → its Power rows down the wheel → saved and handed back. */
    private void addThroughDevicePicker(LinkageActivity linkage, String footer, String device, int rows) {
        choose(linkage, footer, "Device");
        // Choosing Device starts SelectDeviceActivity for a result from the linkage screen.
        SelectDeviceActivity picker = open(shadowOf(linkage).getNextStartedActivityForResult().intent, SelectDeviceActivity.class);
        View pages = picker.findViewById(android.R.id.content);
        Await.until(() -> find(pages, device) != null);
        // Clicking the device starts SelectDeviceActionActivity from the picker, so setPower is
        // given the picker as its caller.
        find(pages, device).performClick();
        setPower(picker, rows, null);
        // The picker finishes only after it gets the action result back from setPower.
        Await.until(picker::isFinishing);
        // The picker's own intent serves as the request intent when its result is passed back.
        shadowOf(linkage).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The device action screen its caller opened: Power's wheel moved by rows, confirmed, saved; its result handed back. */
    private void setPower(Activity caller, int rows, String shown) {
        SelectDeviceActionActivity points = open(shadowOf(caller).getNextStartedActivityForResult().intent, SelectDeviceActionActivity.class);
        View screen = points.findViewById(android.R.id.content);
        Await.until(() -> find(screen, "Power") != null);
        // When shown is given, the screen must already display that value, as it does for an
        // existing action.
        if (shown != null) assertNotNull(find(screen, shown));
        ((View) find(screen, "Power").getParent()).performClick();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        WheelPicker wheel = wheelDialog.findViewById(com.velrivik.base.R.id.wp_data);
        // A synthetic drag: down at the wheel's middle, then move and up at the same x after 50
        // and 60 ms.
        long t = SystemClock.uptimeMillis();
        // The drag spans 40 dp per row; rows 1 at density 2 gives dy = -80 px, an upward drag,
        // while negative rows drag downward and 0 leaves the wheel still.
        float y = wheel.getHeight() / 2f, dy = -rows * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10f, y + dy, 0));
        // Confirming the wheel sets the point's value on the action screen; tv_right2 then saves
        // and closes it.
        wheelDialog.findViewById(com.velrivik.base.R.id.tv_confirm).performClick();
        points.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(points::isFinishing);
        // Passing the result back delivers the chosen point to whichever screen started this one.
        shadowOf(caller).receiveResult(points.getIntent(), shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
    }

    /** The timing screen its caller opened for a condition: the time set, the days ticked (an existing one shows its own), saved and handed back. */
    private void setTime(Activity caller, int hour, int minute, String... days) {
        TimingActivity timing = open(shadowOf(caller).getNextStartedActivityForResult().intent, TimingActivity.class);
        // A hidden action list shows that the timing screen was opened for a condition rather than
        // an action.
        assertEquals(View.GONE, timing.findViewById(R.id.rv_action).getVisibility());
        ((WheelPicker) timing.findViewById(R.id.wp_hour)).setSelectedItemPosition(hour);
        ((WheelPicker) timing.findViewById(R.id.wp_minute)).setSelectedItemPosition(minute);
        // Screens.await waits for the day's text under the week list and returns it; each click
        // ticks that day.
        for (String day : days) Screens.await(timing.findViewById(R.id.rv_week), day).performClick();
        timing.findViewById(com.velrivik.base.R.id.tv_right2).performClick();
        Await.until(timing::isFinishing);
        // The result carries the time and days back to the linkage screen, which then shows the
        // timing row.
        shadowOf(caller).receiveResult(timing.getIntent(), shadowOf(timing).getResultCode(), shadowOf(timing).getResultIntent());
    }

    /** The family's devices into the SDK's cache, as the home page's device list loads them (the device pickers read it). */
    private void loadDevices() {
        // An array, so the callback can set the flag the wait below reads.
        boolean[] loaded = {false};
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, false, new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask task, int count, List<TBDevice> data) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                // A failed load raises an AssertionError with the code and message.
                throw new AssertionError(code + " " + message);
            }
        });
        Await.until(() -> loaded[0]);
    }

    /** A new account with one family and its device "Boiler" (Power: 0 Off, 1 On); the family is the current one, as the home page posts it. */
    private void signIn() {
        String account = TestApp.register("secret1");
        // Logging in makes the new account current for the TSmartApi calls that follow.
        TestApp.login(account, "secret1");
        // A new account's first family becomes familyId, used by every later call.
        familyId = TestApp.cloud.familyIds(account).get(0);
        product = TestApp.cloud.addProduct("Heater", "Noritz", "1001", 1);
        // Point 1, "Power", defaults to "0" with two entries, Off then On, which is the order the
        // wheel rows follow.
        TestApp.cloud.addPoint(product, 1, "Power", 3, "0").entry("0", "Off").entry("1", "On");
        // uid-l-1 is the uid that putScene, putLinkage and the DeviceStandIn in the scene test all
        // use.
        TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-l-1", "Boiler");
        FamilyEntity family = new FamilyEntity();
        family.setId(familyId);
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(family);
        // Posted sticky, so screens built later still receive the family when they register.
        EventBus.getDefault().postSticky(event);
    }

    /** A scene put in place through the SDK: it powers the boiler on. */
    private void putScene(String name) {
        ITSmartSceneLinkage sdk = TSmartApi.TSmartSceneLinkage();
        Got<String> action = new Got<String>() {};
        // The action sets point 1 of uid-l-1 to 1, named "On".
        sdk.addSceneAction(familyId, "uid-l-1", "[{\"i\":1,\"t\":3,\"v\":1,\"n\":\"On\"}]", null, action);
        Got<JsonObject> scene = new Got<JsonObject>() {};
        // The scene refers to its action by the id from the action reply, so that reply must
        // arrive first.
        sdk.addScene(familyId, name, "3", 0, id(action.await().data), scene);
        // A null message marks a successful reply.
        assertNull(scene.await().message);
    }

    /** A linkage put in place through the SDK: "Boiler powered on" switches the boiler off. */
    private String putLinkage(String name) {
        ITSmartSceneLinkage sdk = TSmartApi.TSmartSceneLinkage();
        Got<String> condition = new Got<String>() {};
        // The condition watches point 1 of uid-l-1 becoming true, named "Power on".
        sdk.addLinkageCondition(familyId, "uid-l-1", 0, 0, 1, "true", "[{\"i\":1,\"t\":1,\"v\":true,\"n\":\"Power on\"}]", condition);
        Got<String> action = new Got<String>() {};
        sdk.addLinkageAction(familyId, 0, "uid-l-1", "[{\"i\":1,\"t\":1,\"v\":false,\"n\":\"Power off\"}]", null, null, action);
        Got<JsonObject> linkage = new Got<JsonObject>() {};
        // Both replies are awaited so the linkage can refer to the condition and action ids.
        sdk.addLinkage(familyId, name, "2", 0, id(condition.await().data), id(action.await().data), linkage);
        assertNull(linkage.await().message);
        // The new linkage's id is read from the reply's data object.
        return linkage.data.get("id").getAsString();
    }

    /**
     * Reads the stored linkage; the null-message assert fails the test if the request fails, so a
     * deleted linkage needs a direct call instead.
     */
    private LinkageEntity detail(String linkageId) {
        Got<LinkageEntity> detail = new Got<LinkageEntity>() {};
        TSmartApi.TSmartSceneLinkage().linkageDetail(familyId, linkageId, detail);
        assertNull(detail.await().message);
        return detail.data;
    }

    /** FragmentSmart in an app's activity, as README shows. */
    private FragmentSmart hostSmart() {
        // setup takes the host through create, start and resume, so it has a content view to add
        // the fragment to.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screens.add(host);
        FragmentSmart smart = new FragmentSmart();
        // commitNow attaches the fragment at once, so requireView works as soon as this returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, smart).commitNow();
        return smart;
    }

    private static View tab(FragmentSmart smart, Class<? extends Fragment> type) {
        // Returns the view of the first child fragment of that type; the pager adds these
        // fragments to FragmentSmart's child manager.
        for (Fragment f : smart.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f.requireView();
        return null; // the pager has not made it yet
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // A wrong target fails here with both class names, before any screen is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup brings the screen up to resumed with the given intent, so it reads its extras at
        // creation.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String id(String reply) {
        // Reply data arrives as JSON text, and its "id" field is read as a string.
        return JsonParser.parseString(reply).getAsJsonObject().get("id").getAsString();
    }

    /** The text view under root that shows text, or null. */
    private static TextView find(View root, String text) {
        // A null root returns null, so callers can pass tab's result before the tab exists.
        if (root == null) return null;
        // contentEquals compares the whole text, so a view whose text only contains the wanted
        // words does not match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            // Depth-first in child order: the first match found is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
