package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Point;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_ONLINE;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.NO_RIGHT;

/**
 * Stand-in for the cloud's device groups on the device host (/group/..., as TSmartGroup calls them): a family's
 * groups of devices of one product (its abstractId), made, renamed and dissolved by the family's owner or
 * administrators, listed as TBGroup, detailed with the product's data points and the values the first device holds
 * (abstractCategoriesMap of PointAbstractEntity). Controlling a group sends its devices on the broker the data-point
 * command (&lt;productId&gt;/&lt;uid&gt;/download/point/data, as a scene's execution does); the shortcut switches the
 * product's first BOOL point. A mesh group (meshId, meshGroupAddr) holds nodes of the family's mesh at a group address
 * (0xC000 and up, in hex) that getAddress hands out free.
 */
class GroupApi {
    private static final int FIRST_GROUP_ADDRESS = 0xC000, LAST_GROUP_ADDRESS = 0xFEFF;
    private final StandInCloud c;

    static class Group {
        String id, familyId, name, productId, meshId, meshGroupAddr;
        boolean onoff;
        final List<String> deviceIds = new ArrayList<>();
    }

    GroupApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/group/createOrUpdate", this::save);
        c.route(DEVICE, "/group/list", call -> {
            Family f = c.memberFamily(call, call.required("familyId"));
            JsonArray list = new JsonArray();
            for (Group g : c.groups.values()) if (g.familyId.equals(f.id)) list.add(entity(g));
            return list;
        });
        c.route(DEVICE, "/group/detail", call -> detail(group(call, false)));
        c.route(DEVICE, "/group/name/edit", call -> {
            group(call, true).name = call.required("groupName");
            return new JsonObject();
        });
        c.route(DEVICE, "/group/dissolve", call -> {
            c.groups.remove(group(call, true).id);
            return new JsonObject();
        });
        c.route(DEVICE, "/group/shortcut/onoff", this::shortcut);
        c.route(DEVICE, "/group/device/control", this::control);
        c.route(DEVICE, "/group/mesh/getAddress", this::freeAddress);
        c.route(DEVICE, "/group/mesh/getDeviceAddrList", this::addresses);
    }

    /** The group named by id, of a family the caller belongs to (and manages, for changes). */
    private Group group(Call call, boolean manage) throws CloudError {
        Group g = c.groups.get(call.required("id"));
        if (g == null) throw new CloudError(NOT_FOUND, "group not found");
        Family f = c.memberFamily(call, g.familyId);
        if (manage && f.members.get(call.account().userId) > 1) throw new CloudError(NO_RIGHT, "no right in this family");
        return g;
    }

    /** A new group (no id) or a changed one: its name and devices, all of one product of the family (its abstractId). */
    private JsonElement save(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        if (f.members.get(call.account().userId) > 1) throw new CloudError(NO_RIGHT, "no right in this family");
        String id = call.str("id");
        Group g = id == null || id.isEmpty() ? new Group() : group(call, true);
        if (g.familyId != null && !g.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "group not found in this family");
        String name = call.required("groupName");
        JsonElement ids = call.body.get("deviceIds");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new CloudError(BAD_ARGUMENT, "deviceIds is required");
        List<Device> members = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            Device d = c.devices.get(e.getAsString());
            if (d == null || !d.familyId.equals(f.id)) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
            if (!d.productId.equals(members.isEmpty() ? d.productId : members.get(0).productId)) {
                throw new CloudError(BAD_ARGUMENT, "a group's devices are of one product");
            }
            members.add(d);
        }
        String productId = members.get(0).productId, abstractId = call.str("abstractId");
        if (abstractId != null && !abstractId.isEmpty() && !abstractId.equals(productId)) throw new CloudError(BAD_ARGUMENT, "abstractId is not the devices' product");
        String meshId = call.str("meshId"), address = call.str("meshGroupAddr");
        if (meshId != null && !meshId.isEmpty()) checkMeshGroup(f, g, meshId, address, members);
        else meshId = address = null;
        g.name = name;
        g.productId = productId;
        g.meshId = meshId;
        g.meshGroupAddr = address;
        g.deviceIds.clear();
        for (Device d : members) g.deviceIds.add(d.id);
        if (g.id == null) {
            g.id = c.newId("g");
            g.familyId = f.id;
            c.groups.put(g.id, g);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", g.id);
        return data;
    }

    /** The family's mesh, a group address in range that no other group of the mesh holds, devices that are its nodes. */
    private void checkMeshGroup(Family f, Group g, String meshId, String address, List<Device> members) throws CloudError {
        MeshApi.Mesh m = c.meshes.get(meshId);
        if (m == null || !m.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "mesh not found in this family");
        int a;
        try {
            a = Integer.parseInt(address == null ? "" : address, 16);
        } catch (NumberFormatException e) {
            throw new CloudError(BAD_ARGUMENT, "meshGroupAddr is not a hex address");
        }
        if (a < FIRST_GROUP_ADDRESS || a > LAST_GROUP_ADDRESS || taken(meshId, a, g)) throw new CloudError(BAD_ARGUMENT, "meshGroupAddr is not a free group address");
        for (Device d : members) if (!m.nodes.containsKey(d.id)) throw new CloudError(BAD_ARGUMENT, d.id + " is not a node of the mesh");
    }

    private boolean taken(String meshId, int address, Group except) {
        for (Group g : c.groups.values()) {
            if (g != except && meshId.equals(g.meshId) && Integer.parseInt(g.meshGroupAddr, 16) == address) return true;
        }
        return false;
    }

    private JsonElement freeAddress(Call call) throws CloudError {
        MeshApi.Mesh m = c.meshes.get(call.required("meshId"));
        if (m == null) throw new CloudError(NOT_FOUND, "mesh not found");
        c.memberFamily(call, m.familyId);
        for (int a = FIRST_GROUP_ADDRESS; a <= LAST_GROUP_ADDRESS; a++) if (!taken(m.id, a, null)) return new JsonPrimitive(Integer.toHexString(a));
        throw new CloudError(BAD_ARGUMENT, "no free group address in this mesh");
    }

    /** The mesh nodes named, by product (groupId: the productId) with their unicast addresses, as a group of them needs. */
    private JsonElement addresses(Call call) throws CloudError {
        JsonElement ids = call.body.get("deviceId");
        if (ids == null || !ids.isJsonArray()) throw new CloudError(BAD_ARGUMENT, "deviceId is required");
        Map<String, JsonArray> byProduct = new LinkedHashMap<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            Device d = c.devices.get(e.getAsString());
            if (d == null) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
            c.memberFamily(call, d.familyId);
            MeshApi.Node n = null;
            for (MeshApi.Mesh m : c.meshes.values()) if (m.nodes.containsKey(d.id)) n = m.nodes.get(d.id);
            if (n == null) throw new CloudError(BAD_ARGUMENT, d.id + " is not a mesh node");
            byProduct.computeIfAbsent(d.productId, k -> new JsonArray()).add(n.address);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> p : byProduct.entrySet()) {
            JsonObject e = new JsonObject();
            e.addProperty("groupId", p.getKey());
            e.add("addrList", p.getValue());
            list.add(e);
        }
        return list;
    }

    /** onoff switches the product's first BOOL point (data type 0) on every device of the group. */
    private JsonElement shortcut(Call call) throws CloudError {
        Group g = group(call, false);
        if (call.str("onoff") == null) throw new CloudError(BAD_ARGUMENT, "onoff is required");
        boolean on = call.body.get("onoff").getAsBoolean();
        Point power = null;
        for (Point p : c.products.get(g.productId).points) if (power == null && p.dataType == 0) power = p;
        if (power == null) throw new CloudError(BAD_ARGUMENT, "the group's product has no switch");
        JsonArray command = new JsonArray();
        command.add(attribute(power, on ? "1" : "0"));
        send(g, command);
        g.onoff = on;
        return new JsonObject();
    }

    /** attributes: data points of the group's product by name (or index) and the values to set. */
    private JsonElement control(Call call) throws CloudError {
        Group g = group(call, false);
        JsonElement attributes = call.body.get("attributes");
        if (attributes == null || !attributes.isJsonObject() || attributes.getAsJsonObject().size() == 0) throw new CloudError(BAD_ARGUMENT, "attributes is required");
        JsonArray command = new JsonArray();
        for (Map.Entry<String, JsonElement> a : attributes.getAsJsonObject().entrySet()) {
            Point point = null;
            for (Point p : c.products.get(g.productId).points) if (p.name.equals(a.getKey()) || String.valueOf(p.index).equals(a.getKey())) point = p;
            if (point == null) throw new CloudError(BAD_ARGUMENT, "the group's product has no point " + a.getKey());
            JsonElement v = a.getValue();
            boolean bool = v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean();
            command.add(attribute(point, bool ? (v.getAsBoolean() ? "1" : "0") : v.getAsString()));
        }
        send(g, command);
        return new JsonObject();
    }

    private static JsonObject attribute(Point p, String value) {
        JsonObject a = new JsonObject();
        a.addProperty("i", p.index);
        a.addProperty("t", p.dataType);
        a.addProperty("v", value);
        return a;
    }

    /** The command to each device of the group on the broker ([{mac, command}]); refused when none is online. */
    private void send(Group g, JsonArray command) throws CloudError {
        int reached = 0;
        for (String id : g.deviceIds) {
            Device d = c.devices.get(id);
            if (d == null) continue;
            JsonObject rec = new JsonObject();
            rec.addProperty("mac", d.uid);
            rec.add("command", command.deepCopy());
            JsonArray data = new JsonArray();
            data.add(rec);
            if (c.toDevice(d, "point/data", "command", data)) reached++;
        }
        if (reached == 0) throw new CloudError(DEVICE_NOT_ONLINE, "no device of the group is online");
    }

    /** TBGroup as Gson reads it. */
    private static JsonObject entity(Group g) {
        JsonObject e = new JsonObject();
        e.addProperty("id", g.id);
        e.addProperty("groupName", g.name);
        e.addProperty("onoff", g.onoff);
        e.addProperty("abstractId", g.productId);
        e.addProperty("meshId", g.meshId);
        e.addProperty("meshGroupAddr", g.meshGroupAddr);
        e.addProperty("supportGroup", 1);
        return e;
    }

    /** The group with its product's data points and the values its first device holds. */
    private JsonElement detail(Group g) {
        JsonObject e = entity(g);
        Device first = null;
        for (String id : g.deviceIds) if (first == null) first = c.devices.get(id);
        JsonObject points = new JsonObject();
        for (Point p : c.products.get(g.productId).points) {
            JsonObject a = new JsonObject();
            a.addProperty("id", g.productId + "." + p.index);
            a.addProperty("pointIndex", p.index);
            a.addProperty("pointName", p.name);
            a.addProperty("pointType", p.dataType);
            JsonObject held = first == null ? null : first.points.getAsJsonObject(p.name);
            if (held != null) a.add("dataValue", held.get("value"));
            points.add(p.name, a);
        }
        e.add("abstractCategoriesMap", points);
        return e;
    }
}
