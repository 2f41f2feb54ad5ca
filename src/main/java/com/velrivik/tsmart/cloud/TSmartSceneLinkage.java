/*
 * Wraps the cloud scene and linkage HTTP API. Each method packs its arguments into a fresh map of
 * named request fields and passes three things to doJsonPostWithObject, inherited from BaseApi:
 * that map, a URL made of the device base address plus a fixed path, and the caller's callback. It
 * returns the HttpTask that call gives back. No state is kept between calls, and the base address
 * is read from TSmartEnvironment on every call, so a change there applies to the next request.
 * Some methods take several ids as one String (actionIds, inputIds, ids), while the mesh lookups
 * take a List.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.CustomSceneEntity;
import com.velrivik.tsmart.cloud.entity.DeviceSceneLinkageIdListEntity;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionRec;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartSceneLinkage;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, and every method follows the same build-map-then-post pattern. Adding an endpoint
 * means creating a new map with the server's exact field names and choosing the callback type the
 * response should be parsed into. The map keys are string literals, so a typo compiles fine and
 * only shows up as a wrong request.
 */
public class TSmartSceneLinkage extends BaseApi implements ITSmartSceneLinkage {
    /**
     * Page number and page size are passed through unchecked. Any range or zero-based rule is left
     * to the server. The paged callback receives SceneEntity items.
     */
    @Override
    public HttpTask sceneList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<SceneEntity> callback) {
        // The HashMap starts with capacity 0 and grows on the first put. HashMap iteration does
        // not follow insertion order, so the serialized field order may differ from the order of
        // the puts below.
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/list", params, callback);
    }

    /**
     * Sends the scene's actions as one actionIds string. The other overload posts to the same add
     * path but sends meshId, meshSceneId and an action list instead, so the two requests differ
     * only in which keys are present.
     */
    @Override
    public HttpTask addScene(String familyId, String sceneName, String pic, int isLink, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("sceneName", sceneName);
        params.put("pic", pic);
        params.put("isLink", isLink);
        params.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/add", params, callback);
    }

    @Override
    public HttpTask addScene(String familyId, String sceneName, String pic, int isLink, String meshId, String meshSceneId, List<SceneActionRec> action, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("sceneName", sceneName);
        params.put("pic", pic);
        params.put("isLink", isLink);
        params.put("meshId", meshId);
        params.put("meshSceneId", meshSceneId);
        // The SceneActionRec list is stored as an object, not pre-serialized. Turning it into JSON
        // is left to doJsonPostWithObject.
        params.put("action", action);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/add", params, callback);
    }

    /**
     * Takes the same fields as the actionIds form of addScene, plus id, which names the scene
     * being changed.
     */
    @Override
    public HttpTask editScene(String familyId, String id, String sceneName, String pic, int isLink, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        params.put("sceneName", sceneName);
        params.put("pic", pic);
        params.put("isLink", isLink);
        params.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/edit", params, callback);
    }

    /**
     * The mesh counterpart of editScene. It mirrors the mesh addScene keys plus id, and posts to
     * the same edit path as the actionIds overload.
     */
    @Override
    public HttpTask editScene(String familyId, String id, String sceneName, String pic, int isLink, String meshId, String meshSceneId, List<SceneActionRec> action, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        params.put("sceneName", sceneName);
        params.put("pic", pic);
        params.put("isLink", isLink);
        params.put("meshId", meshId);
        params.put("meshSceneId", meshSceneId);
        params.put("action", action);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/edit", params, callback);
    }

    /**
     * Both familyId and id are sent, so the scene is addressed within a family rather than by id
     * alone.
     */
    @Override
    public HttpTask deleteScene(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/delete", params, callback);
    }

    /**
     * The callback is typed String, unlike the JsonObject used by most methods here. If delay is
     * null, the key is still put with a null value, and whether it reaches the server depends on
     * how doJsonPostWithObject serializes nulls.
     */
    @Override
    public HttpTask addSceneAction(String familyId, String deviceId, String command, Integer delay, HttpFormatCallback<String> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("deviceId", deviceId);
        params.put("command", command);
        params.put("delay", delay);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/action/add", params, callback);
    }

    /**
     * Differs from addSceneAction in sending id in place of deviceId, and in its JsonObject
     * callback.
     */
    @Override
    public HttpTask editSceneAction(String familyId, String id, String command, Integer delay, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        params.put("command", command);
        params.put("delay", delay);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/action/edit", params, callback);
    }

    /**
     * ids is one String, so removing several actions needs them joined by the caller first. No
     * separator format is set or checked here.
     */
    @Override
    public HttpTask deleteSceneAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("ids", ids);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/action/delete", params, callback);
    }

    /**
     * Sends only id, so the request carries no meshSend key at all. Sending a default value
     * instead would change the body the server sees compared with this overload.
     */
    @Override
    public HttpTask sceneExecute(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/execute", params, callback);
    }

    /**
     * Same path as the one-argument sceneExecute, with meshSend added as an int. Because it is a
     * primitive, it is always present and never null.
     */
    @Override
    public HttpTask sceneExecute(String id, int meshSend, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        params.put("meshSend", meshSend);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/execute", params, callback);
    }

    /**
     * The response is parsed straight into a single SceneEntity rather than a JsonObject.
     */
    @Override
    public HttpTask sceneDetail(String familyId, String id, HttpFormatCallback<SceneEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/detail", params, callback);
    }

    /**
     * Follows the same paging pattern as sceneList, with LinkageEntity items in the paged
     * callback.
     */
    @Override
    public HttpTask linkageList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<LinkageEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/list", params, callback);
    }

    /**
     * conditionType is a boxed Integer, so null is accepted and put as is. inputIds and actionIds
     * are each one String, like actionIds in addScene.
     */
    @Override
    public HttpTask addLinkage(String familyId, String linkageName, String pic, Integer conditionType, String inputIds, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("linkageName", linkageName);
        params.put("pic", pic);
        params.put("conditionType", conditionType);
        params.put("inputIds", inputIds);
        params.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/add", params, callback);
    }

    /**
     * Takes the same fields as addLinkage, with id added to choose which linkage is changed.
     */
    @Override
    public HttpTask editLinkage(String familyId, String id, String linkageName, String pic, Integer conditionType, String inputIds, String actionIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        params.put("linkageName", linkageName);
        params.put("pic", pic);
        params.put("conditionType", conditionType);
        params.put("inputIds", inputIds);
        params.put("actionIds", actionIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/edit", params, callback);
    }

    /**
     * Addresses the linkage by familyId and id, matching deleteScene's shape on the linkage path.
     */
    @Override
    public HttpTask deleteLinkage(String familyId, String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/delete", params, callback);
    }

    /**
     * sceneIds is sent in plural form here, and deviceId and sceneIds are both sent whatever
     * actionType is. The callback is String, as in addSceneAction.
     */
    @Override
    public HttpTask addLinkageAction(String familyId, Integer actionType, String deviceId, String command, Integer delay, String sceneIds, HttpFormatCallback<String> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("actionType", actionType);
        params.put("deviceId", deviceId);
        params.put("command", command);
        params.put("delay", delay);
        params.put("sceneIds", sceneIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/action/add", params, callback);
    }

    /**
     * Sends id in place of deviceId and the singular key sceneId, whereas addLinkageAction uses
     * sceneIds. Each method's keys must be kept in line with its own endpoint when either changes.
     */
    @Override
    public HttpTask editLinkageAction(String familyId, Integer actionType, String id, String command, Integer delay, String sceneId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("actionType", actionType);
        params.put("id", id);
        params.put("command", command);
        params.put("delay", delay);
        params.put("sceneId", sceneId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/action/edit", params, callback);
    }

    /**
     * Like deleteSceneAction, several ids travel as one String under ids, on the linkage action
     * path.
     */
    @Override
    public HttpTask deleteLinkageAction(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("ids", ids);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/action/delete", params, callback);
    }

    /**
     * All numeric fields are boxed Integers and can be null. inputValue and indexInfo are strings
     * passed through untouched. The callback is String, matching the other add methods for
     * sub-items.
     */
    @Override
    public HttpTask addLinkageCondition(String familyId, String deviceId, Integer inputType, Integer compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<String> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("deviceId", deviceId);
        params.put("inputType", inputType);
        params.put("compareType", compareType);
        params.put("inputIndex", inputIndex);
        params.put("inputValue", inputValue);
        params.put("indexInfo", indexInfo);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/condition/add", params, callback);
    }

    /**
     * Uses the same fields as addLinkageCondition, except that id replaces deviceId to pick the
     * condition.
     */
    @Override
    public HttpTask editLinkageCondition(String familyId, String id, Integer inputType, Integer compareType, Integer inputIndex, String inputValue, String indexInfo, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        params.put("inputType", inputType);
        params.put("compareType", compareType);
        params.put("inputIndex", inputIndex);
        params.put("inputValue", inputValue);
        params.put("indexInfo", indexInfo);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/condition/edit", params, callback);
    }

    /**
     * Deletes conditions by a single ids String, in the same shape as the other delete-by-ids
     * methods.
     */
    @Override
    public HttpTask deleteLinkageCondition(String familyId, String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("ids", ids);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/condition/delete", params, callback);
    }

    /**
     * Posts to the on-off path with an enable value, not to an execute path as sceneExecute does.
     * The result depends on enable, which may be null because it is boxed.
     */
    @Override
    public HttpTask linkageExecute(String familyId, String id, Integer enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        params.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/on-off", params, callback);
    }

    /**
     * The response is parsed into one LinkageEntity.
     */
    @Override
    public HttpTask linkageDetail(String familyId, String id, HttpFormatCallback<LinkageEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/linkage/detail", params, callback);
    }

    /**
     * Sends only meshId, with no familyId. The response is read as a String.
     */
    @Override
    public HttpTask getSceneId(String meshId, HttpFormatCallback<String> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("meshId", meshId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getSceneId", params, callback);
    }

    /**
     * The whole List is put under the singular key deviceId, so one request covers many devices.
     * The reply is parsed as a list of DeviceSceneLinkageIdListEntity.
     */
    @Override
    public HttpTask getDeviceSceneIdList(List<String> deviceId, HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("deviceId", deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getDeviceSceneIdList", params, callback);
    }

    /**
     * Matches getSceneId, but on the getLinkageId path.
     */
    @Override
    public HttpTask getLinkageId(String meshId, HttpFormatCallback<String> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("meshId", meshId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getLinkageId", params, callback);
    }

    /**
     * Matches getDeviceSceneIdList, but on the getDeviceLinkageIdList path, using the same entity
     * type for the reply.
     */
    @Override
    public HttpTask getDeviceLinkageIdList(List<String> deviceId, HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("deviceId", deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/mesh/getDeviceLinkageIdList", params, callback);
    }

    /**
     * One path serves both add and edit, and the id key is always put, even when id is null. The
     * field names here are picture and actions, not pic and actionIds as in the scene methods.
     */
    @Override
    public HttpTask customSceneAddOrEdit(String id, String familyId, String sceneName, String actions, String deviceId, Integer type, String picture, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        params.put("familyId", familyId);
        params.put("sceneName", sceneName);
        params.put("actions", actions);
        params.put("deviceId", deviceId);
        params.put("type", type);
        params.put("picture", picture);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/customScene/addedit", params, callback);
    }

    /**
     * Sends only id, and the reply is a plain list of CustomSceneEntity.
     */
    @Override
    public HttpTask recommendSceneList(String id, HttpFormatCallback<List<CustomSceneEntity>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/recommendScene/list", params, callback);
    }

    /**
     * Unlike sceneList, this takes no page arguments, and its callback is a plain List of
     * SceneEntity rather than a paged callback.
     */
    @Override
    public HttpTask customSceneList(String deviceId, String familyId, HttpFormatCallback<List<SceneEntity>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("deviceId", deviceId);
        params.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/customSceneList/list", params, callback);
    }
}
