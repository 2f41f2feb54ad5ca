package com.velrivik.stubs.cloud;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velrivik.stubs.cloud.StandInCloud.Account;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;
import com.velrivik.stubs.cloud.StandInCloud.Point;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's family and device messages (TSmartMessage: /family/message/... on the user host,
 * /device/message/... on the device host): each account's own, listed newest first as paged {total, rows} of
 * MessageEntity (all, or isRead 0 the unread ones), deleted by ids ("id1,id2"), marked read per family or device;
 * /device/message/hasUnRead tells whether any device message of the account is unread.
 * The cloud writes them where the platform does, in the platform's words (MessageListAdapter localizes them): a family
 * message to whom a family event concerns (invited, joined, left, removed, a device added or deleted), a device message
 * to each member of a device's family when it reports an alarm or fault point (Point.alarm) changing away from its
 * normal value. A message also goes out as a push (Aliyun notification, extras id/msgType as PushManager reads them)
 * to the push device the account registered (/push/app/init), the push stand-in of this JVM; family messages only
 * while the account's family message switch (/family/message/switch/get and set: type 2 "homeSwitch", 0 on, 1 off) is on.
 */
class MessageApi {
    static final int FAMILY = 0, DEVICE_MESSAGE = 1; // the push's msgType

    static class Message {
        String id, ownerId, familyId, deviceId, title, text, time;
        int kind;
        boolean read;
    }

    private final StandInCloud c;
    private final List<Message> messages = new ArrayList<>();          // oldest first
    private final Map<String, Integer> homeSwitch = new HashMap<>();   // userId -> 0 on, 1 off

    MessageApi(StandInCloud cloud) {
        c = cloud;
        c.route(DEVICE, "/device/message/list", call -> page(call, own(call, DEVICE_MESSAGE, "deviceId")));
        c.route(DEVICE, "/device/message/delete", call -> delete(call, DEVICE_MESSAGE));
        c.route(DEVICE, "/device/message/all/readed", call -> {
            call.required("deviceId");
            return allRead(call, DEVICE_MESSAGE, "deviceId");
        });
        c.route(DEVICE, "/device/message/hasUnRead", call -> new JsonPrimitive(own(call, DEVICE_MESSAGE, null).stream().anyMatch(m -> !m.read)));
        c.route(USER, "/family/message/list", call -> page(call, own(call, FAMILY, "familyId")));
        c.route(USER, "/family/message/delete", call -> delete(call, FAMILY));
        c.route(USER, "/family/message/all/readed", call -> allRead(call, FAMILY, "familyId"));
        c.route(USER, "/family/message/switch/get", call -> {
            JsonObject switches = new JsonObject();
            switches.addProperty("homeSwitch", homeSwitch.getOrDefault(call.account().userId, 0));
            return switches;
        });
        c.route(USER, "/family/message/switch/set", call -> {
            Account a = call.account();
            int status = call.integer("status", -1);
            if (call.integer("type", -1) != 2) throw new CloudError(BAD_ARGUMENT, "no such message type");
            if (status != 0 && status != 1) throw new CloudError(BAD_ARGUMENT, "status must be 0 or 1");
            homeSwitch.put(a.userId, status);
            return null;
        });
    }

    // ---------------------------------------------------------------- the platform's events

    /** An invitation to the family (right 1 administrator, 2 member) for the invited account. */
    void invited(Family f, String by, String to, int right, String inviteId) {
        String text = name(by, f) + "将你添加为" + f.name + (right == 1 ? "的管理员，你同意后可以和他一起管理家庭啦~" : "的成员，你同意后可以使用家中的设备和智能啦~");
        family(f, Collections.singleton(to), right == 1 ? "添加家庭管理员" : "添加家庭成员", text, inviteId);
    }

    /** A member joined (an accepted invitation, a family QR code): the other members hear of it. */
    void joined(Family f, String who) {
        family(f, others(f, who), "加入家庭", name(who, f) + "加入了" + f.name, "");
    }

    /** A member left: the members who stay hear of it. */
    void left(Family f, String who) {
        family(f, others(f, who), "离开家庭", name(who, f) + "离开了" + f.name + "家庭", "");
    }

    /** A member (right 1 administrator, 2 member) was removed by another: the removed one hears of it. */
    void removed(Family f, String by, String who, int right) {
        family(f, Collections.singleton(who), right == 1 ? "移除家庭管理员" : "移除家庭成员", name(by, f) + "将你移出了" + f.name, "");
    }

    /** A device was bound into its family (/family/device/bind/v2): the other members hear of it. */
    void deviceAdded(Device d, String by) {
        Family f = c.families.get(d.familyId);
        family(f, others(f, by), "添加新设备", name(by, f) + "在" + f.name + "添加了" + d.name + "，你可以一起使用啦~", "");
    }

    /** A device was unbound from its family: the other members hear of it. */
    void deviceRemoved(Device d, String by) {
        Family f = c.families.get(d.familyId);
        family(f, others(f, by), "删除设备", name(by, f) + "在" + f.name + "删除了" + d.name, "");
    }

    /** A device reported a point: an alarm point changing away from its normal value is a device message to its family. */
    void reported(Device d, String pointName, String value) {
        Family f = c.families.get(d.familyId);
        JsonObject held = d.points.getAsJsonObject(pointName);
        for (Point p : c.products.get(d.productId).points) {
            if (!p.name.equals(pointName) || !p.alarm || p.value.equals(value) || f == null
                    || held != null && held.get("value").getAsString().equals(value)) continue;
            String text = p.entries.containsKey(value) ? p.entries.get(value) : p.name + ": " + value;
            for (String userId : f.members.keySet()) {
                write(userId, DEVICE_MESSAGE, f.id, d.id, d.name, text);
                Map<String, String> extras = new HashMap<>();
                extras.put("id", d.id);
                extras.put("productId", d.productId);
                push(userId, d.name, text, DEVICE_MESSAGE, extras);
            }
        }
    }

    private List<String> others(Family f, String who) {
        List<String> to = new ArrayList<>(f.members.keySet());
        to.remove(who);
        return to;
    }

    /** How the platform names an account in a family: its name there, its nickname, or the account. */
    private String name(String userId, Family f) {
        String nick = f.nickNames.get(userId);
        if (nick != null && !nick.isEmpty()) return nick;
        for (Account a : c.accounts.values()) if (a.userId.equals(userId)) return a.nickName.isEmpty() ? a.account : a.nickName;
        return "";
    }

    /** Writes a family message to each account and pushes it to those whose switch is on; id: the invitation's, if one. */
    private void family(Family f, Collection<String> to, String title, String text, String id) {
        for (String userId : to) {
            write(userId, FAMILY, f.id, null, title, text);
            Map<String, String> extras = new HashMap<>();
            extras.put("id", id);
            if (homeSwitch.getOrDefault(userId, 0) == 0) push(userId, title, text, FAMILY, extras);
        }
    }

    private void write(String userId, int kind, String familyId, String deviceId, String title, String text) {
        Message m = new Message();
        m.id = c.newId("msg");
        m.ownerId = userId;
        m.kind = kind;
        m.familyId = familyId;
        m.deviceId = deviceId;
        m.title = title;
        m.text = text;
        m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        messages.add(m);
        c.log((kind == FAMILY ? "family" : "device") + " message to " + userId + ": " + title + " / " + text);
    }

    /** Hands the push to the push service of this JVM if it is the account's push device (what the app registered). */
    private void push(String userId, String title, String text, int msgType, Map<String, String> extras) {
        String target = c.pushDevices.get(userId);
        CloudPushService service = PushServiceFactory.getCloudPushService();
        if (target == null || !(service instanceof PushServiceFactory.StandInPushService) || !target.equals(service.getDeviceId())) return;
        extras.put("msgType", String.valueOf(msgType));
        ((PushServiceFactory.StandInPushService) service).sendNotification(title, text, extras, false);
    }

    // ---------------------------------------------------------------- endpoints

    /** The caller's messages of the kind, newest first; of one family or device when the call names it, unread ones for isRead 0. */
    private List<Message> own(Call call, int kind, String of) throws CloudError {
        String userId = call.account().userId, which = of == null ? null : call.str(of);
        int isRead = call.integer("isRead", -1);
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.ownerId.equals(userId) && m.kind == kind && (which == null || which.equals(kind == FAMILY ? m.familyId : m.deviceId))
                    && (isRead < 0 || m.read == (isRead == 1))) list.add(0, m);
        }
        return list;
    }

    private static JsonElement page(Call call, List<Message> all) {
        return call.page("pageNumber", 10, all, m -> {
            JsonObject e = new JsonObject();
            e.addProperty("id", m.id);
            e.addProperty("title", m.title);
            e.addProperty("text", m.text);
            e.addProperty("content", m.text);
            e.addProperty("time", m.time);
            e.addProperty("type", m.kind);
            e.addProperty("isRead", m.read ? 1 : 0);
            return e;
        });
    }

    private JsonElement allRead(Call call, int kind, String of) throws CloudError {
        for (Message m : own(call, kind, of)) m.read = true;
        return null;
    }

    /** Deletes the caller's messages of the kind named in ids (all or none). */
    private JsonElement delete(Call call, int kind) throws CloudError {
        List<Message> drop = new ArrayList<>(), mine = own(call, kind, null);
        for (String id : call.required("ids").split(",")) {
            Message found = null;
            for (Message m : mine) if (m.id.equals(id.trim())) found = m;
            if (found == null) throw new CloudError(NOT_FOUND, "message not found");
            drop.add(found);
        }
        messages.removeAll(drop);
        return null;
    }
}
