package com.velrivik.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.velrivik.base.view.wheel.WheelPicker;
import com.velrivik.devicelist.ui.timing.TimingListActivity;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.host.Screens;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A device's schedules: the list's "add" opens the schedule screen with the product's data points; a schedule
 * without an action is refused there; one is saved, edited, switched off in the list and deleted on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h800dp") // a phone on which the schedule's actions fit
public class TimingTest {
    /**
     * Set once the device exists; tasks() asks the cloud for this device's schedules.
     */
    private String deviceId;

    @Test
    public void scheduleIsSavedEditedSwitchedOffAndDeleted() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String product = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        // Point 1 is a type-3 enum starting at key 1, with Eco and Comfort. Point 2 is type 1,
        // runs from 35 to 60 and starts at 40. These ids and types reappear as i and t in the
        // saved command.
        TestApp.cloud.addPoint(product, 1, "Mode", 3, "1").entry("1", "Eco").entry("2", "Comfort");
        TestApp.cloud.addPoint(product, 2, "Temperature", 1, "40").range(35, 60);
        deviceId = TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-heater", "Heater");
        boolean[] listed = {false};
        // Waits for the family's device list to come back before the schedule screens open; a
        // failure ends the test with the cloud's message.
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask action, int count, List<TBDevice> data) {
                listed[0] = true;
            }

            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                throw new AssertionError(message);
            }
        });
        Await.until(() -> listed[0]);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), TimingListActivity.class)
                .putExtra("deviceId", deviceId).putExtra("productId", product);
        ActivityController<TimingListActivity> controller = Robolectric.buildActivity(TimingListActivity.class, open).setup();
        TimingListActivity list = controller.get();
        Activity add = Screens.open(clickAndFollow(list, list.findViewById(R.id.tv_add_timing)));
        View modeRow = Screens.row(add.findViewById(R.id.rv_action), "Mode");
        // Saving before any action is chosen must only show a toast and write nothing to the
        // cloud.
        add.findViewById(R.id.tv_right2).performClick(); // no action chosen yet
        assertEquals(add.getString(R.string.device_list_timing_action_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(tasks().isEmpty());

        ((WheelPicker) add.findViewById(R.id.wp_hour)).setSelectedItemPosition(7);
        ((WheelPicker) add.findViewById(R.id.wp_minute)).setSelectedItemPosition(30);
        Screens.await(add.findViewById(R.id.rv_week), "Mon").performClick();
        modeRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.tv_confirm).performClick(); // the wheel's choice: Eco
        Screens.await(modeRow, "Eco");
        add.findViewById(R.id.tv_right2).performClick();
        Await.until(add::isFinishing);
        TaskEntity saved = tasks().get(0);
        // The cron reads: seconds 0, minute 30 and hour 7 from the wheels at positions 30 and 7,
        // any day of the month, any month, and weekday 2 for the ticked Mon.
        assertEquals("0 30 7 ? * 2", saved.getCron());
        // Eco is entry key 1, so point 1 of type 3 is saved with v 1.
        assertEquals("[{\"i\":1,\"t\":3,\"v\":1,\"len\":0}]", saved.getCommand());

        controller.pause().resume(); // back on the list
        // The saved schedule's row shows 07:30; tapping it opens the edit screen.
        Activity edit = Screens.open(clickAndFollow(list, Screens.row(list.getWindow().getDecorView(), "07:30")));
        Screens.row(edit.findViewById(R.id.rv_action), "Temperature").performClick();
        Dialog temperature = ShadowDialog.getLatestDialog();
        ((SeekBar) temperature.findViewById(com.velrivik.base.R.id.seekBar)).setProgress(10);
        temperature.findViewById(com.velrivik.base.R.id.tv_confirm).performClick();
        Screens.await(edit.findViewById(R.id.rv_action), "45");
        edit.findViewById(R.id.tv_right2).performClick();
        Await.until(edit::isFinishing);
        // Both actions are now saved, in point order.
        assertEquals("[{\"i\":1,\"t\":3,\"v\":1,\"len\":0},{\"i\":2,\"t\":1,\"v\":45,\"len\":0}]", tasks().get(0).getCommand());

        controller.pause().resume();
        Switch enabled = Screens.row(list.getWindow().getDecorView(), "07:30").findViewById(R.id.tv_state);
        assertTrue(enabled.isChecked());
        enabled.setPressed(true); // a finger's tap
        enabled.performClick();
        enabled.setPressed(false);
        // Polls the cloud until the task's enable field reads 1 after the tap.
        Await.until(() -> tasks().get(0).getEnable() == 1);

        Activity delete = Screens.open(clickAndFollow(list, Screens.row(list.getWindow().getDecorView(), "07:30")));
        delete.findViewById(R.id.tv_delete_timing).performClick();
        Await.until(delete::isFinishing);
        assertTrue(tasks().isEmpty());
        // Once the list comes back after the delete, it shows its add label and no 07:30 row.
        controller.pause().resume();
        Screens.await(list.findViewById(R.id.tv_add_timing), list.getString(R.string.device_list_add_timing));
        assertNull(Screens.find(list.getWindow().getDecorView(), "07:30"));
    }

    /**
     * Taps the view and waits for the intent this screen starts, so the caller can open the next
     * screen from it.
     */
    private static Intent clickAndFollow(Activity screen, View view) {
        view.performClick();
        return Screens.next(screen);
    }

    /** The device's schedules as the cloud holds them. */
    private List<TaskEntity> tasks() {
        Got<List<TaskEntity>> got = new Got<List<TaskEntity>>() {};
        TSmartApi.TSmartDevice().deviceTaskList(deviceId, got);
        // A failed reply sets message, so null here means the list arrived.
        assertNull(got.await().message);
        return got.data;
    }
}
