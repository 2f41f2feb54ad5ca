/*
 * Wraps the cloud's group endpoints as JSON POST requests and keeps an in-memory cache of groups
 * keyed by group id. Each request method builds a map of body fields and appends a path to
 * TSmartEnvironment.getDeviceURL(). It passes both to doJsonPostWithObject from BaseApi and
 * returns the resulting HttpTask. groupList replaces the whole cache on success and groupDetail
 * patches an entry already cached; the other requests pass their callback straight through and
 * leave the cache as it is. getGroupList and getGroupByGroupId only read the cache, so they return
 * groups only after a successful groupList, and release empties it.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.GroupDeviceAddrListEntity;
import com.velrivik.tsmart.cloud.entity.TBGroup;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartGroup;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TSmartGroup extends BaseApi implements ITSmartGroup {

    /**
     * Keyed by TBGroup.getId(). LinkedHashMap keeps the order of the last list response, so
     * getGroupList returns groups in that order; a repeated id keeps its first position but holds
     * the later group object.
     */
    private Map<String, TBGroup> mGroups = new LinkedHashMap<>();

    @Override
    public void release() {
        mGroups.clear();
    }

    @Override
    public List<TBGroup> getGroupList() {
        // The list is a fresh copy, so adding or removing items does not touch the cache, but its
        // elements are the cached TBGroup instances themselves.
        return new ArrayList<>(mGroups.values());
    }

    @Override
    public TBGroup getGroupByGroupId(String groupId) {
        // A null or empty id returns null without scanning; otherwise the values are scanned and
        // the first group whose getId() equals groupId is returned.
        if (!TextUtils.isEmpty(groupId)){
            for (TBGroup group : mGroups.values()) {
                if (groupId.equals(group.getId())) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public HttpTask groupCreateOrUpdate(String id, String groupName, String familyId, List<String> deviceIds, String abstractId, HttpFormatCallback<JsonObject> callback) {
        // Every argument is put into the body map even when it is null; this overload omits the
        // mesh fields that the next one adds.
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("groupName", groupName);
        requestMap.put("familyId", familyId);
        requestMap.put("deviceIds", deviceIds);
        requestMap.put("abstractId", abstractId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/createOrUpdate", requestMap, callback);
    }

    @Override
    public HttpTask groupCreateOrUpdate(String id, String groupName, String familyId, List<String> deviceIds, String abstractId, String meshId, String meshGroupAddr, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("groupName", groupName);
        requestMap.put("familyId", familyId);
        requestMap.put("deviceIds", deviceIds);
        requestMap.put("abstractId", abstractId);
        requestMap.put("meshId", meshId);
        requestMap.put("meshGroupAddr", meshGroupAddr);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/createOrUpdate", requestMap, callback);
    }

    @Override
    public HttpTask groupList(String familyId, final HttpFormatCallback<List<TBGroup>> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/list", requestMap, new HttpFormatCallback<List<TBGroup>>() {
            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                callback.onFailure(action, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, List<TBGroup> data) {
                // Clearing first makes the cache mirror exactly the latest response, so groups
                // missing from it drop out; the cache is filled before callback.onSuccess runs, so
                // the caller can already read it through getGroupList.
                mGroups.clear();
                for (TBGroup group : data) {
                    mGroups.put(group.getId(), group);
                }
                callback.onSuccess(action, data);
            }
        });
    }

    @Override
    public HttpTask groupShortcutOnoff(String id, Boolean onoff, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("onoff", onoff);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/shortcut/onoff", requestMap, callback);
    }

    @Override
    public HttpTask groupDetail(String id, final HttpFormatCallback<TBGroup> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/detail", requestMap, new HttpFormatCallback<TBGroup>() {
            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                callback.onFailure(action, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, TBGroup data) {
                // Only a group already cached under the same id is updated; a group that groupList
                // has not loaded is not added. Each field is copied only when non-null, so a
                // response lacking groupName, for example, keeps the cached name. The loop stops
                // at the first match because keys are unique.
                for (Map.Entry<String, TBGroup> group : mGroups.entrySet()) {
                    if (group.getKey().equals(data.getId())) {
                        if (data.getGroupName() != null) {
                            group.getValue().setGroupName(data.getGroupName());
                        }
                        if (data.getAbstractId() != null) {
                            group.getValue().setAbstractId(data.getAbstractId());
                        }
                        if (data.getAbstractCategoriesMap() != null) {
                            group.getValue().setAbstractCategoriesMap(data.getAbstractCategoriesMap());
                        }
                        break;
                    }
                }
                // The caller receives the response object, not the cached entry, and is called
                // whether or not a cached match was found.
                callback.onSuccess(action, data);
            }
        });
    }

    @Override
    public HttpTask groupDeviceControl(String id, Map<String, Object> attributes, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("attributes", attributes);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/device/control", requestMap, callback);
    }

    @Override
    public HttpTask groupDeviceControl(String id, Map<String, Object> attributes, int meshSend, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("attributes", attributes);
        // Same endpoint as the overload above, with meshSend added to the body as an int.
        requestMap.put("meshSend", meshSend);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/device/control", requestMap, callback);
    }

    @Override
    public HttpTask groupDissolve(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        // The cache is not changed here, so a dissolved group stays in getGroupList until the next
        // successful groupList.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/dissolve", requestMap, callback);
    }

    @Override
    public HttpTask groupNameEdit(String id, String groupName, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("groupName", groupName);
        // The cached group name is not updated by this call; groupDetail or groupList refreshes
        // it.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/name/edit", requestMap, callback);
    }

    @Override
    public HttpTask getGroupAddress(String meshId, HttpFormatCallback<String> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("meshId", meshId);
        // The response data is handed to the callback as a String.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/mesh/getAddress", requestMap, callback);
    }

    @Override
    public HttpTask getGroupDeviceAddrList(List<String> deviceId, HttpFormatCallback<List<GroupDeviceAddrListEntity>> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        // The body key is "deviceId" in the singular, but its value is the whole list of device
        // ids.
        requestMap.put("deviceId", deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/mesh/getDeviceAddrList", requestMap, callback);
    }

}
