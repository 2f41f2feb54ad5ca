/*
 * Registers its handlers on the shared cloud object in the constructor and answers each call from
 * in-memory state. Families, rooms and devices are kept in that object's maps, while invitations,
 * QR codes, each inviter's list of recent invitees and room pictures are kept only in this class's
 * own maps. Rights are checked through managed or checkOver, which compare the stored right
 * numbers, where a smaller number means a higher right.
 */
package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE_NOT_EXIST;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.NO_ACCOUNT;
import static com.velrivik.stubs.cloud.StandInCloud.NO_RIGHT;
import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's family area (user host, and the room/device calls on the device host) as
 * TSmartFamily and TSmartDevice call it: families, rooms, devices in rooms, location and weather,
 * members, invitations by account and by QR code.
 * Rights: the state keeps 0 owner, 1 administrator, 2 member (Family.members); the app reads them as
 * userType 3 owner, 0 administrator, 1 member. Family list flag: 0 own family, 1 joined, 2 invitation.
 * Also: the order of a family's (or a room's) devices, a room's name and picture (room setting), a family's location
 * by a region of the region table (its place in the weather table, when there).
 */
class FamilyApi {
    static final int QR_INVALID = 200140, ALREADY_MEMBER = 200143, OWNER_CANNOT_LEAVE = 200144, INVITE_SELF = 200146;
    static final long QR_TTL = 10 * 60_000L;

    /** The cloud's weather table: place, latitude, longitude, code, text, temperature, humidity. */
    static final String[][] WEATHER = {
            {"Tokyo", "35.68", "139.76", "0", "Sunny", "22", "45"},
            {"Osaka", "34.69", "135.50", "4", "Cloudy", "19", "62"},
            {"Sapporo", "43.06", "141.35", "22", "Light snow", "-3", "81"},
            {"Naha", "26.21", "127.68", "13", "Light rain", "27", "88"},
            {"Shanghai", "31.23", "121.47", "9", "Overcast", "17", "70"},
    };

    private static class Invite {
        String id, familyId, from, to, nickName;
        int type;
    }

    private static class Qr {
        String familyId;
        int type;
        long expiresAt;
    }

    private final StandInCloud c;
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    private final Map<String, Qr> qrCodes = new HashMap<>();
    private final Map<String, List<String>> recent = new HashMap<>(); // inviter -> invited userIds, latest first
    private final Map<String, String> roomImages = new HashMap<>();     // roomId -> its picture (room setting)

    FamilyApi(StandInCloud cloud) {
        c = cloud;
        c.route(USER, "/family/list", this::familyList);
        c.route(USER, "/family/roomList", this::roomList);
        c.route(USER, "/family/addFamily", this::addFamily);
        c.route(USER, "/family/editFamilyName", call -> {
            Family f = managed(call, call.required("familyId"));
            f.name = call.required("familyName");
            return null;
        });
        c.route(USER, "/family/addRoom", this::addRoom);
        c.route(USER, "/family/editRoomName", call -> {
            Room r = managedRoom(call);
            String name = call.required("roomName");
            if (!name.trim().equalsIgnoreCase(r.name)) name = newRoomName(c.families.get(r.familyId), name);
            r.name = name.trim();
            return null;
        });
        c.route(USER, "/family/deleteRoom", call -> {
            Room r = managedRoom(call);
            c.families.get(r.familyId).rooms.remove(r);
            for (Device d : c.devices.values()) if (r.id.equals(d.roomId)) d.roomId = ""; // they stay in the family
            return null;
        });
        c.route(DEVICE, "/family/room/device/add", call -> moveDevices(call, room(managed(call, call.required("familyId")), call.required("roomId"))));
        c.route(DEVICE, "/family/room/device/remove", this::removeFromRoom);
        c.route(DEVICE, "/family/device/moveToNewRoom", call -> {
            Family f = managed(call, call.required("familyId"));
            Room r = new Room();
            r.id = c.newId("r");
            r.name = newRoomName(f, call.required("roomName"));
            r.familyId = f.id;
            moveDevices(call, r); // checks the devices before the room is added
            f.rooms.add(r);
            return null;
        });
        c.route(DEVICE, "/family/device/count", call -> {
            Family f = c.memberFamily(call, call.str("familyId"));
            String roomId = call.str("roomId");
            return new JsonPrimitive(c.devices.values().stream().filter(d -> d.familyId.equals(f.id)
                    && (roomId == null || roomId.isEmpty() || roomId.equals(d.roomId))).count());
        });
        c.route(USER, "/family/leave", this::leave);
        c.route(USER, "/family/set/location", this::setLocation);
        c.route(USER, "/family/get/location", call -> {
            Family f = c.memberFamily(call, call.str("id"));
            JsonObject e = new JsonObject();
            e.addProperty("longitude", f.longitude);
            e.addProperty("latitude", f.latitude);
            e.addProperty("location", f.city.isEmpty() ? f.country : f.city);
            return e;
        });
        c.route(USER, "/family/get/weather", this::weather);
        c.route(USER, "/family/memberList", this::memberList);
        c.route(USER, "/family/recentMember", this::recentMember);
        c.route(USER, "/family/acc/member/addv2", this::invite);
        c.route(USER, "/family/invite/accept", this::answerInvite);
        c.route(USER, "/family/editMemberName", this::editMemberName);
        c.route(USER, "/family/setUserType", call -> {
            Family f = c.memberFamily(call, call.required("familyId"));
            String userId = call.required("userId");
            checkOver(f, call.account().userId, userId);
            f.members.put(userId, fromApp(call.integer("userType", -1)));
            return null;
        });
        c.route(USER, "/family/removeMember", call -> {
            Family f = c.memberFamily(call, call.required("familyId"));
            String userId = call.required("userId");
            checkOver(f, call.account().userId, userId);
            c.messages.removed(f, call.account().userId, userId, f.members.remove(userId));
            f.nickNames.remove(userId);
            return null;
        });
        c.route(USER, "/family/qrCode/content/get", call -> {
            Qr q = new Qr();
            q.familyId = managed(call, call.required("familyId")).id;
            q.type = fromApp(call.integer("userType", 1));
            q.expiresAt = System.currentTimeMillis() + QR_TTL;
            String id = c.randomToken();
            qrCodes.put(id, q);
            return new JsonPrimitive(id);
        });
        c.route(USER, "/family/qr/member/add", this::joinByQr);
        c.route(DEVICE, "/family/device/sort", this::sortDevices);
        c.route(USER, "/family/room/setting", this::roomSetting);
        c.route(USER, "/family/set/locationId", this::setLocationId);
    }

    // ---------------------------------------------------------------- rights

    /** The app's userType of a member's right (owner 3, administrator 0, member 1). */
    static int toApp(int right) {
        return right == 0 ? 3 : right == 1 ? 0 : 1;
    }

    /** A right from the userType the app sends (0 administrator, 1 member). */
    private static int fromApp(int userType) throws CloudError {
        if (userType != 0 && userType != 1) throw new CloudError(BAD_ARGUMENT, "userType must be 0 or 1");
        return userType + 1;
    }

    /** The family, if the caller is its owner or an administrator. */
    private Family managed(Call call, String familyId) throws CloudError {
        Family f = c.memberFamily(call, familyId);
        if (f.members.get(call.account().userId) > 1) throw new CloudError(NO_RIGHT, "Only the family's owner or administrators can do this");
        return f;
    }

    /** The owner may change any other member, an administrator only plain members. */
    private void checkOver(Family f, String caller, String userId) throws CloudError {
        Integer right = f.members.get(userId);
        if (right == null) throw new CloudError(NOT_FOUND, "no such member");
        int mine = f.members.get(caller);
        if (mine > 1 || mine >= right) throw new CloudError(NO_RIGHT, "Only the family's owner or administrators can do this");
    }

    // ---------------------------------------------------------------- families and rooms

    private JsonElement familyList(Call call) throws CloudError {
        Account a = call.account();
        JsonArray list = new JsonArray();
        for (Family f : c.families.values()) {
            Integer right = f.members.get(a.userId);
            if (right != null) list.add(family(f, toApp(right), right == 0 ? 0 : 1));
        }
        for (Invite i : invites.values()) {
            if (!i.to.equals(a.userId) || !c.families.containsKey(i.familyId)) continue;
            JsonObject e = family(c.families.get(i.familyId), toApp(i.type), 2);
            e.addProperty("inviteId", i.id);
            e.addProperty("sender", displayName(i.from, i.familyId));
            list.add(e);
        }
        return list;
    }

    private JsonObject family(Family f, int userType, int flag) {
        JsonObject e = new JsonObject();
        e.addProperty("id", f.id);
        e.addProperty("familyName", f.name);
        e.addProperty("userId", f.ownerId);
        e.addProperty("userType", userType);
        e.addProperty("flag", flag);
        e.addProperty("roomNum", f.rooms.size());
        e.addProperty("longitude", f.longitude);
        e.addProperty("latitude", f.latitude);
        e.addProperty("latotide", f.latitude); // FamilyEntity's own spelling
        return e;
    }

    private JsonElement addFamily(Call call) throws CloudError {
        Account a = call.account();
        Family f = new Family();
        f.id = c.newId("f");
        f.name = call.required("familyName");
        f.ownerId = a.userId;
        f.members.put(a.userId, 0);
        for (String name : names(call, "roomNames")) {
            Room r = new Room();
            r.id = c.newId("r");
            r.name = newRoomName(f, name);
            r.familyId = f.id;
            f.rooms.add(r);
        }
        c.families.put(f.id, f);
        JsonObject e = new JsonObject();
        e.addProperty("id", f.id);
        return e;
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
            if (roomImages.containsKey(r.id)) e.addProperty("image", roomImages.get(r.id));
            list.add(e);
        }
        return list;
    }

    private JsonElement addRoom(Call call) throws CloudError {
        Family f = managed(call, call.required("familyId"));
        List<String> names = names(call, "roomNames");
        if (names.isEmpty()) throw new CloudError(BAD_ARGUMENT, "roomNames is required");
        for (String name : names) {
            Room r = new Room();
            r.id = c.newId("r");
            r.name = newRoomName(f, name);
            r.familyId = f.id;
            f.rooms.add(r);
        }
        return null;
    }

    /** A room name that is not empty and not yet taken in the family. */
    private static String newRoomName(Family f, String name) throws CloudError {
        String n = name.trim();
        if (n.isEmpty()) throw new CloudError(BAD_ARGUMENT, "room name is required");
        for (Room r : f.rooms) if (r.name.equalsIgnoreCase(n)) throw new CloudError(BAD_ARGUMENT, "A room of that name exists");
        return n;
    }

    private static List<String> names(Call call, String key) throws CloudError {
        List<String> names = new ArrayList<>();
        JsonElement e = call.body.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement n : e.getAsJsonArray()) names.add(n.getAsString());
        else if (e != null && !e.isJsonNull()) throw new CloudError(BAD_ARGUMENT, key + " must be a list");
        return names;
    }

    private Room managedRoom(Call call) throws CloudError {
        String roomId = call.required("roomId");
        for (Family f : c.families.values()) {
            for (Room r : f.rooms) if (r.id.equals(roomId)) return room(managed(call, f.id), roomId);
        }
        throw new CloudError(NOT_FOUND, "room not found");
    }

    private static Room room(Family f, String roomId) throws CloudError {
        for (Room r : f.rooms) if (r.id.equals(roomId)) return r;
        throw new CloudError(NOT_FOUND, "room not found");
    }

    /** The family's devices named in deviceIds ("id1,id2"). */
    private List<Device> devices(Call call, String familyId) throws CloudError {
        List<Device> list = new ArrayList<>();
        for (String id : call.required("deviceIds").split(",")) {
            Device d = c.devices.get(id.trim());
            if (d == null || !d.familyId.equals(familyId)) throw new CloudError(DEVICE_NOT_EXIST, "device does not exist");
            list.add(d);
        }
        return list;
    }

    private JsonElement moveDevices(Call call, Room r) throws CloudError {
        for (Device d : devices(call, r.familyId)) d.roomId = r.id;
        return null;
    }

    private JsonElement removeFromRoom(Call call) throws CloudError {
        Room r = room(managed(call, call.required("familyId")), call.required("roomId"));
        List<Device> list = devices(call, r.familyId);
        for (Device d : list) if (!r.id.equals(d.roomId)) throw new CloudError(DEVICE_NOT_EXIST, "device is not in this room");
        for (Device d : list) d.roomId = "";
        return null;
    }

    private JsonElement leave(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        String userId = call.account().userId;
        if (userId.equals(f.ownerId)) throw new CloudError(OWNER_CANNOT_LEAVE, "The owner cannot leave the family");
        f.members.remove(userId);
        c.messages.left(f, userId);
        f.nickNames.remove(userId);
        return null;
    }

    // ---------------------------------------------------------------- location and weather

    private JsonElement setLocation(Call call) throws CloudError {
        Family f = managed(call, call.required("id"));
        double lon = coordinate(call, "longitude", 180), lat = coordinate(call, "latitude", 90);
        f.longitude = String.valueOf(lon);
        f.latitude = String.valueOf(lat);
        f.country = call.str("country") == null ? "" : call.str("country");
        f.city = call.str("city") == null ? "" : call.str("city");
        return null;
    }

    private static double coordinate(Call call, String key, double limit) throws CloudError {
        try {
            double v = Double.parseDouble(call.required(key));
            if (Math.abs(v) <= limit) return v;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new CloudError(BAD_ARGUMENT, key + " is out of range");
    }

    /** The weather of the table's place nearest to the family (within about 150 km); none without a location. */
    private JsonElement weather(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.str("id"));
        JsonArray results = new JsonArray();
        if (!f.latitude.isEmpty() && !f.longitude.isEmpty()) {
            double lat = Double.parseDouble(f.latitude), lon = Double.parseDouble(f.longitude), best = 1.5;
            String[] place = null;
            for (String[] p : WEATHER) {
                double d = Math.hypot(lat - Double.parseDouble(p[1]), lon - Double.parseDouble(p[2]));
                if (d < best) {
                    best = d;
                    place = p;
                }
            }
            if (place != null) {
                JsonObject now = new JsonObject();
                now.addProperty("code", place[3]);
                now.addProperty("text", place[4]);
                now.addProperty("temperature", place[5]);
                now.addProperty("humidity", place[6]);
                JsonObject r = new JsonObject();
                r.add("now", now);
                r.addProperty("last_update", String.valueOf(System.currentTimeMillis()));
                results.add(r);
            }
        }
        JsonObject e = new JsonObject();
        e.add("results", results);
        return e;
    }

    // ---------------------------------------------------------------- members

    private Account byUserId(String userId) {
        for (Account a : c.accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    private String displayName(String userId, String familyId) {
        Family f = c.families.get(familyId);
        String nick = f == null ? null : f.nickNames.get(userId);
        Account a = byUserId(userId);
        if (nick != null && !nick.isEmpty()) return nick;
        return a == null ? "" : a.nickName.isEmpty() ? a.account : a.nickName;
    }

    /** FamilyMemberEntity as the SDK reads it. */
    private JsonObject member(Account a, String familyId, String nickName, int userType) {
        boolean email = a.account.contains("@");
        JsonObject e = new JsonObject();
        e.addProperty("id", a.userId);
        e.addProperty("familyId", familyId);
        e.addProperty("userId", a.userId);
        e.addProperty("userName", a.nickName);
        e.addProperty("nickNameInFamily", nickName == null ? "" : nickName);
        e.addProperty("phone", email ? "" : a.account);
        e.addProperty("email", email ? a.account : "");
        e.addProperty("headImgUrl", "");
        e.addProperty("userType", userType);
        return e;
    }

    private JsonElement memberList(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> m : f.members.entrySet()) {
            Account a = byUserId(m.getKey());
            if (a != null) list.add(member(a, f.id, f.nickNames.get(a.userId), toApp(m.getValue())));
        }
        return list;
    }

    /** The accounts the caller invited before, latest first. */
    private JsonElement recentMember(Call call) throws CloudError {
        Account me = call.account();
        JsonArray list = new JsonArray();
        for (String userId : recent.getOrDefault(me.userId, new ArrayList<>())) {
            Account a = byUserId(userId);
            if (a != null && !a.deleted) list.add(member(a, "", a.nickName, 1));
        }
        return list;
    }

    private JsonElement invite(Call call) throws CloudError {
        Family f = managed(call, call.required("familyId"));
        Account from = call.account();
        Account to = c.accounts.get(call.required("accNumber"));
        int type = fromApp(call.integer("userType", -1));
        if (to == null) throw new CloudError(NO_ACCOUNT, "This account is not registered");
        if (to == from) throw new CloudError(INVITE_SELF, "You cannot invite yourself");
        if (f.members.containsKey(to.userId)) throw new CloudError(ALREADY_MEMBER, "This account is already a member of the family");
        invites.values().removeIf(i -> i.familyId.equals(f.id) && i.to.equals(to.userId)); // the latest invitation counts
        Invite i = new Invite();
        i.id = c.newId("i");
        i.familyId = f.id;
        i.from = from.userId;
        i.to = to.userId;
        i.nickName = call.str("nickName");
        i.type = type;
        invites.put(i.id, i);
        List<String> mine = recent.computeIfAbsent(from.userId, k -> new ArrayList<>());
        mine.remove(to.userId);
        mine.add(0, to.userId);
        c.messages.invited(f, from.userId, to.userId, type, i.id);
        c.log(from.account + " invites " + to.account + " to family " + f.id + " (invitation " + i.id + ")");
        return null;
    }

    /** status 1 accepts, any other refuses; either way the invitation is answered. */
    private JsonElement answerInvite(Call call) throws CloudError {
        Account a = call.account();
        Invite i = invites.get(call.required("inviteId"));
        if (i == null || !i.to.equals(a.userId)) throw new CloudError(NOT_FOUND, "invitation not found");
        invites.remove(i.id);
        Family f = c.families.get(i.familyId);
        if (call.integer("status", -1) == 1 && f != null && !f.members.containsKey(a.userId)) {
            f.members.put(a.userId, i.type);
            if (i.nickName != null && !i.nickName.isEmpty()) f.nickNames.put(a.userId, i.nickName);
            c.messages.joined(f, a.userId);
        }
        return null;
    }

    private JsonElement editMemberName(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        String userId = call.required("userId"), caller = call.account().userId;
        if (!userId.equals(caller)) checkOver(f, caller, userId);
        else if (!f.members.containsKey(userId)) throw new CloudError(NOT_FOUND, "no such member");
        f.nickNames.put(userId, call.required("memberName"));
        return null;
    }

    private JsonElement joinByQr(Call call) throws CloudError {
        Account a = call.account();
        if (!a.userId.equals(call.required("userId"))) throw new CloudError(NO_RIGHT, "not your account");
        Qr q = qrCodes.get(call.required("id"));
        Family f = q == null ? null : c.families.get(q.familyId);
        if (f == null || q.expiresAt < System.currentTimeMillis()) throw new CloudError(QR_INVALID, "The QR code is invalid or expired");
        if (f.members.containsKey(a.userId)) throw new CloudError(ALREADY_MEMBER, "You are already a member of this family");
        f.members.put(a.userId, q.type);
        c.messages.joined(f, a.userId);
        return null;
    }

    // ---------------------------------------------------------------- device order, room setting, location by region

    /** deviceIds: all the devices of the family (or of the room) in their new order; the lists follow it. */
    private JsonElement sortDevices(Call call) throws CloudError {
        Family f = managed(call, call.required("familyId"));
        String roomId = call.str("roomId");
        if (roomId != null && !roomId.isEmpty()) room(f, roomId);
        JsonElement ids = call.body.get("deviceIds");
        if (ids == null || !ids.isJsonArray()) throw new CloudError(BAD_ARGUMENT, "deviceIds must be a list");
        List<Device> order = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Device d = c.devices.get(id.getAsString());
            if (d == null || !d.familyId.equals(f.id) || roomId != null && !roomId.isEmpty() && !roomId.equals(d.roomId) || order.contains(d)) {
                throw new CloudError(DEVICE_NOT_EXIST, "not a device of this family or room: " + id.getAsString());
            }
            order.add(d);
        }
        long all = c.devices.values().stream().filter(d -> d.familyId.equals(f.id) && (roomId == null || roomId.isEmpty() || roomId.equals(d.roomId))).count();
        if (order.size() != all) throw new CloudError(BAD_ARGUMENT, "deviceIds must name every device of the family or room");
        for (Device d : order) {
            c.devices.remove(d.id);
            c.devices.put(d.id, d); // the cloud's lists keep this order
        }
        return null;
    }

    /** A room's name and picture (a new room without an id); answers {id}. */
    private JsonElement roomSetting(Call call) throws CloudError {
        Family f = managed(call, call.required("familyId"));
        String id = call.str("id"), name = call.required("roomName");
        Room r;
        if (id == null || id.isEmpty()) {
            r = new Room();
            r.id = c.newId("r");
            r.name = newRoomName(f, name);
            r.familyId = f.id;
            f.rooms.add(r);
        } else {
            r = room(f, id);
            r.name = name.trim().equalsIgnoreCase(r.name) ? name.trim() : newRoomName(f, name);
        }
        String image = call.str("image");
        if (image != null && !image.isEmpty()) roomImages.put(r.id, image);
        JsonObject e = new JsonObject();
        e.addProperty("id", r.id);
        return e;
    }

    /** The family is at a region of the table (locationId): its name, and its place's coordinates when the weather table has it. */
    private JsonElement setLocationId(Call call) throws CloudError {
        Family f = managed(call, call.required("id"));
        StandInCloud.Region r = c.regions.get(call.integer("locationId", -1));
        if (r == null) throw new CloudError(NOT_FOUND, "no such region");
        f.city = r.name;
        f.longitude = "";
        f.latitude = "";
        for (String[] place : WEATHER) {
            if (!place[0].equalsIgnoreCase(r.name)) continue;
            f.latitude = place[1];
            f.longitude = place[2];
        }
        return null;
    }
}
