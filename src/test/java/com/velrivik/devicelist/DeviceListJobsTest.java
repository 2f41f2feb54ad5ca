/*
 * Runs the home screen against the test cloud and MQTT broker and follows one device's online
 * state, a change of family, and the room tabs. The account gets two families: the first holds
 * Heater in its first room, and Beach House holds Boiler in its second room. page() finds the view
 * of the room tab shown and gives null while the pager has no such page. status() waits until that
 * view lists the named device before reading its status text, so each check polls instead of
 * reading once.
 */
package com.velrivik.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrivik.host.TestApp;
import com.velrivik.host.Screens;
import com.velrivik.lib.Await;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.devicelist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home device list: a device's online state follows its device stand-in joining and leaving the broker;
 * the title switches to the account's other family, whose room tabs and devices the list then shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DeviceListJobsTest {

    @Test
    public void listFollowsTheDevicesOnlineStateTheFamilyAndTheRoomTab() {
        StandInCloud cloud = TestApp.cloud;
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        // The family created with the account is the one the home screen opens on, which is why
        // Heater is the first device looked for.
        String home = cloud.familyIds(account).get(0);
        String product = cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        cloud.addDevice(home, cloud.roomIds(home).get(0), product, "uid-heater", "Heater");
        String beach = cloud.addFamily(account, "Beach House", "Bedroom", "Study");
        cloud.addDevice(beach, cloud.roomIds(beach).get(1), product, "uid-boiler", "Boiler");
        // Creating the device object does not connect it, so the list first shows Heater as
        // offline.
        DeviceStandIn heater = new DeviceStandIn(cloud, TestApp.broker.hostPort(), product, "uid-heater");

        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        String online = page.getString(R.string.device_text_for_status_on_line);
        String offline = page.getString(R.string.device_text_for_status_off_line);
        assertEquals(offline, status(page, "Heater"));
        // the online notice goes to the topic the app subscribes to after its MQTT login
        Await.until(() -> TestApp.broker.subscribed(cloud.userId(account) + "/business/response/v2"));
        heater.online();
        Await.until(() -> online.equals(status(page, "Heater")));
        heater.offline();
        Await.until(() -> offline.equals(status(page, "Heater")));

        TextView title = page.findViewById(R.id.text_title);
        title.performClick();
        // Clicking the title opens a popup window listing the account's families, and the row is
        // found by its name.
        View families = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.row(families, "Beach House").performClick();
        Await.until(() -> "Beach House".contentEquals(title.getText()));
        TabLayout tabs = page.findViewById(R.id.tabLayout_device_list);
        // The three tabs are the all-devices tab plus Bedroom and Study; waiting for Study at
        // index 2 makes sure the new family's rooms have replaced the old ones.
        Await.until(() -> tabs.getTabCount() == 3 && "Study".contentEquals(tabs.getTabAt(2).getText()));
        assertEquals(offline, status(page, "Boiler")); // the "all devices" tab
        // Heater belongs to the first family, so after the switch the shown tab must not list it.
        assertNull(Screens.find(page(page), "Heater"));

        tabs.getTabAt(1).view.performClick(); // Bedroom
        // A null page means the pager has not caught up with the click yet; one child means the
        // Bedroom list holds nothing but its add tile.
        Await.until(() -> page(page) != null && ((RecyclerView) page(page).findViewById(R.id.rv_room_device_list)).getChildCount() == 1);
        assertNull(Screens.find(page(page), "Boiler")); // only the "add" tile
        tabs.getTabAt(2).view.performClick(); // Study
        assertEquals(offline, status(page, "Boiler"));
    }

    /** The view of the room tab shown. */
    private static View page(HomePageActivity page) {
        ViewPager pager = page.findViewById(R.id.view_pager_device);
        // Giving null when the current index is past the adapter's count lets callers keep polling
        // instead of failing on getItem.
        if (pager.getCurrentItem() >= pager.getAdapter().getCount()) return null;
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return shown.getView();
    }

    /** The state the shown room tab gives the device of that name, once it lists it. */
    private static String status(HomePageActivity page, String name) {
        // Polls until the row appears, so a list still loading is waited for rather than read
        // empty.
        Await.until(() -> Screens.find(page(page), name) != null);
        View row = Screens.row(page(page), name);
        return ((TextView) row.findViewById(R.id.tv_device_list_device_status)).getText().toString();
    }
}
