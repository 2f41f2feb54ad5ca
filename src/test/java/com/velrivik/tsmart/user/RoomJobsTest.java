/*
 * Signs up a new account, gives its first family one water heater in the first room, opens the
 * home page, and then works the room screens by clicking views as a user would. The `home` field
 * is set only by homeWithHeater, and moveTheHeater, heaterIsIn and tabs all read it, so each test
 * must call homeWithHeater first. Results of cloud calls reach the views later, so checks poll
 * through Await.until, and tabs compares the home page's tab titles with an expected list. One
 * test adds, renames, fills, empties and deletes a room from room management; the other moves the
 * heater to a room made through TSmartApi and then to one made from the move screen.
 */
package com.velrivik.tsmart.user;

import static com.velrivik.host.Screens.enter;
import static com.velrivik.host.Screens.find;
import static com.velrivik.host.Screens.opened;
import static com.velrivik.host.Screens.returnTo;
import static com.velrivik.host.Screens.row;
import static com.velrivik.host.Screens.shows;
import static com.velrivik.host.Screens.tapInDialog;
import static com.velrivik.host.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.family.AddRoomActivity;
import com.velrivik.tsmart.user.ui.family.MoveToRoomActivity;
import com.velrivik.tsmart.user.ui.family.RoomManagementActivity;
import com.velrivik.tsmart.user.ui.family.RoomSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rooms of a family, from the home page against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RoomJobsTest {
    /**
     * The same list id holds the rows of RoomManagementActivity and of MoveToRoomActivity, so both
     * tests look rows up under it.
     */
    private static final int ROOMS = R.id.xrv_list_content_container;

    /**
     * Null until homeWithHeater builds the activity.
     */
    private HomePageActivity home;

    /** An account whose family has a water heater in its first room, on its home page. */
    private String homeWithHeater() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        // get(0) throws if the new account has no family, so registering must leave the account
        // with at least one family and room.
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String product = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        // The heater goes into the first room, which the room list shows as "Living Room" while
        // its home tab reads "Living...", as the next tabs call expects.
        TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-room-1", "Heater");
        // setup() runs create, start and resume, so the home page loads its family before the tabs
        // are polled.
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        tabs("All", "Living...");
        return familyId;
    }

    @Test
    public void aRoomIsAddedRenamedGivenADeviceAndDeleted() {
        homeWithHeater();
        home.findViewById(R.id.image_room_management).performClick();
        RoomManagementActivity rooms = opened(home, RoomManagementActivity.class);
        row(rooms, ROOMS, R.id.tv_room_name, "Living Room");

        rooms.findViewById(R.id.v_move_to_room).performClick();
        AddRoomActivity add = opened(rooms, AddRoomActivity.class);
        // Saving with no room ticked must only toast user_unselected_room and leave the screen
        // open.
        add.findViewById(R.id.tv_right2).performClick(); // nothing ticked yet
        toast(add.getString(R.string.user_unselected_room));
        CheckBox study = row(add, R.id.rv_room, R.id.cb_room_name, "Study").findViewById(R.id.cb_room_name);
        study.setPressed(true);
        study.performClick();
        add.findViewById(R.id.tv_right2).performClick();
        toast(add.getString(R.string.common_save_success));
        returnTo(rooms, add);

        // The newly added Study room now has its own row in room management.
        row(rooms, ROOMS, R.id.tv_room_name, "Study").performClick();
        RoomSettingActivity setting = opened(rooms, RoomSettingActivity.class);
        setting.findViewById(R.id.tv_room_name).performClick();
        enter("Office");
        shows(setting, R.id.tv_room_name_value, "Office");
        // Tapping the operation icon on the Heater row under "not in room" should move it into the
        // "in room" list, which the next line looks up.
        row(setting, R.id.rv_not_in_room, R.id.tv_device_name, "Heater").findViewById(R.id.image_operation).performClick();
        row(setting, R.id.rv_in_room, R.id.tv_device_name, "Heater");
        // The rename and the device change are only checked after this save and the return to room
        // management.
        setting.findViewById(R.id.tv_right2).performClick();
        returnTo(rooms, setting);
        // "Office" is short enough to show whole as a tab, unlike "Living Room".
        tabs("All", "Living...", "Office");
        // With one device assigned, the Office row must read user_device_num formatted with 1.
        assertEquals(home.getString(R.string.user_device_num, 1),
                ((TextView) row(rooms, ROOMS, R.id.tv_room_name, "Office").findViewById(R.id.tv_room_value)).getText().toString());

        row(rooms, ROOMS, R.id.tv_room_name, "Office").performClick();
        setting = opened(rooms, RoomSettingActivity.class);
        row(setting, R.id.rv_in_room, R.id.tv_device_name, "Heater").findViewById(R.id.image_operation).performClick();
        row(setting, R.id.rv_not_in_room, R.id.tv_device_name, "Heater");
        setting.findViewById(R.id.tv_right2).performClick();
        returnTo(rooms, setting);
        // With the heater removed, the count text becomes empty rather than a zero count; it is
        // polled because it changes only after the save reaches the views.
        Await.until(() -> "".contentEquals(((TextView) row(rooms, ROOMS, R.id.tv_room_name, "Office")
                .findViewById(R.id.tv_room_value)).getText()));

        row(rooms, ROOMS, R.id.tv_room_name, "Office").performClick();
        setting = opened(rooms, RoomSettingActivity.class);
        setting.findViewById(R.id.tv_delete_room).performClick();
        tapInDialog(R.id.text_confirm);
        returnTo(rooms, setting);
        tabs("All", "Living...");
        // find returns null once no row's name matches, so this waits for the deleted room to
        // leave the list.
        Await.until(() -> find(rooms.findViewById(ROOMS), R.id.tv_room_name, "Office") == null);
    }

    @Test
    public void aDeviceMovesToAnotherRoomAndToANewOne() {
        String familyId = homeWithHeater();
        Got<JsonObject> bath = new Got<JsonObject>() {};
        // The Bath room is made through the API, so it already exists when the move screen lists
        // rooms.
        TSmartApi.TSmartFamily().addRoom(new String[]{"Bath"}, familyId, bath);
        // The test treats a null message in the result as a successful add.
        assertNull(bath.await().message);

        MoveToRoomActivity move = moveTheHeater();
        row(move, ROOMS, R.id.text_room_name, "Bath").performClick();
        // Picking a room closes the move screen.
        Await.until(move::isFinishing);
        tabs("All", "Living...", "Bath");
        heaterIsIn("Bath");

        move = moveTheHeater();
        // This opens room creation instead of picking a row; the name typed next becomes the new
        // room and the heater's destination.
        move.findViewById(R.id.v_move_to_room).performClick(); // a new room
        enter("Garage");
        Await.until(move::isFinishing);
        tabs("All", "Living...", "Bath", "Garage");
        heaterIsIn("Garage");
    }

    /** Long-presses the heater on the home page and taps "move" in the edit bar. */
    private MoveToRoomActivity moveTheHeater() {
        View heater = row(home, R.id.rv_room_device_list, R.id.tv_device_list_device_name, "Heater");
        // performLongClick returns true only if a listener handled it; that long press puts the
        // home page into edit mode.
        assertTrue(heater.performLongClick());
        // Runs the posted main-thread work so the edit bar with text_move is shown before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.text_move).performClick();
        return opened(home, MoveToRoomActivity.class);
    }

    /** The home page leaves its edit mode and lists the heater under that room. */
    private void heaterIsIn(String room) {
        // The edit bar must hide first, then the heater's row must carry the new room name.
        Await.until(() -> home.findViewById(R.id.ll_device_bottom).getVisibility() != View.VISIBLE);
        Await.until(() -> {
            RecyclerView list = home.findViewById(R.id.rv_room_device_list);
            View row = find(list, R.id.tv_device_list_device_name, "Heater");
            // The row can be missing while the list refreshes, so null counts as not yet.
            return row != null && room.contentEquals(((TextView) row.findViewById(R.id.text_room_name)).getText());
        });
    }

    /** Waits for the home page's room tabs to read so. */
    private void tabs(String... titles) {
        // List equality compares element by element, so order and count of tabs both matter:
        // "All", "Living..." does not match "All", "Living...", "Office".
        Await.until(() -> titlesOf(home).equals(Arrays.asList(titles)));
    }

    private static List<String> titlesOf(Activity home) {
        TabLayout tabs = home.findViewById(R.id.tabLayout_device_list);
        List<String> titles = new ArrayList<>();
        // A missing TabLayout gives an empty list instead of throwing, and a tab without text is
        // added as "null".
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }
}
