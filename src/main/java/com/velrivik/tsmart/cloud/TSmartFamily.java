/*
 * Wraps the family-related cloud requests and keeps an in-memory cache of the user's family list
 * and the selected family. Each request method puts its arguments into a map and posts it as JSON
 * through doJsonPostWithObject to a path under the user or device base URL, then returns the
 * resulting HttpTask. getFamilyList fills mFamilyList on success and then picks the current
 * family. It prefers the family saved locally for the logged-in user through DaoManager and falls
 * back to the first entry. setCurrentFamilyId and setCurrentFamily only match against that list,
 * so it must be loaded first. The rename and location calls wrap the caller's callback so that on
 * success the cached entries are patched before the caller is notified.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.Room;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;
import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartFamily;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSmartFamily extends BaseApi implements ITSmartFamily {

    /**
     * Cache of the last family list from getFamilyList. A successful load replaces it wholesale
     * and release empties it. setCurrentFamilyId, setCurrentFamily and getLocalCurrentFamily
     * search only this list.
     */
    private List<FamilyEntity> mFamilyList = new ArrayList<>();
    /**
     * The selected family. When set through setCurrentFamily with a caller-supplied instance, it
     * can be a different object from the matching list entry, which is why the rename and location
     * callbacks update both it and the list.
     */
    private FamilyEntity mCurrentFamily;

    @Override
    public void release() {
        // Only the list is cleared and mCurrentFamily keeps its value. Until the list is reloaded,
        // the setters find nothing to match and leave the selection unchanged.
        mFamilyList.clear();
    }

    @Override
    public void setCurrentFamilyId(String familyId) {
        // Null or empty ids are ignored. So are ids absent from the list or whose entry has flag
        // 2. In those cases the current family and the stored row stay as they were.
        if (!TextUtils.isEmpty(familyId)) {
            for (FamilyEntity entity : mFamilyList) {
                //在家庭列表中
                if (entity.getId().equals(familyId) && entity.getFlag() != 2) {
                    mCurrentFamily = entity;
                    // Persists the choice so getLocalCurrentFamily can restore it after the next
                    // list load.
                    saveLocalFamily(entity.getId());
                    break;
                }
            }
        }
    }

    @Override
    public void setCurrentFamily(FamilyEntity family) {
        // The passed object becomes the current family, but first its fields are overwritten from
        // the list entry with the same id. The list's name, flag, invite id, room count, sender,
        // user type and coordinates therefore replace what the caller supplied. The flag-2 test is
        // made on the argument before that copy.
        if (family != null && family.getFlag() != 2) {
            for (FamilyEntity entity : mFamilyList) {
                if (entity.getId().equals(family.getId())) {
                    family.setFamilyName(entity.getFamilyName());
                    family.setFlag(entity.getFlag());
                    family.setInviteId(entity.getInviteId());
                    family.setRoomNum(entity.getRoomNum());
                    family.setSender(entity.getSender());
                    family.setUserType(entity.getUserType());
                    family.setLongitude(entity.getLongitude());
                    family.setLatotide(entity.getLatotide());
                    // When called from getFamilyList the argument is the list entry itself, so the
                    // copy writes values onto themselves and the cache holds one shared object.
                    mCurrentFamily = family;
                    saveLocalFamily(family.getId());
                    break;
                }
            }
        }
    }

    @Override
    public FamilyEntity getCurrentFamily() {
        // Lazily creates a placeholder entity with id DEFAULT_FAMILY_ID so callers never get null.
        // It is stored, so later calls return the same object until a real family is selected.
        if (mCurrentFamily == null) {
            mCurrentFamily = new FamilyEntity();
            mCurrentFamily.setId("DEFAULT_FAMILY_ID");
        }
        return mCurrentFamily;
    }

    /**
     * Restores the saved selection. It loads every CurrentFamilyEntity row, keeps those whose user
     * id equals the logged-in user's, and returns the first list entry whose id matches a kept row
     * and whose flag is not 2. It returns null when the list is empty, no row matches, or the only
     * matches have flag 2. For example, with rows (u1,f3) and (u2,f1), logged-in user u1 and list
     * [f1,f3], it returns f3.
     */
    private FamilyEntity getLocalCurrentFamily() {
        if (mFamilyList.size() > 0) {
            List<CurrentFamilyEntity> entities = DaoManager.getInstance().getDaoSession().getCurrentFamilyEntityDao().loadAll();
            if (!entities.isEmpty()) {
                for (CurrentFamilyEntity cfe : entities) {
                    if (cfe.getUserId().equals(TSmartApi.TSmartUser().loginUser().getUserId())) {
                        for (FamilyEntity entity : mFamilyList) {
                            if (entity.getId().equals(cfe.getFamilyId()) && entity.getFlag() != 2) {
                                return entity;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes a row pairing the logged-in user's id with the family id through insertOrReplace.
     * This runs once per successful selection.
     */
    private void saveLocalFamily(String familyId) {
        CurrentFamilyEntity entity = new CurrentFamilyEntity();
        entity.setUserId(TSmartApi.TSmartUser().loginUser().getUserId());
        entity.setFamilyId(familyId);
        DaoManager.getInstance().getDaoSession().getCurrentFamilyEntityDao().insertOrReplace(entity);
    }

    @Override
    public HttpTask setUserType(String userId, String familyId, int userType, int memberType, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("userId", userId);
        requestMap.put("familyId", familyId);
        requestMap.put("userType", userType);
        requestMap.put("memberType", memberType);
        // Posts to the user service, and the caller's callback receives the result directly with
        // no cache update.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/setUserType", requestMap, callback);
    }

    @Override
    public HttpTask leaveFamily(String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        // Leaving does not touch mFamilyList or mCurrentFamily, so the cache reflects the change
        // only after getFamilyList runs again.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/leave", requestMap, callback);
    }

    @Override
    public HttpTask recentMember(HttpFormatCallback<List<FamilyMemberEntity>> callback) {
        HashMap<String, Object> requestMap = new HashMap<>(0);
        // Takes no parameters, so the request body is an empty map.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/recentMember", requestMap, callback);
    }

    @Override
    public HttpTask accountAddMember(String familyId, String accNumber, String nickName, int userType, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        requestMap.put("accNumber", accNumber);
        requestMap.put("nickName", nickName);
        requestMap.put("userType", userType);
        // Adds a member by account number under the addv2 path, sending the nickname and user type
        // along with the family id.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/acc/member/addv2", requestMap, callback);
    }

    @Override
    public HttpTask addFamily(String familyName, String[] roomNames, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyName", familyName);
        // Creates a family from plain room names. addFamily221 below sends Room objects under the
        // key rooms to a separate path instead.
        requestMap.put("roomNames", roomNames);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addFamily", requestMap, callback);
    }

    @Override
    public HttpTask addFamily221(String familyName, List<Room> rooms, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyName", familyName);
        requestMap.put("rooms", rooms);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addFamily/2.2.1", requestMap, callback);
    }

    @Override
    public HttpTask addRoom(String[] roomNames, String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("roomNames", roomNames);
        requestMap.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addRoom", requestMap, callback);
    }

    @Override
    public HttpTask addRoom221(String roomName, String familyId, String image, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        // Wraps the single name in a one-element array so the request matches the roomNames shape
        // that addRoom sends to the same path, with image added as an extra key. For example,
        // roomName "Kitchen" gives roomNames ["Kitchen"].
        requestMap.put("roomNames", new String[]{roomName});
        requestMap.put("familyId", familyId);
        requestMap.put("image", image);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/addRoom", requestMap, callback);
    }

    @Override
    public HttpTask removeMember(String familyId, String userId, int memberType, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        requestMap.put("userId", userId);
        requestMap.put("memberType", memberType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/removeMember", requestMap, callback);
    }

    @Override
    public HttpTask editFamilyName(String familyName, String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyName", familyName);
        requestMap.put("familyId", familyId);
        // The callback is wrapped so the cache is patched only after the server accepts the
        // rename. Failures pass straight through.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/editFamilyName", requestMap, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                callback.onFailure(action, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                // Both the selection and the list are updated because mCurrentFamily can be a
                // separate object from the list entry.
                if (mCurrentFamily != null && mCurrentFamily.getId().equals(familyId)) {
                    mCurrentFamily.setFamilyName(familyName);
                }
                for (FamilyEntity entity : mFamilyList) {
                    if (entity.getId().equals(familyId)) {
                        entity.setFamilyName(familyName);
                    }
                }
                // The caller is notified last, so by the time it runs getCurrentFamily already
                // shows the new name.
                callback.onSuccess(action, data);
            }
        });
    }

    @Override
    public HttpTask deleteRoom(String roomId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("roomId", roomId);
        // Deleting a room leaves the cached families' room counts untouched.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/deleteRoom", requestMap, callback);
    }

    @Override
    public HttpTask getFamilyList(final HttpFormatCallback<List<FamilyEntity>> callback) {
        HashMap<String, Object> requestMap = new HashMap<>(0);
        // Takes no parameters. The wrapper callback rebuilds the cache before the caller hears
        // back.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/list", requestMap, new HttpFormatCallback<List<FamilyEntity>>() {
            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                callback.onFailure(action, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, List<FamilyEntity> data) {
                // The list is replaced, not merged, before a selection is chosen, because
                // getLocalCurrentFamily and setCurrentFamily both search it.
                mFamilyList.clear();
                mFamilyList.addAll(data);
                FamilyEntity currentFamilyEntity = getLocalCurrentFamily();
                if (currentFamilyEntity != null) {
                    // Re-selecting rewrites the saved row even when the family was already chosen.
                    setCurrentFamily(currentFamilyEntity);
                } else if (currentFamilyEntity == null && mFamilyList.size() > 0) {
                    // With no usable saved row, the first family becomes current. If its flag is
                    // 2, setCurrentFamily rejects it and nothing changes. When the list is empty
                    // neither branch runs and the previous mCurrentFamily remains.
                    setCurrentFamily(mFamilyList.get(0));
                }
                // The caller gets the server's list only after the cache and selection are
                // settled.
                callback.onSuccess(action, data);
            }
        });
    }

    @Override
    public HttpTask getFamilyRoomList(String familyId, HttpFormatCallback<List<FamilyRoomEntity>> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/roomList", requestMap, callback);
    }

    @Override
    public HttpTask getFamilyMemberList(String familyId, HttpFormatCallback<List<FamilyMemberEntity>> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/memberList", requestMap, callback);
    }

    @Override
    public HttpTask editRoomName(String roomName, String roomId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("roomName", roomName);
        requestMap.put("roomId", roomId);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/editRoomName", requestMap, callback);
    }

    @Override
    public HttpTask editMemberName(String memberName, String familyId, String userId, int memberType, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("memberName", memberName);
        requestMap.put("familyId", familyId);
        requestMap.put("userId", userId);
        requestMap.put("memberType", memberType);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/editMemberName", requestMap, callback);
    }

    @Override
    public HttpTask familyQrCodeGet(String familyId, int userType, HttpFormatCallback<String> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        requestMap.put("userType", userType);
        // The QR content comes back as a String, and nothing is cached.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/qrCode/content/get", requestMap, callback);
    }

    @Override
    public HttpTask familyQrCodeAddMember(String id, String userId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("userId", userId);
        // Posts the given id with the user id. Membership changes are not reflected in the cache.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/qr/member/add", requestMap, callback);
    }

    @Override
    public HttpTask getFamilySceneCount(String familyId, HttpFormatCallback<Integer> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        // The three count queries go to the device service base URL rather than the user one.
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/scene/count", requestMap, callback);
    }

    @Override
    public HttpTask getFamilyLinkageCount(String familyId, int enable, HttpFormatCallback<Integer> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        // Only 0 or 1 are sent. Any other value, such as -1, leaves the enable key out entirely.
        if (enable == 1 || enable == 0) {
            requestMap.put("enable", enable);
        }
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/linkage/count", requestMap, callback);
    }

    @Override
    public HttpTask getFamilyDeviceCount(String familyId, String roomId, HttpFormatCallback<Integer> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("familyId", familyId);
        // roomId is put in the map whether or not it is null.
        requestMap.put("roomId", roomId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/count", requestMap, callback);
    }

    @Override
    public HttpTask familyInviteAccept(String inviteId, int status, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("inviteId", inviteId);
        // The status is forwarded as given, and the family cache is not refreshed on acceptance.
        requestMap.put("status", status);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/invite/accept", requestMap, callback);
    }

    @Override
    public HttpTask familySetLocationId(String id, String locationId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("locationId", locationId);
        // Only the location id is sent, and the cached coordinates stay as they were.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/set/locationId", requestMap, callback);
    }

    @Override
    public HttpTask familySetLocation(String id, String longitude, String latitude, String country, String city, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("longitude", longitude);
        requestMap.put("latitude", latitude);
        requestMap.put("country", country);
        requestMap.put("city", city);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/set/location", requestMap, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                callback.onFailure(action, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, JsonObject data) {
                // On success the cache takes the coordinates that were sent, not values from the
                // response body. Country and city are not cached.
                if (mCurrentFamily != null && mCurrentFamily.getId().equals(id)) {
                    mCurrentFamily.setLongitude(longitude);
                    mCurrentFamily.setLatotide(latitude);
                }
                for (FamilyEntity entity : mFamilyList) {
                    if (entity.getId().equals(id)) {
                        entity.setLongitude(longitude);
                        entity.setLatotide(latitude);
                    }
                }
                callback.onSuccess(action, data);
            }
        });
    }

    @Override
    public HttpTask getFamilyWeather(String id, HttpFormatCallback<WeatherEntity> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/get/weather", requestMap, callback);
    }

    @Override
    public HttpTask getFamilyLocation(String id, final HttpFormatCallback<FamilyLocation> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/get/location", requestMap, new HttpFormatCallback<FamilyLocation>() {
            @Override
            public void onFailure(IHttpBaseTask action, int code, String message) {
                callback.onFailure(action, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask action, FamilyLocation data) {
                // Here the coordinates come from the server's reply. They are applied to both the
                // selection and every matching list entry before the caller is notified.
                if (mCurrentFamily != null && mCurrentFamily.getId().equals(id)) {
                    mCurrentFamily.setLongitude(data.getLongitude());
                    mCurrentFamily.setLatotide(data.getLatitude());
                }
                for (FamilyEntity entity : mFamilyList) {
                    if (entity.getId().equals(id)) {
                        entity.setLongitude(data.getLongitude());
                        entity.setLatotide(data.getLatitude());
                    }
                }
                callback.onSuccess(action, data);
            }
        });
    }

    @Override
    public HttpTask getFamilyRoomSetting(String id, String familyId, String roomName, String image, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> requestMap = new HashMap<>(0);
        requestMap.put("id", id);
        requestMap.put("familyId", familyId);
        requestMap.put("roomName", roomName);
        requestMap.put("image", image);
        // Sends the room id with its family, name and image to the room setting path. Results go
        // straight to the caller with no cache change.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/room/setting", requestMap, callback);
    }
}
