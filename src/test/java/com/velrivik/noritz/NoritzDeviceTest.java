package com.velrivik.noritz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The water heater's control screen switches the heater on: the screen sends PANEL_STATUS over MQTT,
 * the device stand-in on the broker takes the command, holds the new value and reports it back, and the
 * screen shows the heater on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NoritzDeviceTest {
    private static final String UID = "noritz-uid-1";

    @Test
    public void powerButtonSwitchesTheHeaterOnThroughTheDevice() throws Exception {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String productId = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        // what the heater holds, by name (type 3, byte)
        TestApp.cloud.addPoint(productId, 1, "PANEL_STATUS", 3, "0");
        TestApp.cloud.addPoint(productId, 2, "PARAM_ID_BOILER_WATER_PRESSURE", 3, "15");
        TestApp.cloud.addPoint(productId, 3, "MAL_FUNCTION", 3, "0");
        String deviceId = TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), productId, UID, "Boiler");
        DeviceStandIn heater = new DeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), productId, UID).online();

        AtomicReference<List<TBDevice>> devices = new AtomicReference<>();
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, false, new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask action, int count, List<TBDevice> data) {
                devices.set(data);
            }

            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        Await.until(() -> devices.get() != null);
        Await.until(() -> AppMqtt.instance().isCloudConnect());

        Got<List<FamilyEntity>> families = new Got<List<FamilyEntity>>() {};
        TSmartApi.TSmartFamily().getFamilyList(families);
        FamilyEvent event = new FamilyEvent();
        event.setFamilyEntity(families.await().data.get(0));
        EventBus.getDefault().postSticky(event);

        Intent intent = new Intent().putExtra("deviceId", deviceId);
        NoritzDeviceActivity screen = Robolectric.buildActivity(NoritzDeviceActivity.class, intent).setup().get();
        TextView status = screen.findViewById(R.id.tv_device_status);
        Await.until(() -> screen.getString(R.string.noritz_power_off).contentEquals(status.getText()));

        screen.findViewById(R.id.iv_device_power_switch_status).performClick();
        Await.until(() -> screen.getString(R.string.noritz_power_on).contentEquals(status.getText()));
        assertEquals("1", heater.value("PANEL_STATUS"));
        assertEquals(screen.getString(R.string.noritz_power_off),
                ((TextView) screen.findViewById(R.id.tv_device_power_switch_status)).getText().toString());
        heater.offline();
        EventBus.getDefault().removeStickyEvent(event);
    }
}
