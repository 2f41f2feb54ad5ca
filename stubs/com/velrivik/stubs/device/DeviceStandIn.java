package com.velrivik.stubs.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.stubs.cloud.StandInCloud.Point;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a T-Smart Wi-Fi device on the cloud's MQTT broker (the device itself is not rebuilt). It logs in as
 * "device/&lt;uid&gt;" with its uid as client id, so the cloud's online flag and the app's online notice follow it
 * connecting and leaving. It holds a value for each data point that its product defines in the stand-in cloud's
 * catalogue, starting from the point's value there; it takes the data-point commands the app sends
 * (AppMqtt.sendDataPoint: &lt;productId&gt;/&lt;uid&gt;/download/point/data), holds the new values and reports them
 * by point name on &lt;productId&gt;/&lt;uid&gt;/upload/point/data (method "command", as AppMqtt and TBDevice read it,
 * mac = its uid, the extAddr the cloud gives it). Told to upgrade by the cloud (.../download/upgrade), it reports its
 * progress and at 100 its new version on .../upload/upgrade (method "upgradeProgress"); the cloud passes that on to
 * the topic AppMqtt.setFirmwareUpdateResultCallback listens to.
 */
public class DeviceStandIn {
    private static final long UPGRADE_STEP_MS = 300;

    private final String broker, productId, uid;
    private final Map<String, Point> points = new LinkedHashMap<>();  // by name
    private final Map<String, String> values = new LinkedHashMap<>(); // by name
    private final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "device stand-in");
        t.setDaemon(true);
        return t;
    });
    private volatile String version = "1.0.0";
    private volatile MqttClient client;

    /** A device of the product with this uid; broker is the broker's host:port (StandInBroker.hostPort()). */
    public DeviceStandIn(StandInCloud cloud, String broker, String productId, String uid) {
        this.broker = broker;
        this.productId = productId;
        this.uid = uid;
        for (Point p : cloud.points(productId)) {
            points.put(p.name, p);
            values.put(p.name, p.value);
        }
    }

    /** Connects to the broker, takes commands and reports all its points. */
    public synchronized DeviceStandIn online() {
        try {
            client = new MqttClient("tcp://" + broker, uid, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    received(topic, JsonParser.parseString(new String(message.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("device/" + uid);
            options.setPassword(new char[0]);
            client.connect(options);
            client.subscribe(productId + "/" + uid + "/download/#", 0);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
        report(values.keySet());
        return this;
    }

    /** Leaves the broker (if it is on it). */
    public void offline() {
        MqttClient c = client;
        client = null;
        if (c == null) return;
        try {
            c.disconnect();
            c.close();
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isOnline() {
        MqttClient c = client;
        return c != null && c.isConnected();
    }

    /** The value the device holds for the point of that name. */
    public synchronized String value(String name) {
        return values.get(name);
    }

    /** The device changes a point by itself (a button on it, a sensor, an alarm or fault) and reports it when online. */
    public synchronized void set(String name, String value) {
        if (!points.containsKey(name)) throw new IllegalArgumentException("the product has no point " + name);
        values.put(name, value);
        if (isOnline()) report(Collections.singleton(name));
    }

    public String version() {
        return version;
    }

    private synchronized void received(String topic, JsonObject msg) {
        if (topic.endsWith("/download/point/data")) {
            Set<String> changed = new LinkedHashSet<>();
            for (JsonElement data : msg.getAsJsonArray("data")) {
                for (JsonElement a : data.getAsJsonObject().getAsJsonArray("command")) {
                    int index = a.getAsJsonObject().get("i").getAsInt();
                    for (Point p : points.values()) {
                        if (p.index != index) continue;
                        values.put(p.name, a.getAsJsonObject().get("v").getAsString());
                        changed.add(p.name);
                    }
                }
            }
            report(changed);
        } else if (topic.endsWith("/download/upgrade")) {
            String to = msg.getAsJsonObject("data").get("version").getAsString();
            for (int status : new int[]{0, 50, 100}) {
                out.execute(() -> {
                    sleep();
                    if (status == 100) version = to;
                    JsonObject progress = new JsonObject();
                    progress.addProperty("mac", uid);
                    progress.addProperty("status", status);
                    progress.addProperty("version", version);
                    publish("upgrade", "upgradeProgress", progress);
                });
            }
        }
    }

    /** Reports the points of these names with their values, by name. */
    private void report(Collection<String> names) {
        JsonObject command = new JsonObject();
        for (String name : names) {
            JsonObject a = new JsonObject();
            a.addProperty("i", points.get(name).index);
            a.addProperty("t", points.get(name).dataType);
            a.addProperty("v", values.get(name));
            command.add(name, a);
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("mac", uid);
        rec.add("command", command);
        out.execute(() -> publish("point/data", "command", rec));
    }

    private void publish(String what, String method, JsonObject rec) {
        JsonObject common = new JsonObject();
        common.addProperty("productId", productId);
        common.addProperty("uid", uid);
        JsonArray data = new JsonArray();
        data.add(rec);
        JsonObject msg = new JsonObject();
        msg.addProperty("method", method);
        msg.add("common", common);
        msg.add("data", data);
        MqttClient c = client;
        try {
            if (c != null && c.isConnected()) c.publish(productId + "/" + uid + "/upload/" + what, msg.toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(UPGRADE_STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
