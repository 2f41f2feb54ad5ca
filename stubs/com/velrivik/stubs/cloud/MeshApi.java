package com.velrivik.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Product;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.NO_RIGHT;

/**
 * Stand-in for the cloud's Bluetooth SIG-mesh area on the device host, as TSmartMesh and TSmartDevice call it: one
 * mesh network per family (its network and application keys, a unicast address for each phone that provisions in
 * it), blocks of unicast addresses handed out for the nodes to be provisioned, the provisioned nodes kept as devices
 * of the family with their address, MAC, device key and UUID, the nodes that serve as the mesh's gateway, and the
 * versions a node reports (its main module's, type 0, becomes the device's version). Addresses travel as hex
 * strings, as TBDevice reads them.
 */
class MeshApi {
    private final StandInCloud c;

    static class Mesh {
        String id, familyId, name, netKey, appKey;
        int nextAddress = 1;                                             // the next unicast address to hand out
        final Map<String, Integer> provisioners = new LinkedHashMap<>(); // provisionerId -> its address
        final Map<String, Node> nodes = new LinkedHashMap<>();           // deviceId -> node
    }

    static class Node {
        String mac, deviceKey, deviceUuid;
        int address, elements;
        boolean gateway;
    }

    MeshApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/bluetooth/mesh/createOrGet", this::createOrGet);
        c.route(DEVICE, "/bluetooth/mesh/unicastAddress/get", this::unicastAddress);
        c.route(DEVICE, "/bluetooth/mesh/node/add", this::nodeAdd);
        c.route(DEVICE, "/bluetooth/mesh/gateway/add", this::gatewayAdd);
        c.route(DEVICE, "/bluetooth/mesh/gateway/remove", this::gatewayRemove);
        c.route(DEVICE, "/bluetooth/mesh/upload/version", this::uploadVersion);
        c.route(DEVICE, "/bluetooth/meshNode/delete", this::nodeDelete);
    }

    /** The family's mesh (made on the first call) and the calling phone's address in it, as MeshEntity. */
    private JsonElement createOrGet(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        String provisioner = call.required("provisionerId");
        Mesh m = null;
        for (Mesh x : c.meshes.values()) if (x.familyId.equals(f.id)) m = x;
        if (m == null) {
            m = new Mesh();
            m.id = c.newId("mesh");
            m.familyId = f.id;
            m.name = call.str("meshName");
            m.netKey = c.randomToken(); // 16 random bytes in hex
            m.appKey = c.randomToken();
            c.meshes.put(m.id, m);
        }
        Mesh mesh = m;
        int address = m.provisioners.computeIfAbsent(provisioner, k -> mesh.nextAddress++);
        JsonObject e = new JsonObject();
        e.addProperty("meshId", m.id);
        e.addProperty("netKey", m.netKey);
        e.addProperty("appKey", m.appKey);
        e.addProperty("unicastAddr", Integer.toHexString(address));
        return e;
    }

    /** The first of num consecutive addresses (one per element of the node to provision). */
    private JsonElement unicastAddress(Call call) throws CloudError {
        Mesh m = mesh(call);
        int num = call.integer("num", 0);
        if (num < 1) throw new CloudError(BAD_ARGUMENT, "num must be at least 1");
        int first = m.nextAddress;
        m.nextAddress += num;
        return new JsonPrimitive(Integer.toHexString(first));
    }

    /** A provisioned node becomes a device of the mesh's family (in the room named); answers {deviceId}. */
    private JsonElement nodeAdd(Call call) throws CloudError {
        Mesh m = mesh(call);
        Product p = c.product(call);
        String roomId = call.str("roomId");
        if (roomId != null && !roomId.isEmpty() && c.families.get(m.familyId).rooms.stream().noneMatch(r -> r.id.equals(roomId))) {
            throw new CloudError(NOT_FOUND, "room not found in this family");
        }
        Node n = new Node();
        n.mac = call.required("mac");
        n.address = freeAddress(call, m);
        n.deviceKey = hex16(call, "deviceKey");
        n.deviceUuid = hex16(call, "deviceUuid");
        n.elements = call.integer("num", 1);
        Device d = new Device();
        d.id = c.newId("d");
        d.uid = c.newId("uid");
        d.name = p.name;
        d.productId = p.id;
        d.familyId = m.familyId;
        d.roomId = roomId;
        c.devices.put(d.id, d);
        m.nodes.put(d.id, n);
        JsonObject e = new JsonObject();
        e.addProperty("deviceId", d.id);
        return e;
    }

    /** A device of the family (a node of this mesh, or one joining it at a handed-out address) serves as its gateway. */
    private JsonElement gatewayAdd(Call call) throws CloudError {
        Mesh m = mesh(call);
        Device d = familyDevice(call, m);
        if (!d.productId.equals(call.required("productId"))) throw new CloudError(BAD_ARGUMENT, "productId is not the device's");
        String mac = call.required("mac");
        Node n = m.nodes.get(d.id);
        if (n == null) {
            n = new Node();
            n.mac = mac;
            n.address = freeAddress(call, m);
            m.nodes.put(d.id, n);
        } else if (!n.mac.equalsIgnoreCase(mac) || n.address != address(call)) {
            throw new CloudError(BAD_ARGUMENT, "mac or unicastAddr is not the node's");
        }
        n.gateway = true;
        return new JsonPrimitive(d.id);
    }

    private JsonElement gatewayRemove(Call call) throws CloudError {
        Mesh m = mesh(call);
        Node n = m.nodes.get(familyDevice(call, m).id);
        if (n == null || !n.gateway) throw new CloudError(NOT_FOUND, "not a gateway of this mesh");
        n.gateway = false;
        return new JsonObject();
    }

    /** The versions a node reports ([{mac, version, type}]); the main module's (type 0) is the device's version. */
    private JsonElement uploadVersion(Call call) throws CloudError {
        Device d = c.devices.get(call.required("deviceId"));
        if (d == null) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        c.memberFamily(call, d.familyId);
        Node n = node(d.id);
        if (n == null || !d.productId.equals(call.required("productId")) || !n.mac.equalsIgnoreCase(call.required("mac"))) {
            throw new CloudError(BAD_ARGUMENT, "not this mesh node's product or mac");
        }
        JsonElement versions = call.body.get("versions");
        if (versions == null || !versions.isJsonArray() || versions.getAsJsonArray().size() == 0) {
            throw new CloudError(BAD_ARGUMENT, "versions is required");
        }
        for (JsonElement v : versions.getAsJsonArray()) {
            JsonObject o = v.getAsJsonObject();
            if (o.has("type") && o.get("type").getAsInt() == 0 && o.has("version")) d.version = o.get("version").getAsString();
        }
        return new JsonObject();
    }

    /** Takes a node out of its mesh and its family (by the family's owner or administrators). */
    private JsonElement nodeDelete(Call call) throws CloudError {
        Device d = c.devices.get(call.required("deviceId"));
        if (d == null || node(d.id) == null) throw new CloudError(DEVICE_NOT_EXIST, "mesh node does not exist");
        if (c.memberFamily(call, d.familyId).members.get(call.account().userId) > 1) throw new CloudError(NO_RIGHT, "no right in this family");
        for (Mesh m : c.meshes.values()) m.nodes.remove(d.id);
        c.devices.remove(d.id);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- helpers

    /** The mesh named by meshId, whose family the caller belongs to. */
    private Mesh mesh(Call call) throws CloudError {
        Mesh m = c.meshes.get(call.required("meshId"));
        if (m == null) throw new CloudError(NOT_FOUND, "mesh not found");
        c.memberFamily(call, m.familyId);
        String familyId = call.str("familyId");
        if (familyId != null && !familyId.equals(m.familyId)) throw new CloudError(BAD_ARGUMENT, "the mesh is not this family's");
        return m;
    }

    /** The device of the mesh's family with the uid sent. */
    private Device familyDevice(Call call, Mesh m) throws CloudError {
        String uid = call.required("uid");
        for (Device d : c.devices.values()) if (d.uid.equals(uid) && d.familyId.equals(m.familyId)) return d;
        throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
    }

    private Node node(String deviceId) {
        for (Mesh m : c.meshes.values()) if (m.nodes.containsKey(deviceId)) return m.nodes.get(deviceId);
        return null;
    }

    private static int address(Call call) throws CloudError {
        try {
            return Integer.parseInt(call.required("unicastAddr"), 16);
        } catch (NumberFormatException e) {
            throw new CloudError(BAD_ARGUMENT, "unicastAddr is not a hex address");
        }
    }

    /** The address sent, if this mesh handed it out and neither a phone nor a node holds it. */
    private static int freeAddress(Call call, Mesh m) throws CloudError {
        int a = address(call);
        if (a < 1 || a >= m.nextAddress || m.provisioners.containsValue(a) || m.nodes.values().stream().anyMatch(n -> a >= n.address && a < n.address + Math.max(1, n.elements))) {
            throw new CloudError(BAD_ARGUMENT, "unicastAddr " + Integer.toHexString(a) + " was not handed out or is taken");
        }
        return a;
    }

    /** A 16-byte key or UUID in hex. */
    private static String hex16(Call call, String key) throws CloudError {
        String v = call.required(key);
        if (!v.matches("[0-9a-fA-F]{32}")) throw new CloudError(BAD_ARGUMENT, key + " is not 16 bytes in hex");
        return v;
    }
}
