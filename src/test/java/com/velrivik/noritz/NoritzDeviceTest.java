package com.velrivik.noritz;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.AppMqtt;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The water heater's control screen switches the heater on: the screen sends PANEL_STATUS over MQTT,
 * a device stand-in on the broker takes the command, holds the new value and reports it back, and the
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
        String deviceId = TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), productId, UID, "Boiler");
        TestApp.cloud.setOnline(deviceId, true);
        // what the heater holds: name -> {pointIndex, type 3 (byte), value}
        Map<String, int[]> points = new HashMap<>();
        points.put("PANEL_STATUS", new int[]{1, 0});
        points.put("PARAM_ID_BOILER_WATER_PRESSURE", new int[]{2, 15});
        points.put("MAL_FUNCTION", new int[]{3, 0});
        for (Map.Entry<String, int[]> p : points.entrySet()) {
            TestApp.cloud.setPoint(deviceId, p.getKey(), p.getValue()[0], 3, String.valueOf(p.getValue()[1]));
        }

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
        MqttClient device = heaterStandIn(productId, points);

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
        assertEquals(1, points.get("PANEL_STATUS")[1]);
        assertEquals(screen.getString(R.string.noritz_power_off),
                ((TextView) screen.findViewById(R.id.tv_device_power_switch_status)).getText().toString());
        device.disconnect();
        EventBus.getDefault().removeStickyEvent(event);
    }

    /** The heater on the broker: applies each data-point command it is sent and reports the new values by name. */
    private static MqttClient heaterStandIn(String productId, Map<String, int[]> points) throws Exception {
        MqttClient client = new MqttClient("tcp://" + TestApp.broker.hostPort(), UID, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("device/" + UID);
        options.setPassword(new char[0]);
        client.connect(options);
        client.subscribe(productId + "/" + UID + "/download/point/data", 0, (topic, message) -> {
            JsonObject command = JsonParser.parseString(new String(message.getPayload())).getAsJsonObject();
            JsonObject changed = new JsonObject();
            for (JsonElement data : command.getAsJsonArray("data")) {
                JsonArray attributes = data.getAsJsonObject().getAsJsonArray("command");
                for (JsonElement a : attributes) {
                    int index = a.getAsJsonObject().get("i").getAsInt();
                    for (Map.Entry<String, int[]> p : points.entrySet()) {
                        if (p.getValue()[0] != index) continue;
                        p.getValue()[1] = a.getAsJsonObject().get("v").getAsInt();
                        JsonObject value = new JsonObject();
                        value.addProperty("i", index);
                        value.addProperty("t", 3);
                        value.addProperty("v", String.valueOf(p.getValue()[1]));
                        changed.add(p.getKey(), value);
                    }
                }
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("mac", "");
            rec.add("command", changed);
            JsonArray data = new JsonArray();
            data.add(rec);
            JsonObject common = new JsonObject();
            common.addProperty("productId", productId);
            common.addProperty("uid", UID);
            JsonObject report = new JsonObject();
            report.addProperty("method", "command");
            report.add("common", common);
            report.add("data", data);
            new Thread(() -> {
                try {
                    client.publish(productId + "/" + UID + "/upload/point/data", report.toString().getBytes(), 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        });
        return client;
    }
}
