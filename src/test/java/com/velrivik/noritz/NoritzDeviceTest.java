package com.velrivik.noritz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivik.base.CommonWebPageActivity;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.host.Got;
import com.velrivik.host.Products;
import com.velrivik.host.Screens;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.noritz.ui.MaintainTimeActivity;
import com.velrivik.noritz.ui.OutModeActivity;
import com.velrivik.noritz.ui.TimingModeSettingActivity;
import com.velrivik.noritz.ui.TimingTimeSettingActivity;
import com.velrivik.noritz.ui.UserSettingActivity;
import com.velrivik.noritz.view.RArcSeekBar;
import com.velrivik.noritz.vm.NoritzDeviceVM;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The water heater's screens, reached from the home list, against the device stand-in on the broker: the
 * screens send data points over MQTT, the device holds the new values and reports them, the screens show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NoritzDeviceTest {
    private DeviceStandIn heater;
    private String heaterId;

    /** An account with a Noritz heater online in its home, and the heater's panel opened from the home list. */
    private NoritzDeviceActivity openPanel() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        Products.addTo(TestApp.cloud);
        heater = Products.device(account, Products.NORITZ, "noritz-uid-1", "Boiler");
        NoritzDeviceActivity panel = Products.open("Boiler", NoritzDeviceActivity.class);
        heaterId = panel.deviceId;
        return panel;
    }

    private void reported(String point, String value) {
        Products.reported(heater, heaterId, point, value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the screen shows the text, by string resource. */
    private static void shows(Activity screen, int id, int string) {
        Await.until(() -> text(screen, id).equals(screen.getString(string)));
    }

    @Test
    public void panelSwitchesOnSetsTheTemperatureAndModeAndGreysWhenOffline() {
        NoritzDeviceActivity panel = openPanel();
        shows(panel, R.id.tv_device_status, R.string.noritz_power_off);
        panel.findViewById(R.id.iv_device_power_switch_status).performClick();
        shows(panel, R.id.tv_device_status, R.string.noritz_power_on);
        assertEquals("1", heater.value("PANEL_STATUS"));
        shows(panel, R.id.tv_device_power_switch_status, R.string.noritz_power_off);

        RArcSeekBar heating = panel.findViewById(R.id.seek_1_enable);
        Await.until(heating::isREnable);
        drag(heating, 45, 80, 60, 70);
        reported("PARAM_ID_BOILER_CH_TRG_TEMP", "700");

        heater.set("PARAM_ID_BOILER_DHW_SET_RANGE_UP", "46"); // the heater's own hot-water range: 35 to 46
        Await.until(() -> text(panel, R.id.tv_life_max_temp).equals("46 ℃"));
        assertEquals("35 ℃", text(panel, R.id.tv_life_min_temp));
        RArcSeekBar hotWater = panel.findViewById(R.id.seek_2_enable);
        hotWater.performClick(); // the hot-water arc comes forward; holding it switches to hot water
        hotWater.performLongClick();
        shows(panel, R.id.tv_device_mode, R.string.noritz_mode_bath);
        assertEquals("0", heater.value("PARAM_ID_BOILER_WORK_MODE"));
        drag(hotWater, 35, 46, 42, 46); // its top is the heater's maximum
        reported("PARAM_ID_BOILER_DHW_TRG_TEMP", "460");

        heater.offline();
        Await.until(() -> !panel.findViewById(R.id.iv_device_power_switch_status).isEnabled());
        assertFalse(panel.findViewById(R.id.tab_auto).isEnabled());
        assertFalse(hotWater.isREnable());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "device offline"
    }

    @Test
    public void aPanelLeftAndOpenedAgainIsTheOneThatTakesTheHeatersReports() {
        Intent toPanel = openPanel().getIntent();
        ActivityController<NoritzDeviceActivity> left = Robolectric.buildActivity(NoritzDeviceActivity.class, toPanel).setup();
        NoritzDeviceVM leftVm = left.get().getVm();
        int before = leftVm.getNoritzBean().getMaxLifeTemp();
        left.pause().stop().destroy();

        NoritzDeviceActivity again = Robolectric.buildActivity(NoritzDeviceActivity.class, toPanel).setup().get();
        heater.set("PARAM_ID_BOILER_DHW_SET_RANGE_UP", "46");
        Await.until(() -> text(again, R.id.tv_life_max_temp).equals("46 ℃"));
        assertEquals(before, leftVm.getNoritzBean().getMaxLifeTemp());
        heater.offline();
        Await.until(() -> !again.getVm().getNoritzBean().isOnline());
        assertTrue(leftVm.getNoritzBean().isOnline());
    }

    @Test
    public void moreRenamesOpensTheUserGuideAndUnbinds() {
        NoritzDeviceActivity panel = openPanel();
        TestApp.cloud.addGuide(Products.NORITZ, "Boiler guide", "https://guide.example/boiler");
        panel.findViewById(R.id.tv_right2).performClick();
        MoreActivity more = Screens.next(MoreActivity.class);

        more.findViewById(R.id.tv_more_device_name_title).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((InputLayoutView) rename.findViewById(com.velrivik.base.R.id.input_content)).setText("Kitchen boiler");
        rename.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        Await.until(() -> text(more, R.id.tv_more_device_name).equals("Kitchen boiler"));
        Got<TBDevice> held = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(panel.deviceId, held);
        assertEquals("Kitchen boiler", held.await().data.getDeviceName());

        more.findViewById(R.id.tv_more_device_user_help).performClick();
        Intent guide = Screens.nextIntent();
        assertEquals(CommonWebPageActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("https://guide.example/boiler", guide.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));

        more.findViewById(R.id.tv_more_device_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.tv_content2).performClick(); // "delete"
        Screens.next(HomePageActivity.class);
        assertTrue(panel.isFinishing());
        Got<TBDevice> gone = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(panel.deviceId, gone);
        assertNotNull(gone.await().code);
    }

    @Test
    public void settingsReachTheDevice() {
        NoritzDeviceActivity panel = openPanel();
        panel.findViewById(R.id.iv_device_power_switch_status).performClick(); // settings need the heater on
        shows(panel, R.id.tv_device_status, R.string.noritz_power_on);
        panel.findViewById(R.id.tv_right2).performClick();
        MoreActivity more = Screens.next(MoreActivity.class);

        more.findViewById(R.id.tv_more_device_setting_title).performClick();
        UserSettingActivity user = Screens.next(UserSettingActivity.class);
        user.findViewById(R.id.sw_setting_power_save_mode).performClick();
        reported("SAVE_POWER", "1");
        user.findViewById(R.id.tv_max_heating_temp_title).performClick(); // the wheel shows 80 ℃
        pick(-5);
        reported("PARAM_ID_BOILER_CH_SET_RANGE_UP", "75");
        Await.until(() -> text(user, R.id.tv_max_heating_temp_title_value).equals("75℃"));

        more.findViewById(R.id.tv_more_device_maintain_time_title).performClick();
        MaintainTimeActivity maintain = Screens.next(MaintainTimeActivity.class);
        heater.set("MAINTENACE_TIME", "1250");
        Await.until(() -> text(maintain, R.id.tv_maintain_time_value).equals("1250h"));

        panel.findViewById(R.id.tab_out).performClick();
        OutModeActivity out = Screens.next(OutModeActivity.class);
        out.findViewById(R.id.sw_setting_out_set).performClick();
        reported("GOOUT_FLG", "1");
        out.findViewById(R.id.tv_out_time_setting_title).performClick(); // the wheel shows "unlimited"
        pick(3);
        Await.until(() -> text(out, R.id.tv_out_time_setting_value).equals("3h"));
        assertEquals("3", heater.value("GOOUT_MODE_TIME"));

        panel.findViewById(R.id.tab_timing).performClick();
        TimingModeSettingActivity timing = Screens.next(TimingModeSettingActivity.class);
        timing.findViewById(R.id.tv_timing_mode_time_setting_title).performClick();
        TimingTimeSettingActivity hours = Screens.next(TimingTimeSettingActivity.class);
        hours.findViewById(R.id.cb_time_section_title_6).performClick(); // programme 1 heats 6:00 to 8:00
        hours.findViewById(R.id.cb_time_section_title_7).performClick();
        hours.findViewById(R.id.tv_right1).performClick();
        Await.until(hours::isFinishing);
        reported("CUSTOM_WARM_TIME_PERIOD", "C00000000000");
        timing.findViewById(R.id.tv_timing_mode_setting_title).performClick();
        pick(1);
        shows(timing, R.id.tv_timing_mode_setting_value, R.string.noritz_timing_program_1);
        assertEquals("1", heater.value("CUSTOM_TIMING_MODE_SELECT"));
    }

    /** Turns the wheel of the setting dialog by steps items (negative: up the list) and confirms. */
    private static void pick(int steps) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.wp_item);
        float item = 40 * wheel.getResources().getDisplayMetrics().density, y = 100;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y - steps * item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y - steps * item, 0));
        dialog.findViewById(R.id.text_confirm).performClick();
    }

    /** Drags the arc from the value it shows to another (its arc runs 270° clockwise from 135°, min to max). */
    private static void drag(RArcSeekBar arc, int min, int max, int from, int to) {
        long t = SystemClock.uptimeMillis();
        float[] a = onArc(arc, min, max, from), b = onArc(arc, min, max, to);
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    private static float[] onArc(View arc, int min, int max, int value) {
        double angle = Math.toRadians(135 + 270.0 * (value - min) / (max - min));
        float r = Math.min(arc.getWidth(), arc.getHeight()) * 0.4f;
        return new float[]{(float) (arc.getWidth() / 2f + r * Math.cos(angle)), (float) (arc.getHeight() / 2f + r * Math.sin(angle))};
    }
}
