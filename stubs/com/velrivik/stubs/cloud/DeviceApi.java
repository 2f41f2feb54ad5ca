package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Product;
import com.velrivik.stubs.cloud.StandInCloud.Room;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;

/**
 * Stand-in for the cloud's device area on the device host: a family's devices (paged {total, rows} of TBDevice),
 * one device's detail (TBDevice), the product catalogue ({list: [TBProductCategory]}), as TSmartDevice parses them,
 * and renaming and unbinding a device (by the family's owner or administrators).
 */
class DeviceApi {
    private final StandInCloud c;

    DeviceApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/family/v2/device/list", this::familyDevices);
        c.route(DEVICE, "/device/v2/detail", this::detail);
        c.route(DEVICE, "/device/app_product_category/list", this::products);
        c.route(DEVICE, "/device/companyProduct/list", this::products);
        c.route(DEVICE, "/device/name/modify", this::rename);
        c.route(DEVICE, "/family/device/unbind/v2", this::unbind);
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
        for (Product p : c.products.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("id", p.id);
            e.addProperty("name", p.name);
            e.addProperty("image", p.image);
            e.addProperty("productCode", p.productCode);
            e.addProperty("productTypeId", "t" + Math.abs(p.category.hashCode()));
            e.addProperty("lineType", p.lineType);
            byCategory.computeIfAbsent(p.category, k -> new JsonArray()).add(e);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> cat : byCategory.entrySet()) {
            JsonObject e = new JsonObject();
            e.addProperty("id", "t" + Math.abs(cat.getKey().hashCode()));
            e.addProperty("typeName", cat.getKey());
            e.add("productList", cat.getValue());
            list.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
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
}
