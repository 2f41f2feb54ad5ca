package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Room;

import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's family area on the user host: the caller's families and a family's rooms,
 * shaped as TSmartFamily parses them (List of FamilyEntity, List of FamilyRoomEntity).
 */
class FamilyApi {
    private final StandInCloud c;

    FamilyApi(StandInCloud cloud) {
        c = cloud;
        c.route(USER, "/family/list", this::familyList);
        c.route(USER, "/family/roomList", this::roomList);
    }

    private JsonElement familyList(Call call) throws CloudError {
        Account a = call.account();
        JsonArray list = new JsonArray();
        for (Family f : c.families.values()) {
            Integer userType = f.members.get(a.userId);
            if (userType == null) continue;
            JsonObject e = new JsonObject();
            e.addProperty("id", f.id);
            e.addProperty("familyName", f.name);
            e.addProperty("userId", f.ownerId);
            e.addProperty("userType", userType); // 0 owner
            e.addProperty("flag", 0);            // 2 would be an invitation not yet accepted
            e.addProperty("roomNum", f.rooms.size());
            e.addProperty("longitude", f.longitude);
            e.addProperty("latitude", f.latitude);
            e.addProperty("latotide", f.latitude); // FamilyEntity's own spelling
            list.add(e);
        }
        return list;
    }

    private JsonElement roomList(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.str("familyId"));
        JsonArray list = new JsonArray();
        for (Room r : f.rooms) {
            JsonObject e = new JsonObject();
            e.addProperty("id", r.id);
            e.addProperty("roomName", r.name);
            e.addProperty("familyId", f.id);
            e.addProperty("deviceNum", c.devices.values().stream().filter(d -> r.id.equals(d.roomId)).count());
            list.add(e);
        }
        return list;
    }
}
