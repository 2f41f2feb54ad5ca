package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Firmware;
import com.velrivik.stubs.cloud.StandInCloud.Point;
import com.velrivik.stubs.cloud.StandInCloud.Product;
import com.velrivik.stubs.cloud.StandInCloud.Room;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_ONLINE;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;

/**
 * Stand-in for the cloud's device area on the device host: a family's devices (paged {total, rows} of TBDevice),
 * one device's detail (TBDevice), the product catalogue ({list: [TBProductCategory]}), as TSmartDevice parses them,
 * and renaming and unbinding a device (by the family's owner or administrators).
 * A device's data points as its product defines them (DataPointDetailEntity); its firmware: the newest package of its
 * product when newer than its version (FirmwareUpdateVersion), and the upgrade to it, sent to the device over MQTT;
 * its timers (TaskEntity: cron, the command of data points, enable 0 on / 1 off).
 * Also: the devices a group may hold (of its product, currentGroup for its own), a device with the market services of
 * its product (none paid for: the billing side answers unpaid), the data points and versions a phone uploads for a
 * Bluetooth device (lineType 6), the mesh gateways among the caller's devices and the other nodes of a gateway's mesh
 * (its sub-devices), a product's newest firmware package and the link of a package by its name (its version; the
 * stand-in names the link, it keeps no package bytes), and the progress of an upgrade the phone carries out.
 */
class DeviceApi {
    private final StandInCloud c;
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>(); // by id: TaskEntity

    DeviceApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/family/v2/device/list", this::familyDevices);
        c.route(DEVICE, "/device/v2/detail", this::detail);
        c.route(DEVICE, "/device/app_product_category/list", this::products);
        c.route(DEVICE, "/device/companyProduct/list", this::products);
        c.route(DEVICE, "/device/name/modify", this::rename);
        c.route(DEVICE, "/family/device/unbind/v2", this::unbind);
        c.route(DEVICE, "/device/all", this::allDevices);
        c.route(DEVICE, "/device/v2/data_point/detail", this::dataPoints);
        c.route(DEVICE, "/firmware/upgradePackage/get", this::firmware);
        c.route(DEVICE, "/firmware/upgrade", this::upgrade);
        c.route(DEVICE, "/device/task/list", call -> taskList(memberDevice(call, call.required("deviceId"))));
        c.route(DEVICE, "/device/task/save", this::saveTask);
        c.route(DEVICE, "/device/task/edit", this::saveTask);
        c.route(DEVICE, "/device/task/delete", call -> {
            tasks.remove(task(call).get("id").getAsString());
            return new JsonObject();
        });
        c.route(DEVICE, "/group/groupAbleDevice/list", this::groupAble);
        c.route(DEVICE, "/device/hasMarketService/detail", this::withServices);
        c.route(DEVICE, "/bluetooth/common/upload/data", this::bluetoothPoints);
        c.route(DEVICE, "/bluetooth/common/upload/version", this::bluetoothVersion);
        c.route(DEVICE, "/device/v2/gatewayTypeDevices/list", call -> gateways(call, null));
        c.route(DEVICE, "/device/v2/subDevice/list", call -> gateways(call, call.required("uid")));
        c.route(DEVICE, "/firmware/product/upgradePackage/get", call -> {
            Product p = c.product(call);
            if (p.firmware.isEmpty()) throw new CloudError(NOT_FOUND, "no package for this product");
            return pkg(p, p.firmware.get(p.firmware.size() - 1));
        });
        c.route(DEVICE, "/firmware/upgradePackage/downloadLink", call -> {
            Product p = c.product(call);
            JsonArray list = new JsonArray();
            for (Firmware f : p.firmware) if (f.version.equals(call.required("originalFileName"))) list.add(pkg(p, f));
            return list;
        });
        c.route(DEVICE, "/firmware/upgradestatus/update", this::upgradeStatus);
    }

    /** A device of one of the caller's families, by its deviceId or its uid (the timer screen sends the uid). */
    private Device memberDevice(Call call, String idOrUid) throws CloudError {
        Device d = c.devices.get(idOrUid);
        for (Device u : c.devices.values()) if (d == null && u.uid.equals(idOrUid)) d = u;
        if (d == null) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        c.memberFamily(call, d.familyId);
        return d;
    }

    private JsonElement dataPoints(Call call) throws CloudError {
        Device d = memberDevice(call, call.required("deviceId"));
        JsonObject map = new JsonObject();
        JsonArray enums = new JsonArray();
        for (Point p : c.products.get(d.productId).points) {
            JsonObject e = point(p);
            e.addProperty("step", "1");
            JsonObject held = d.points.getAsJsonObject(p.name);
            if (held != null) e.add("dataValue", held.get("value"));
            map.add(p.name, e);
            addEntries(enums, p, d.productId);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("id", d.id);
        detail.addProperty("deviceName", d.name);
        detail.addProperty("productId", d.productId);
        detail.addProperty("gatewayUid", d.uid);
        detail.addProperty("extAddr", d.uid);
        detail.add("pointMap", map);
        detail.add("dataPointEnums", enums);
        return detail;
    }

    /** A data point of the product's catalogue as DataPointEntity, without a value. */
    static JsonObject point(Point p) {
        JsonObject e = new JsonObject();
        e.addProperty("pointIndex", p.index);
        e.addProperty("pointName", p.name);
        e.addProperty("pointAttribute", p.name);
        e.addProperty("dataType", p.dataType);
        e.addProperty("minValue", p.min);
        e.addProperty("maxValue", p.max);
        e.addProperty("readType", p.readType);
        e.addProperty("taskSwitch", p.taskSwitch);
        return e;
    }

    /** Adds the point's enumerated values, in their order, to enums as DataPointEnum. */
    static void addEntries(JsonArray enums, Point p, String productId) {
        int sort = 0;
        for (Map.Entry<String, String> v : p.entries.entrySet()) {
            JsonObject en = new JsonObject();
            en.addProperty("pointIdx", p.index);
            en.addProperty("entryValue", v.getKey());
            en.addProperty("entryName", v.getValue());
            en.addProperty("sort", sort++);
            en.addProperty("productId", productId);
            enums.add(en);
        }
    }

    /** The newest package of the device's product, if it is newer than the device's version. */
    private Firmware newer(Device d) {
        List<Firmware> all = c.products.get(d.productId).firmware;
        Firmware f = all.isEmpty() ? null : all.get(all.size() - 1);
        return f != null && compare(f.version, d.version) > 0 ? f : null;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private JsonElement firmware(Call call) throws CloudError {
        Device d = memberDevice(call, call.required("deviceId"));
        Firmware f = newer(d);
        JsonArray list = new JsonArray();
        if (f == null) return list;
        JsonObject pkg = new JsonObject();
        pkg.addProperty("id", f.id);
        pkg.addProperty("name", f.version);
        pkg.addProperty("remark", f.remark);
        JsonObject task = new JsonObject();
        task.addProperty("id", f.id);
        task.addProperty("remark", f.remark);
        JsonObject e = new JsonObject();
        e.add("firmwareUpdatePackage", pkg);
        e.add("firmwareUpdateTask", task);
        if (d.upgradeStatus != null) e.addProperty("updateStatus", d.upgradeStatus);
        list.add(e);
        return list;
    }

    private JsonElement upgrade(Call call) throws CloudError {
        Device d = memberDevice(call, call.required("deviceId"));
        Firmware f = newer(d);
        if (f == null || !f.id.equals(call.str("taskId"))) throw new CloudError(NOT_FOUND, "no such upgrade for this device");
        JsonObject order = new JsonObject();
        order.addProperty("taskId", f.id);
        order.addProperty("version", f.version);
        if (!c.toDevice(d, "upgrade", "upgrade", order)) throw new CloudError(DEVICE_NOT_ONLINE, "device not online");
        d.upgradeStatus = 0;
        return new JsonObject();
    }

    private JsonObject task(Call call) throws CloudError {
        JsonObject t = tasks.get(call.required("id"));
        if (t == null) throw new CloudError(NOT_FOUND, "task not found");
        memberDevice(call, t.get("deviceId").getAsString());
        return t;
    }

    private JsonElement taskList(Device d) {
        JsonArray list = new JsonArray();
        for (JsonObject t : tasks.values()) if (t.get("deviceId").getAsString().equals(d.id)) list.add(t);
        return list;
    }

    /** Saves a new timer of a device or edits one; its command must set points the device's product defines. */
    private JsonElement saveTask(Call call) throws CloudError {
        JsonObject t = call.str("id") == null ? new JsonObject() : task(call);
        Device d = memberDevice(call, t.has("deviceId") ? t.get("deviceId").getAsString() : call.required("deviceId"));
        String cron = call.required("cron"), command = call.required("command");
        c.checkCommand(d, command);
        if (!t.has("id")) t.addProperty("id", c.newId("task"));
        t.addProperty("deviceId", d.id);
        t.addProperty("cron", cron);
        t.addProperty("command", command);
        t.addProperty("enable", call.integer("enable", 0));
        tasks.put(t.get("id").getAsString(), t);
        return new JsonObject();
    }

    /** The family's owner (userType 0) and administrators (1) may change its devices. */
    private Family managedFamily(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        if (f.members.get(call.account().userId) > 1) throw new CloudError(StandInCloud.NO_RIGHT, "no right in this family");
        return f;
    }

    private JsonElement rename(Call call) throws CloudError {
        Family f = managedFamily(call);
        Device d = c.devices.get(call.required("deviceId"));
        if (d == null || !d.familyId.equals(f.id)) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        d.name = call.required("deviceName");
        return new JsonObject();
    }

    private JsonElement unbind(Call call) throws CloudError {
        Family f = managedFamily(call);
        String uid = call.required("uid");
        for (Device d : c.devices.values()) if (d.uid.equals(uid) && d.familyId.equals(f.id)) c.messages.deviceRemoved(d, call.account().userId);
        if (!c.devices.values().removeIf(d -> d.uid.equals(uid) && d.familyId.equals(f.id))) {
            throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        }
        return new JsonObject();
    }

    private JsonElement familyDevices(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.str("familyId"));
        String roomId = call.str("roomId");
        JsonArray rows = new JsonArray();
        for (Device d : c.devices.values()) {
            // flag false: the family's devices that are not in the room
            if (d.familyId.equals(f.id) && (roomId == null || roomId.isEmpty() || roomId.equals(d.roomId) != "false".equals(call.str("flag")))) {
                rows.add(device(d, f));
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.add("rows", rows);
        return page;
    }

    private JsonElement detail(Call call) throws CloudError {
        Device d = c.devices.get(call.required("deviceId"));
        if (d == null) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        return device(d, c.memberFamily(call, d.familyId));
    }

    private JsonElement products(Call call) throws CloudError {
        call.account();
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (Product p : c.products.values()) byCategory.computeIfAbsent(p.category, k -> new JsonArray()).add(product(p));
        JsonObject data = new JsonObject();
        data.add("list", categories(byCategory));
        return data;
    }

    /** A product as the add-device catalogue lists it. */
    static JsonObject product(Product p) {
        JsonObject e = new JsonObject();
        e.addProperty("id", p.id);
        e.addProperty("name", p.name);
        e.addProperty("image", p.image);
        e.addProperty("productCode", p.productCode);
        e.addProperty("productTypeId", "t" + Math.abs(p.category.hashCode()));
        e.addProperty("lineType", p.lineType);
        return e;
    }

    /** The categories {id, typeName, productList} of products listed by category name. */
    static JsonArray categories(Map<String, JsonArray> byCategory) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> cat : byCategory.entrySet()) {
            JsonObject e = new JsonObject();
            e.addProperty("id", "t" + Math.abs(cat.getKey().hashCode()));
            e.addProperty("typeName", cat.getKey());
            e.add("productList", cat.getValue());
            list.add(e);
        }
        return list;
    }

    /** TBDevice as Gson reads it ("id" is the deviceId, the uid is gatewayUid). */
    private JsonObject device(Device d, Family f) {
        Product p = c.products.get(d.productId);
        JsonObject e = new JsonObject();
        e.addProperty("id", d.id);
        e.addProperty("gatewayUid", d.uid);
        e.addProperty("deviceNo", d.uid);
        e.addProperty("deviceName", d.name);
        e.addProperty("productId", d.productId);
        e.addProperty("productModel", p.name);
        e.addProperty("model", p.model);
        e.addProperty("imagePath", p.image);
        e.addProperty("lineType", p.lineType);
        e.addProperty("deviceType", 0);
        e.addProperty("supportGroup", 1);
        e.addProperty("version", d.version);
        e.addProperty("extAddr", d.uid);
        JsonObject version = new JsonObject();
        version.addProperty("type", 0);
        version.addProperty("softwareVersion", d.version);
        JsonArray versions = new JsonArray();
        versions.add(version);
        e.add("deviceVersions", versions);
        e.addProperty("online", d.online ? 1 : 0);
        JsonObject fields = new JsonObject();
        fields.addProperty("online", d.online ? 1 : 0);
        e.add("deviceFields", fields);
        e.add("pointDataMap", d.points.deepCopy());
        e.addProperty("roomId", d.roomId);
        for (Room r : f.rooms) {
            if (r.id.equals(d.roomId)) e.addProperty("roomName", r.name);
        }
        return e;
    }

    /** All devices of all the caller's families, as one page {total, rows} of TBDevice (/device/all). */
    private JsonElement allDevices(Call call) throws CloudError {
        String userId = call.account().userId;
        JsonArray rows = new JsonArray();
        for (Device d : c.devices.values()) {
            Family f = c.families.get(d.familyId);
            if (f != null && f.members.containsKey(userId)) rows.add(device(d, f));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.add("rows", rows);
        return page;
    }

    // ---------------------------------------------------------------- groups, market services, Bluetooth and gateways, firmware packages

    /** The family's devices of the group's product (or abstractId's; all without either), currentGroup for the group's own. */
    private JsonElement groupAble(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        String groupId = call.str("groupId");
        GroupApi.Group g = groupId == null || groupId.isEmpty() ? null : c.groups.get(groupId);
        if (g == null && groupId != null && !groupId.isEmpty() || g != null && !g.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "group not found");
        String productId = g != null ? g.productId : call.str("abstractId");
        JsonArray list = new JsonArray();
        for (Device d : c.devices.values()) {
            if (!d.familyId.equals(f.id) || productId != null && !productId.isEmpty() && !productId.equals(d.productId)) continue;
            JsonObject e = device(d, f);
            e.addProperty("currentGroup", g != null && g.deviceIds.contains(d.id));
            list.add(e);
        }
        return list;
    }

    private JsonElement withServices(Call call) throws CloudError {
        Device d = memberDevice(call, call.required("deviceId"));
        JsonObject e = device(d, c.families.get(d.familyId));
        JsonArray opens = new JsonArray();
        for (JsonElement s : c.marketServices.getOrDefault(d.productId, new JsonArray())) {
            JsonObject o = s.getAsJsonObject().deepCopy();
            o.addProperty("open", 0);
            opens.add(o);
        }
        e.add("marketOpens", opens);
        return e;
    }

    /** The Bluetooth device of the caller's families with the uid sent, of the product sent, with its mac. */
    private Device bluetoothDevice(Call call) throws CloudError {
        Device d = memberDevice(call, call.required("uid"));
        if (!d.productId.equals(call.required("productId"))) throw new CloudError(BAD_ARGUMENT, "productId is not the device's");
        if (c.products.get(d.productId).lineType != 6) throw new CloudError(BAD_ARGUMENT, "not a Bluetooth device");
        call.required("mac");
        return d;
    }

    /** command: the points the phone read from the device ([{i, t, v}]), kept as the device's. */
    private JsonElement bluetoothPoints(Call call) throws CloudError {
        Device d = bluetoothDevice(call);
        JsonElement command = call.body.get("command");
        if (command == null || !command.isJsonArray() || command.getAsJsonArray().size() == 0) throw new CloudError(BAD_ARGUMENT, "command is required");
        Map<Point, String> values = new LinkedHashMap<>();
        for (JsonElement a : command.getAsJsonArray()) {
            JsonObject o = a.getAsJsonObject();
            Point point = null;
            for (Point p : c.products.get(d.productId).points) if (o.has("i") && p.index == o.get("i").getAsInt()) point = p;
            if (point == null || !o.has("v")) throw new CloudError(BAD_ARGUMENT, "command is not one of the device's data points");
            values.put(point, o.get("v").getAsString());
        }
        for (Map.Entry<Point, String> v : values.entrySet()) c.setPoint(d.id, v.getKey().name, v.getKey().index, v.getKey().dataType, v.getValue());
        return new JsonObject();
    }

    /** version: the versions the phone read ([{mac, version, type}]); the main module's (type 0) is the device's. */
    private JsonElement bluetoothVersion(Call call) throws CloudError {
        Device d = bluetoothDevice(call);
        JsonElement versions = call.body.get("version");
        if (versions == null || !versions.isJsonArray() || versions.getAsJsonArray().size() == 0) throw new CloudError(BAD_ARGUMENT, "version is required");
        for (JsonElement v : versions.getAsJsonArray()) {
            JsonObject o = v.getAsJsonObject();
            if (!o.has("version")) throw new CloudError(BAD_ARGUMENT, "a version without version");
            if (o.has("type") && o.get("type").getAsInt() == 0) d.version = o.get("version").getAsString();
        }
        return new JsonObject();
    }

    /** The caller's devices that are a mesh's gateway (uid null), or the other nodes of the mesh of the gateway of that uid. */
    private JsonElement gateways(Call call, String uid) throws CloudError {
        String userId = call.account().userId;
        Device gateway = uid == null ? null : memberDevice(call, uid);
        MeshApi.Mesh mesh = null;
        for (MeshApi.Mesh m : c.meshes.values()) if (gateway != null && m.nodes.containsKey(gateway.id) && m.nodes.get(gateway.id).gateway) mesh = m;
        if (gateway != null && mesh == null) throw new CloudError(BAD_ARGUMENT, "not a gateway");
        JsonArray list = new JsonArray();
        for (MeshApi.Mesh m : c.meshes.values()) {
            Family f = c.families.get(m.familyId);
            if (f == null || !f.members.containsKey(userId) || mesh != null && m != mesh) continue;
            for (Map.Entry<String, MeshApi.Node> n : m.nodes.entrySet()) {
                Device d = c.devices.get(n.getKey());
                if (d != null && (gateway == null ? n.getValue().gateway : d != gateway)) list.add(device(d, f));
            }
        }
        return list;
    }

    /** FirmwareUpdatePackage: its name is its version, its link one the cloud names for it. */
    private JsonObject pkg(Product p, Firmware f) {
        JsonObject e = new JsonObject();
        e.addProperty("id", f.id);
        e.addProperty("name", f.version);
        e.addProperty("remark", f.remark);
        e.addProperty("url", c.deviceUrl() + "/firmware/file/" + p.productCode + "-" + f.version + ".bin");
        return e;
    }

    /** The phone's progress of an upgrade it carries out (0..100, -1 failed); at 100 the main module (type 0) has the new version. */
    private JsonElement upgradeStatus(Call call) throws CloudError {
        Device d = memberDevice(call, call.required("deviceId"));
        Firmware f = newer(d);
        if (f == null || !f.id.equals(call.str("taskId"))) throw new CloudError(NOT_FOUND, "no such upgrade for this device");
        int status = call.integer("status", -2);
        if (status < -1 || status > 100) throw new CloudError(BAD_ARGUMENT, "status must be -1..100");
        d.upgradeStatus = status == 100 ? null : status;
        if (status == 100 && call.integer("type", 0) == 0) d.version = f.version;
        return new JsonObject();
    }
}
