/*
 * Checks that the repair-point screen for a device shows region lists one level at a time in a
 * popup and then lists the repair points of the region chosen last. The cloud gets two regions
 * under parent id 1, a city under Guangdong, and two districts under that city with one repair
 * point each.
 */
package com.velrivik.devicelist;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velrivik.devicelist.ui.more.ActivityMaintain;
import com.velrivik.host.TestApp;
import com.velrivik.host.Screens;
import com.velrivik.lib.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The repair-point finder lists the cloud's regions level by level and then the repair points of the chosen one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MaintainTest {

    @Test
    public void regionsAreChosenLevelByLevelAndTheirRepairPointsListed() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String product = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        String deviceId = TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-heater", "Heater");
        // addRegion returns the new region's id, which the next level uses as its parent.
        int province = TestApp.cloud.addRegion(1, "Guangdong");
        TestApp.cloud.addRegion(1, "Hunan");
        int city = TestApp.cloud.addRegion(province, "Shenzhen");
        TestApp.cloud.addRepairPoint(TestApp.cloud.addRegion(city, "Nanshan"), "Nanshan Service", "1 Keyuan Road", "0755-1111");
        TestApp.cloud.addRepairPoint(TestApp.cloud.addRegion(city, "Futian"), "Futian Service", "2 Shennan Road", "0755-2222");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityMaintain.class).putExtra("deviceId", deviceId);
        Activity screen = Robolectric.buildActivity(ActivityMaintain.class, open).setup().get();
        // The region picker is a popup window the screen opens by itself, so the test waits for it
        // before looking for rows.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Finding Hunan means the first-level list has loaded both provinces.
        Screens.await(regions, "Hunan");
        for (String region : new String[]{"Guangdong", "Shenzhen", "Nanshan"}) {
            View row = Screens.row(regions, region);
            // performItemClick needs the row's own ListView and position, which come from the
            // row's parent instead of a fixed view id.
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        }

        View page = screen.getWindow().getDecorView();
        Screens.await(page, "Nanshan Service");
        Screens.await(page, "1 Keyuan Road");
        // Futian lies in the same city but was not chosen, so its repair point must not appear.
        assertNull(Screens.find(page, "Futian Service"));
    }
}
