/*
 * Drives the refrigerator panel through one long scenario: account and catalogue set-up, a
 * refrigerator online under the account, and its panel opened from the home list. Each panel
 * action is followed by Products.reported, so the refrigerator's report has reached the screen
 * before the next check; fridge.set changes a value from the refrigerator's side. The scenario
 * covers the child lock across a lost and regained connection, fridge and freezer targets set with
 * slide, the quick-freeze and power-saving modes, and an error code shown as a fault tip.
 */
package com.velrivik.refrigeratorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.velrivik.host.Products;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.refrigeratorlib.ui.RefrigeratorActivity;
import com.velrivik.stubs.device.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The refrigerator's panel, reached from the home list, against the device stand-in on the broker: what it sets
 * reaches the refrigerator, and it shows what the refrigerator reports (temperatures, mode, faults).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RefrigeratorTest {

    private static String text(RefrigeratorActivity panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void panelLocksSetsTemperaturesAndModesAndShowsAFault() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        Products.addTo(TestApp.cloud);
        DeviceStandIn fridge = Products.device(account, Products.FRIDGE, "fridge-uid-1", "Fridge");
        RefrigeratorActivity panel = Products.open("Fridge", RefrigeratorActivity.class);
        Switch lock = panel.findViewById(R.id.switch_child_lock);
        Await.until(() -> text(panel, R.id.text_device_title).equals("Fridge") && lock.isEnabled());

        lock.performClick();
        Products.reported(fridge, panel.deviceId, "ChildLock", "0"); // 0 locks
        assertFalse(panel.findViewById(R.id.bt_mode_quick_freeze).isEnabled());
        // the broker loses the locked refrigerator and finds it again: its temperatures stay locked
        TestApp.cloud.deviceConnected("fridge-uid-1", false);
        Await.until(() -> !lock.isEnabled());
        TestApp.cloud.deviceConnected("fridge-uid-1", true);
        Await.until(lock::isEnabled);
        // After reconnecting, the lock switch is usable again, but the fridge slider stays
        // disabled because the lock still holds.
        assertFalse(panel.findViewById(R.id.seek_cold_closet).isEnabled());
        lock.performClick();
        Products.reported(fridge, panel.deviceId, "ChildLock", "1");
        assertTrue(panel.findViewById(R.id.bt_mode_quick_freeze).isEnabled());

        // The fridge slider spans 2 to 8, so value 3 lies one sixth of the way along the track.
        slide(panel.findViewById(R.id.seek_cold_closet), 2, 8, 3);
        Products.reported(fridge, panel.deviceId, "FridgeTargetTemperature", "3");
        // The freezer slider spans -24 to -14, so -20 lies 0.4 of the way along.
        slide(panel.findViewById(R.id.seek_freeze), -24, -14, -20);
        Products.reported(fridge, panel.deviceId, "FreezerTargetTemperature", "-20");
        assertEquals("-20", text(panel, R.id.text_freeze_temp_set));
        fridge.set("FridgeTemperature", "32");
        Await.until(() -> text(panel, R.id.text_cold_closet_value).equals("3"));

        panel.findViewById(R.id.bt_mode_quick_freeze).performClick();
        // Quick-freeze is WorkingMode 4; in it the freezer target reads -22 instead of the -20 set
        // before.
        Products.reported(fridge, panel.deviceId, "WorkingMode", "4");
        assertEquals("-22", text(panel, R.id.text_freeze_temp_set));
        panel.findViewById(R.id.bt_mode_power_saving).performClick();
        // Power-saving is WorkingMode 2, and in it the fridge slider is disabled.
        Products.reported(fridge, panel.deviceId, "WorkingMode", "2");
        assertTrue(text(panel, R.id.text_device_mode_value).endsWith(panel.getString(R.string.refrigerator_power_save)));
        assertFalse(panel.findViewById(R.id.seek_cold_closet).isEnabled());

        // Error code 2 must bring up the fault tip with the sensor-fault text and disable the lock
        // switch.
        fridge.set("Error", "2");
        Await.until(() -> panel.findViewById(R.id.text_device_error_tip).getVisibility() == View.VISIBLE);
        assertEquals(panel.getString(R.string.refrigerator_reefer_sensor_fault), text(panel, R.id.text_device_error_tip));
        assertFalse(lock.isEnabled());
        fridge.offline();
    }

    /** Drags the seek bar to the value (its ends are min and max). */
    private static void slide(SeekBar bar, int min, int max, int value) {
        // x is the value's share of the range times the track width between the paddings, offset
        // by the left padding. For -24 to -14 and value -20 that is 0.4 of the track.
        float x = bar.getPaddingLeft() + (value - min) / (float) (max - min) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the track's left end, the minimum, and moves to x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }
}
