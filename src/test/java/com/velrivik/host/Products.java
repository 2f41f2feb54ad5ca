package com.velrivik.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.lib.Await;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.devicelist.R;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.robolectric.Robolectric;

/**
 * The products whose control panels the app has, under the productIds HomePageActivity opens them by, with the
 * data points their devices hold (names as the noritz and refrigeratorlib screens read and send them; types as
 * DataTypeEnum numbers them; values where a new device starts), for the stand-in cloud's catalogue; and reaching
 * a device's panel from the home list.
 */
public final class Products {
    public static final String NORITZ = "59ee27258eb64d6c9ece2284d3e4d37a";
    public static final String FRIDGE = "d141a1d94b784fcd845af391aef0a016", FRIDGE_2 = "53e34e37a4e04ab9bbcbf3b582fcf234";

    /**
     * Type numbers handed to addPoint, in DataTypeEnum's numbering.
     */
    private static final int BYTE = 3, SHORT = 1, SIGNED_SHORT = 2, INT = 5, SIGNED_BYTE = 7, VARCHAR = 8;

    private Products() {
    }

    /** Puts the Noritz water heater and the two refrigerators into the cloud's catalogue. */
    public static void addTo(StandInCloud cloud) {
        cloud.addProduct(NORITZ, "Water heater", "Noritz gas boiler", "GQ-1650", 1);
        // Each row holds a name, a type and a starting value. The SHORT temperatures read as ten
        // times their byte ranges: 600 sits in 45..80 as 60, and 420 in 35..48 as 42.
        Object[][] heater = {
                {"PANEL_STATUS", BYTE, "0"}, {"PARAM_ID_BOILER_WORK_MODE", BYTE, "1"}, {"SYS_WORK_MODE", BYTE, "1"},
                {"PARAM_ID_BOILER_CH_TRG_TEMP", SHORT, "600"}, {"PARAM_ID_BOILER_CH_SET_RANGE_DOWN", BYTE, "45"},
                {"PARAM_ID_BOILER_CH_SET_RANGE_UP", BYTE, "80"}, {"PARAM_ID_BOILER_DHW_TRG_TEMP", SHORT, "420"},
                {"PARAM_ID_BOILER_DHW_SET_RANGE_DOWN", BYTE, "35"}, {"PARAM_ID_BOILER_DHW_SET_RANGE_UP", BYTE, "48"},
                {"GOOUT_FLG", BYTE, "0"}, {"GOOUT_MODE_TIME", BYTE, "0"}, {"CUSTOM_TIMING_MODE_SELECT", BYTE, "0"},
                {"CUSTOM_WARM_TIME_PERIOD", VARCHAR, "000000000000"}, {"PREHEAT_ONOFF", BYTE, "0"},
                {"OVER_TEMP_LOCK", BYTE, "0"}, {"SAVE_POWER", BYTE, "0"}, {"GOOUT_MODE_CORRECTING_TEMP", BYTE, "0"},
                {"WATER_VOLUME", BYTE, "0"}, {"MAL_FUNCTION", SHORT, "0"}, {"PARAM_ID_BOILER_FILE_STATUS", BYTE, "0"},
                {"PARAM_ID_BOILER_WATER_PRESSURE", BYTE, "15"}, {"WATER_PRESSURE_REPORT", BYTE, "0"},
                {"MAINTENACE_TIME", INT, "0"}, {"BOILER_BURNING_TIME", INT, "0"}};
        addPoints(cloud, NORITZ, heater);
        // The fridge temperatures follow the same scale: FridgeTemperature 50 beside a target of
        // 5, and -180 beside -18.
        Object[][] fridge = {
                {"ChildLock", BYTE, "1"}, {"WorkingMode", BYTE, "0"}, {"FridgeTargetTemperature", SIGNED_BYTE, "5"},
                {"FreezerTargetTemperature", SIGNED_BYTE, "-18"}, {"FridgeTemperature", SIGNED_SHORT, "50"},
                {"FreezerTemperature", SIGNED_SHORT, "-180"}, {"Error", BYTE, "0"}, {"LoadStatus", BYTE, "0"},
                {"CX", VARCHAR, "0"}};
        // Both refrigerators get the same points. The model comes from the first four characters
        // of the id, giving "BCD-d141" and "BCD-53e3".
        for (String id : new String[]{FRIDGE, FRIDGE_2}) {
            cloud.addProduct(id, "Refrigerator", id.equals(FRIDGE) ? "Refrigerator" : "Refrigerator 2", "BCD-" + id.substring(0, 4), 1);
            addPoints(cloud, id, fridge);
        }
    }

    private static void addPoints(StandInCloud cloud, String productId, Object[][] points) {
        for (int i = 0; i < points.length; i++) {
            // A point's id is its row position plus one, so reordering the rows renumbers the
            // points.
            cloud.addPoint(productId, i + 1, (String) points[i][0], (Integer) points[i][1], (String) points[i][2]);
        }
    }

    /** A device of the product in the account's first family and room, online on the broker. */
    public static DeviceStandIn device(String account, String productId, String uid, String name) {
        // Always the first family and its first room.
        String familyId = TestApp.cloud.familyIds(account).get(0);
        TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), productId, uid, name);
        // The device comes online on the broker as soon as it is made.
        return new DeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), productId, uid).online();
    }

    /** Waits until the device holds the value and its report of it has reached the app (the device the app holds). */
    public static void reported(DeviceStandIn device, String deviceId, String point, String value) {
        Await.until(() -> value.equals(device.value(point))
                && value.equals(TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId).getDataPoint(point).getValue()));
    }

    /** Opens the home page, waits for the device in its list and taps it: the panel that opens for its product. */
    public static <T extends Activity> T open(String deviceName, Class<T> panel) {
        // The home page is built only after the app's MQTT cloud link is up.
        Await.until(() -> AppMqtt.instance().isCloudConnect());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View[] item = new View[1];
        // Assigning inside the condition keeps the view that was found.
        Await.until(() -> (item[0] = find(home.getWindow().getDecorView(), deviceName)) != null);
        item[0].performClick();
        return Screens.next(panel);
    }

    /** The list item that shows the device's name. */
    private static View find(View view, String deviceName) {
        // Climbs from the name text to the list item, the direct child of the RecyclerView.
        if (view.getId() == R.id.tv_device_list_device_name && deviceName.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            return view;
        }
        // Leaf views end the loop at once, because the instanceof check runs on every pass.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), deviceName);
            if (found != null) return found;
        }
        return null;
    }
}
