package com.velrivik.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
 * Besides: the counts of a family's scenes and linkages, its scenes for the home list, the scenes recommended for the
 * products of its devices ({@link StandInCloud#addRecommendScene}) and the custom scenes of one device (a scene of one
 * device action). A mesh scene (meshId, meshSceneId, its actions sent inline) holds a scene number of the family's
 * mesh that getSceneId handed out (getLinkageId likewise hands out linkage numbers); the scene ids of mesh devices are
 * the numbers of the mesh scenes acting on them, their linkage ids the linkages acting on or watching them.
 */
class SceneApi {
    private final StandInCloud c;
    private final Map<String, Item> scenes = new LinkedHashMap<>();
    private final Map<String, Item> linkages = new LinkedHashMap<>();
    private final Map<String, JsonObject> actions = new LinkedHashMap<>();    // scene and linkage actions
    private final Map<String, JsonObject> conditions = new LinkedHashMap<>();
    private final Map<String, String> owner = new LinkedHashMap<>();           // action/condition id -> familyId
    private final Map<String, int[]> meshNumbers = new LinkedHashMap<>();      // meshId -> {next scene number, next linkage number}

    /** A scene or a linkage of one family. */
    private static class Item {
        String id, familyId, name, pic, createTime, inputIds = "", actionIds = "", meshId, meshSceneId;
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
        c.route(DEVICE, "/family/scene/count", call -> count(call, scenes, -1));
        c.route(DEVICE, "/family/linkage/count", call -> count(call, linkages, call.integer("enable", -1)));
        c.route(DEVICE, s + "/homeList", call -> list(call, scenes, true));
        c.route(DEVICE, "/scene_linkage/recommendScene/list", this::recommended);
        c.route(DEVICE, "/scene_linkage/customScene/addedit", this::saveCustom);
        c.route(DEVICE, "/scene_linkage/customSceneList/list", call -> {
            Family f = c.memberFamily(call, call.required("familyId"));
            Device d = familyDevice(f, call.required("deviceId"));
            JsonArray list = new JsonArray();
            for (Item it : scenes.values()) if (it.familyId.equals(f.id) && actsOn(it.actionIds, d)) list.add(item(it, true));
            return list;
        });
        c.route(DEVICE, "/scene_linkage/mesh/getSceneId", call -> meshNumber(call, 0));
        c.route(DEVICE, "/scene_linkage/mesh/getLinkageId", call -> meshNumber(call, 1));
        c.route(DEVICE, "/scene_linkage/mesh/getDeviceSceneIdList", call -> idLists(call, true));
        c.route(DEVICE, "/scene_linkage/mesh/getDeviceLinkageIdList", call -> idLists(call, false));
    }

    private Item find(Call call, Map<String, Item> items, String id) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        Item it = items.get(id);
        if (it == null || !it.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "not found");
        return it;
    }

    private JsonElement list(Call call, Map<String, Item> items, boolean scene) throws CloudError {
        Family f = c.memberFamily(call, call.str("familyId"));
        List<Item> all = new ArrayList<>();
        for (Item it : items.values()) if (it.familyId.equals(f.id)) all.add(it);
        return call.page("pageNumber", 20, all, it -> item(it, scene));
    }

    private JsonElement save(Call call, Map<String, Item> items, boolean scene) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        Item it = call.path.endsWith("/add") ? new Item() : find(call, items, call.required("id"));
        String meshSceneId = scene ? meshSceneId(call, f, it) : null;
        String actionIds = call.body.has("action") ? inlineActions(call, f) : ids(call.str("actionIds"), actions, f), inputIds = scene ? "" : ids(call.str("inputIds"), conditions, f);
        it.name = call.required(scene ? "sceneName" : "linkageName");
        it.pic = call.str("pic") == null ? "1" : call.str("pic");
        it.isLink = call.integer("isLink", 0);
        it.conditionType = call.integer("conditionType", 0);
        it.actionIds = actionIds;
        it.inputIds = inputIds;
        it.meshId = meshSceneId == null ? null : call.str("meshId");
        it.meshSceneId = meshSceneId;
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

    // ---------------------------------------------------------------- counts, recommended and custom scenes, mesh numbers

    private JsonElement count(Call call, Map<String, Item> items, int enable) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        return new JsonPrimitive(items.values().stream().filter(it -> it.familyId.equals(f.id) && (enable < 0 || it.enable == enable)).count());
    }

    /** A device of the family by its deviceId or uid. */
    private Device familyDevice(Family f, String idOrUid) throws CloudError {
        Device d = c.devices.containsKey(idOrUid) ? c.devices.get(idOrUid) : device(idOrUid);
        if (d == null || !d.familyId.equals(f.id)) throw new CloudError(StandInCloud.DEVICE_NOT_EXIST, "device does not exist");
        return d;
    }

    private boolean actsOn(String partIds, Device d) {
        for (String id : partIds.split(",")) {
            JsonObject p = actions.containsKey(id) ? actions.get(id) : conditions.get(id);
            if (p != null && p.has("deviceId") && p.get("deviceId").getAsString().equals(d.id)) return true;
        }
        return false;
    }

    /** A device action (a delay without a device) of the family's, kept with its id. */
    private String newAction(Family f, Device d, String command, int delay) throws CloudError {
        if (d != null && command == null) throw new CloudError(BAD_ARGUMENT, "device action without command");
        if (d != null) c.checkCommand(d, command);
        JsonObject p = new JsonObject();
        String id = c.newId("a");
        p.addProperty("id", id);
        if (d != null) {
            p.addProperty("uid", d.uid);
            p.addProperty("deviceId", d.id);
            p.addProperty("deviceName", d.name);
            p.addProperty("image", c.products.get(d.productId).image);
        }
        p.addProperty("actionType", d == null ? 2 : 0);
        p.addProperty("command", command);
        p.addProperty("delay", d == null ? Math.max(0, delay) : -1);
        actions.put(id, p);
        owner.put(id, f.id);
        return id;
    }

    /** A mesh scene's actions sent inline (SceneActionRec: uid, command, delay), checked all before any is kept. */
    private String inlineActions(Call call, Family f) throws CloudError {
        JsonElement list = call.body.get("action");
        if (!list.isJsonArray()) throw new CloudError(BAD_ARGUMENT, "action must be a list");
        List<Object[]> parts = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            Device d = rec.has("uid") ? familyDevice(f, rec.get("uid").getAsString()) : null;
            String command = rec.has("command") ? rec.get("command").getAsString() : null;
            if (d != null && command == null) throw new CloudError(BAD_ARGUMENT, "device action without command");
            if (d != null) c.checkCommand(d, command);
            parts.add(new Object[]{d, command, rec.has("delay") ? rec.get("delay").getAsInt() : 0});
        }
        List<String> ids = new ArrayList<>();
        for (Object[] p : parts) ids.add(newAction(f, (Device) p[0], (String) p[1], (Integer) p[2]));
        return String.join(",", ids);
    }

    /** The scene number of the family's mesh sent (meshSceneId), handed out by getSceneId and held by no other scene; null without one. */
    private String meshSceneId(Call call, Family f, Item it) throws CloudError {
        String meshId = call.str("meshId"), number = call.str("meshSceneId");
        if (meshId == null || meshId.isEmpty()) return null;
        MeshApi.Mesh m = c.meshes.get(meshId);
        if (m == null || !m.familyId.equals(f.id)) throw new CloudError(NOT_FOUND, "mesh not found in this family");
        int n;
        try {
            n = Integer.parseInt(number == null ? "" : number);
        } catch (NumberFormatException e) {
            throw new CloudError(BAD_ARGUMENT, "meshSceneId is not a number");
        }
        boolean taken = scenes.values().stream().anyMatch(x -> x != it && meshId.equals(x.meshId) && number.equals(x.meshSceneId));
        if (n < 1 || n >= meshNumbers.getOrDefault(meshId, new int[]{1, 1})[0] || taken) throw new CloudError(BAD_ARGUMENT, "meshSceneId was not handed out or is taken");
        return String.valueOf(n);
    }

    /** The next scene (0) or linkage (1) number of the caller's family's mesh; each is handed out once. */
    private JsonElement meshNumber(Call call, int kind) throws CloudError {
        MeshApi.Mesh m = c.meshes.get(call.required("meshId"));
        if (m == null) throw new CloudError(NOT_FOUND, "mesh not found");
        c.memberFamily(call, m.familyId);
        return new JsonPrimitive(String.valueOf(meshNumbers.computeIfAbsent(m.id, k -> new int[]{1, 1})[kind]++));
    }

    /** For each device ([deviceId]): the numbers of the mesh scenes acting on it, or the linkages acting on or watching it. */
    private JsonElement idLists(Call call, boolean scene) throws CloudError {
        JsonElement ids = call.body.get("deviceId");
        if (ids == null || !ids.isJsonArray()) throw new CloudError(BAD_ARGUMENT, "deviceId is required");
        JsonArray list = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            Device d = c.devices.get(id.getAsString());
            if (d == null) throw new CloudError(StandInCloud.DEVICE_NOT_EXIST, "device does not exist");
            c.memberFamily(call, d.familyId);
            JsonArray found = new JsonArray();
            if (scene) {
                for (Item it : scenes.values()) if (it.meshSceneId != null && actsOn(it.actionIds, d)) found.add(it.meshSceneId);
            } else {
                for (Item it : linkages.values()) if (actsOn(it.actionIds + "," + it.inputIds, d)) found.add(it.id);
            }
            JsonObject e = new JsonObject();
            e.addProperty("deviceId", d.id);
            e.add(scene ? "sceneId" : "linkageId", found);
            list.add(e);
        }
        return list;
    }

    /** The recommended scenes (CustomSceneEntity) of the products of the family's devices. */
    private JsonElement recommended(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("id"));
        JsonArray list = new JsonArray();
        c.devices.values().stream().filter(d -> d.familyId.equals(f.id)).map(d -> d.productId).distinct()
                .forEach(p -> c.recommendScenes.getOrDefault(p, new JsonArray()).forEach(list::add));
        return list.deepCopy();
    }

    /** A custom scene of one device: its name, picture and the command of the device (actions); no id makes a new one. */
    private JsonElement saveCustom(Call call) throws CloudError {
        Family f = c.memberFamily(call, call.required("familyId"));
        Device d = familyDevice(f, call.required("deviceId"));
        String name = call.required("sceneName"), command = call.required("actions");
        String id = call.str("id");
        Item it = id == null || id.isEmpty() ? new Item() : find(call, scenes, id);
        c.checkCommand(d, command);
        for (String old : it.actionIds.split(",")) actions.remove(old);
        it.actionIds = newAction(f, d, command, 0);
        it.name = name;
        it.pic = call.str("picture") == null ? "1" : call.str("picture");
        if (it.id == null) {
            it.id = c.newId("s");
            it.familyId = f.id;
            it.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            scenes.put(it.id, it);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", it.id);
        return data;
    }
}
