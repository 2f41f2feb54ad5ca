package com.velrivik.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;

import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_ONLINE;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.NO_RIGHT;
import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's network-setup calls: binding a new device (/family/device/bind/v2 on the device host, as
 * TSmartDevice.familyDeviceBind sends it: familyId, roomId, uid, checkOnline) and a product's setup texts on the user
 * host (TSmartUser.setupNetInfo: /setupStep/view, the step of that sort as SetupNetEntity {intro, tips, btnText};
 * setupNetHelp: /help/view, the address of its help page).
 * The cloud knows a device by the uid it was made with ({@link StandInCloud#madeDevice}). Binding puts it into a family
 * the caller manages, in one of its rooms or none. Unless checkOnline is 0 (a Bluetooth-only device) it must be
 * online on the broker: until then 200221, which the setup screens retry on. A device already in the caller's family
 * answers 200215 (the screens take it as bound); one in another family is refused.
 */
class SetupApi {
    static final int ALREADY_BOUND = 200215, BOUND_ELSEWHERE = 200216;

    private final StandInCloud c;

    SetupApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/family/device/bind/v2", this::bind);
        c.route(USER, "/setupStep/view", call -> {
            JsonObject step = c.setupSteps.get(c.product(call).id + "/" + call.integer("sort", 1));
            if (step == null) throw new CloudError(NOT_FOUND, "the product has no such setup step");
            return step;
        });
        c.route(USER, "/help/view", call -> {
            String page = c.setupHelp.get(c.product(call).id);
            if (page == null) throw new CloudError(NOT_FOUND, "the product has no help page");
            return new JsonPrimitive(page);
        });
    }

    private JsonElement bind(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        if (f.members.get(call.account().userId) > 1) throw new CloudError(NO_RIGHT, "no right in this family");
        String uid = call.required("uid"), roomId = call.str("roomId");
        String productId = c.madeDevices.get(uid);
        if (productId == null || !c.products.containsKey(productId)) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
        if (roomId != null && f.rooms.stream().noneMatch(r -> r.id.equals(roomId))) throw new CloudError(NOT_FOUND, "room not found");
        for (Device d : c.devices.values()) {
            if (!d.uid.equals(uid)) continue;
            if (d.familyId.equals(f.id)) throw new CloudError(ALREADY_BOUND, "device is already bound");
            throw new CloudError(BOUND_ELSEWHERE, "device is bound to another family");
        }
        if (call.integer("checkOnline", 1) != 0 && !c.onlineUids.contains(uid)) {
            throw new CloudError(DEVICE_NOT_ONLINE, "device not online");
        }
        JsonObject bound = new JsonObject();
        bound.addProperty("deviceId", c.addDevice(f.id, roomId, productId, uid, c.products.get(productId).name));
        c.messages.deviceAdded(c.devices.get(bound.get("deviceId").getAsString()), call.account().userId);
        c.log("device " + uid + " bound to family " + f.id + (roomId == null ? "" : ", room " + roomId));
        return bound;
    }
}
