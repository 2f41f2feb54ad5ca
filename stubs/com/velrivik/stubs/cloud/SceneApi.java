package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.stubs.cloud.StandInCloud.Call;
import com.velrivik.stubs.cloud.StandInCloud.CloudError;
import com.velrivik.stubs.cloud.StandInCloud.Device;
import com.velrivik.stubs.cloud.StandInCloud.Family;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.velrivik.stubs.cloud.StandInCloud.BAD_ARGUMENT;
import static com.velrivik.stubs.cloud.StandInCloud.DEVICE;
import static com.velrivik.stubs.cloud.StandInCloud.NOT_FOUND;

/**
 * Stand-in for the cloud's scene and linkage area on the device host (/scene_linkage/...), as TSmartSceneLinkage
 * calls it: actions and conditions are created on their own (reply {id}) and tied to a scene or linkage by the
 * comma-separated ids its add/edit sends; lists are paged {total, rows} of SceneEntity / LinkageEntity, details one
 * of them with its actions (SceneActionEntity / LinkageActionEntity) and conditions (LinkageConditionEntity).
 * Executing a scene sends its device actions to the devices online as data-point commands (&lt;productId&gt;/&lt;uid&gt;/
 * download/point/data). Every call is checked against the caller's families; an unknown id is 200304, which the
 * screens read as "deleted meanwhile".
 */
class SceneApi {
    private final StandInCloud c;
    private final Map<String, Item> scenes = new LinkedHashMap<>();
    private final Map<String, Item> linkages = new LinkedHashMap<>();
    private final Map<String, JsonObject> actions = new LinkedHashMap<>();    // scene and linkage actions
    private final Map<String, JsonObject> conditions = new LinkedHashMap<>();
    private final Map<String, String> owner = new LinkedHashMap<>();           // action/condition id -> familyId

    /** A scene or a linkage of one family. */
    private static class Item {
        String id, familyId, name, pic, createTime, inputIds = "", actionIds = "";
        int isLink, enable = 1, conditionType;
    }

    SceneApi(StandInCloud cloud) {
        c = cloud;
        String s = "/scene_linkage/scene", l = "/scene_linkage/linkage";
        c.route(DEVICE, s + "/list", call -> list(call, scenes, true));
        c.route(DEVICE, s + "/add", call -> save(call, scenes, true));
        c.route(DEVICE, s + "/edit", call -> save(call, scenes, true));
        c.route(DEVICE, s + "/delete", call -> delete(call, scenes));
        c.route(DEVICE, s + "/detail", call -> item(find(call, scenes, call.required("id")), true));
        c.route(DEVICE, s + "/execute", this::execute);
        c.route(DEVICE, s + "/action/add", call -> addPart(call, actions, true));
        c.route(DEVICE, s + "/action/edit", call -> editPart(call, actions, true));
        c.route(DEVICE, s + "/action/delete", call -> deleteParts(call, actions, "ids"));
        c.route(DEVICE, l + "/list", call -> list(call, linkages, false));
        c.route(DEVICE, l + "/add", call -> save(call, linkages, false));
        c.route(DEVICE, l + "/edit", call -> save(call, linkages, false));
        c.route(DEVICE, l + "/delete", call -> delete(call, linkages));
        c.route(DEVICE, l + "/detail", call -> item(find(call, linkages, call.required("id")), false));
        c.route(DEVICE, l + "/on-off", this::onOff);
        c.route(DEVICE, l + "/action/add", call -> addPart(call, actions, false));
        c.route(DEVICE, l + "/action/edit", call -> editPart(call, actions, false));
        c.route(DEVICE, l + "/action/delete", call -> deleteParts(call, actions, "ids"));
        c.route(DEVICE, l + "/condition/add", call -> addPart(call, conditions, false));
        c.route(DEVICE, l + "/condition/edit", call -> editPart(call, conditions, false));
        c.route(DEVICE, l + "/condition/delete", call -> deleteParts(call, conditions, "ids"));
    }

    private Item find(Call call, Map<String, Item> items, String id) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        Item it = items.get(id);
        if (it == null || !it.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "not found");
        return it;
    }

    private JsonElement list(Call call, Map<String, Item> items, boolean scene) throws CloudError {
        Family f = c.memberFamily(call, call.str("familyId"));
        int page = Math.max(1, call.integer("pageNumber", 1)), size = Math.max(1, call.integer("pageSize", 20));
        List<Item> all = new ArrayList<>();
        for (Item it : items.values()) if (it.familyId.equals(f.id)) all.add(it);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(item(all.get(i), scene));
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("rows", rows);
        return data;
    }

    private JsonElement save(Call call, Map<String, Item> items, boolean scene) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        Item it = call.path.endsWith("/add") ? new Item() : find(call, items, call.required("id"));
        String actionIds = ids(call.str("actionIds"), actions, f), inputIds = scene ? "" : ids(call.str("inputIds"), conditions, f);
        it.name = call.required(scene ? "sceneName" : "linkageName");
        it.pic = call.str("pic") == null ? "1" : call.str("pic");
        it.isLink = call.integer("isLink", 0);
        it.conditionType = call.integer("conditionType", 0);
        it.actionIds = actionIds;
        it.inputIds = inputIds;
        if (it.id == null) {
            it.id = c.newId(scene ? "s" : "l");
            it.familyId = f.id;
            it.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            items.put(it.id, it);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", it.id);
        return data;
    }

    /** Checks comma-separated action or condition ids against the family, in their order. */
    private String ids(String list, Map<String, JsonObject> parts, Family f) throws CloudError {
        if (list == null || list.trim().isEmpty()) return "";
        for (String id : list.split(",")) {
            if (!parts.containsKey(id.trim()) || !f.id.equals(owner.get(id.trim()))) throw new CloudError(NOT_FOUND, "no action " + id);
        }
        return list;
    }

    private JsonElement delete(Call call, Map<String, Item> items) throws CloudError {
        Item it = find(call, items, call.required("id"));
        items.remove(it.id);
        for (String id : (it.actionIds + "," + it.inputIds).split(",")) {
            actions.remove(id);
            conditions.remove(id);
        }
        return new JsonObject();
    }

    private JsonElement execute(Call call) throws CloudError {
        Item it = scenes.get(call.required("id"));
        if (it == null) throw new CloudError(NOT_FOUND, "scene not found");
        c.memberFamily(call, it.familyId);
        for (String id : it.actionIds.split(",")) {
            JsonObject a = actions.get(id);
            Device d = a == null || !a.has("uid") ? null : device(a.get("uid").getAsString());
            if (d == null || a.get("command").isJsonNull()) continue;
            // as the app commands a device (AppMqtt.sendDataPoint): [{mac, command: [{i, t, v}]}]; the device reports back
            JsonObject rec = new JsonObject();
            rec.addProperty("mac", d.uid);
            rec.add("command", JsonParser.parseString(a.get("command").getAsString()));
            JsonArray data = new JsonArray();
            data.add(rec);
            c.toDevice(d, "point/data", "command", data);
        }
        return new JsonObject();
    }

    private JsonElement onOff(Call call) throws CloudError {
        Item it = find(call, linkages, call.required("id"));
        it.enable = call.integer("enable", it.enable) == 0 ? 0 : 1;
        return new JsonObject();
    }

    private Device device(String uid) {
        for (Device d : c.devices.values()) if (d.uid.equals(uid)) return d;
        return null;
    }

    /** A new action (scene: device command or delay; linkage: actionType 0 device, 1 scenes, 2 delay) or condition. */
    private JsonElement addPart(Call call, Map<String, JsonObject> parts, boolean scene) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        JsonObject p = new JsonObject();
        String id = c.newId(parts == conditions ? "i" : "a");
        p.addProperty("id", id);
        fill(call, p, f, scene);
        parts.put(id, p);
        owner.put(id, f.id);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return data;
    }

    private JsonElement editPart(Call call, Map<String, JsonObject> parts, boolean scene) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        String id = call.required("id");
        JsonObject p = parts.get(id);
        if (p == null || !f.id.equals(owner.get(id))) throw new CloudError(NOT_FOUND, "not found");
        fill(call, p, f, scene);
        return new JsonObject();
    }

    private void fill(Call call, JsonObject p, Family f, boolean scene) throws CloudError {
        String uid = call.str("deviceId");
        if (uid == null && p.has("uid") && !p.get("uid").isJsonNull()) uid = p.get("uid").getAsString();
        Device d = uid == null ? null : device(uid);
        if (uid != null && (d == null || !d.familyId.equals(f.id))) throw new CloudError(StandInCloud.DEVICE_NOT_EXIST, "device does not exist");
        if (d != null) {
            p.addProperty("uid", d.uid);
            p.addProperty("deviceId", d.id);
            p.addProperty("deviceName", d.name);
            p.addProperty("image", c.products.get(d.productId).image);
        }
        if (call.body.has("inputType")) { // a linkage condition
            p.addProperty("inputType", call.integer("inputType", 0));
            p.addProperty("actionType", call.integer("compareType", 0));
            p.addProperty("inputValue", call.str("inputValue"));
            p.addProperty("indexInfo", call.str("indexInfo"));
            return;
        }
        int type = scene ? (d == null ? 2 : 0) : call.integer("actionType", 0);
        if (type == 0 && d == null || type == 0 && call.str("command") == null) throw new CloudError(BAD_ARGUMENT, "device action without device or command");
        p.addProperty("actionType", type);
        p.addProperty("command", call.str("command"));
        p.addProperty("delay", type == 2 ? Math.max(0, call.integer("delay", 0)) : -1);
        if (type == 1) {
            String sceneId = call.str(call.body.has("sceneIds") ? "sceneIds" : "sceneId");
            Item s = scenes.get(sceneId == null ? "" : sceneId);
            if (s == null || !s.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "scene not found");
            p.addProperty("sceneId", s.id);
            p.addProperty("sceneName", s.name);
            p.addProperty("image", s.pic);
        }
    }

    private JsonElement deleteParts(Call call, Map<String, JsonObject> parts, String key) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        for (String id : call.required(key).split(",")) {
            if (!parts.containsKey(id) || !f.id.equals(owner.get(id))) throw new CloudError(NOT_FOUND, "not found " + id);
        }
        for (String id : call.required(key).split(",")) parts.remove(id);
        return new JsonObject();
    }

    /** SceneEntity or LinkageEntity as Gson reads it, its actions in order with their sort. */
    private JsonObject item(Item it, boolean scene) {
        JsonObject e = new JsonObject();
        e.addProperty("id", it.id);
        e.addProperty("familyId", it.familyId);
        e.addProperty(scene ? "sceneName" : "linkName", it.name);
        e.addProperty("pic", it.pic);
        e.addProperty("createTime", it.createTime);
        if (scene) e.addProperty("isLink", it.isLink);
        else {
            e.addProperty("enable", it.enable);
            e.addProperty("conditionType", it.conditionType);
            e.add("linkageInputs", parts(it.inputIds, conditions));
        }
        e.add(scene ? "sceneActions" : "linkageActions", parts(it.actionIds, actions));
        return e;
    }

    private JsonArray parts(String ids, Map<String, JsonObject> parts) {
        JsonArray a = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject p = parts.get(id);
            if (p == null) continue;
            JsonObject o = p.deepCopy();
            o.addProperty("sort", a.size());
            a.add(o);
        }
        return a;
    }
}
