package com.velrivik.stubs.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;

import java.util.ArrayList;
import java.util.List;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;
import static com.velrivik.stubs.cloud.StandInCloud.USER;

/**
 * Stand-in for the cloud's system messages on the user host (/systemMessage/..., as TSmartMessage and
 * TSmartUser.totalPointShow call them): the platform's notices to one account, written by its operators
 * ({@link StandInCloud#postSystemMessage}), listed newest first as paged {total, rows} of MessageEntity, all of them or
 * the unread ones; opening one (detail) reads it; the red point (totalPoint/show) is true while one is unread.
 */
class SystemMessageApi {
    private final StandInCloud c;

    static class Message {
        String id, ownerId, title, content, time;
        boolean read;
    }

    SystemMessageApi(StandInCloud cloud) {
        c = cloud;
        c.route(USER, "/systemMessage/list", call -> page(call, own(call, false)));
        c.route(USER, "/systemMessage/unRead/list", call -> page(call, own(call, true)));
        c.route(USER, "/systemMessage/totalPoint/show", call -> new JsonPrimitive(!own(call, true).isEmpty()));
        c.route(USER, "/systemMessage/detail", this::detail);
        c.route(USER, "/systemMessage/allRead", this::allRead);
        c.route(USER, "/systemMessage/delete", this::delete);
    }

    /** The caller's messages, newest first. */
    private List<Message> own(Call call, boolean unreadOnly) throws CloudError {
        String userId = call.account().userId;
        List<Message> list = new ArrayList<>();
        for (Message m : c.systemMessages.values()) {
            if (m.ownerId.equals(userId) && !(unreadOnly && m.read)) list.add(0, m);
        }
        return list;
    }

    private Message one(Call call, String id) throws CloudError {
        Message m = c.systemMessages.get(id);
        if (m == null || !m.ownerId.equals(call.account().userId)) throw new CloudError(NOT_FOUND, "message not found");
        return m;
    }

    private static JsonElement page(Call call, List<Message> all) {
        return call.page("pageNumber", 10, all, SystemMessageApi::entity);
    }

    private JsonElement detail(Call call) throws CloudError {
        Message m = one(call, call.required("id"));
        m.read = true;
        return entity(m);
    }

    private JsonElement allRead(Call call) throws CloudError {
        for (Message m : own(call, true)) m.read = true;
        return new JsonObject();
    }

    /** Deletes the caller's messages of ids (all or none). */
    private JsonElement delete(Call call) throws CloudError {
        JsonElement ids = call.body.get("ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw new CloudError(BAD_ARGUMENT, "ids is required");
        List<String> drop = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) drop.add(one(call, id.getAsString()).id);
        c.systemMessages.keySet().removeAll(drop);
        return new JsonObject();
    }

    /** MessageEntity as Gson reads it. */
    private static JsonObject entity(Message m) {
        JsonObject e = new JsonObject();
        e.addProperty("id", m.id);
        e.addProperty("title", m.title);
        e.addProperty("content", m.content);
        e.addProperty("time", m.time);
        e.addProperty("isRead", m.read ? 1 : 0);
        return e;
    }
}
