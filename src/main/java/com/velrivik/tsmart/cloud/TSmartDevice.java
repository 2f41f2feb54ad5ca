/*
 * Keeps an in-memory registry of the family's devices and wraps the device-service HTTP endpoints
 * that read and change devices, products, panels, firmware and timed tasks. Most request methods
 * put their arguments into a parameter map and post it as JSON through doJsonPostWithObject, built
 * on a device-service base URL. Some pass the caller's callback straight through, and those
 * responses leave local state untouched. Others wrap it so a successful response also updates
 * shared state: the device-list wrappers refresh the mesh online flags, start mesh auto-connect
 * and rewrite both the mDevices map and the per-user, per-family database cache. For mesh
 * handling, setSigMesh must be called before the list requests are sent.
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntityForDeviceList;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBBigCategory;
import com.velrivik.tsmart.cloud.entity.TBBigCategoryDao;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ICloudMqttManager;
import com.velrivik.tsmart.interfaces.INodeInfo;
import com.velrivik.tsmart.interfaces.ISigMeshManager;
import com.velrivik.tsmart.interfaces.ITBDevice;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.MyLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Local lookups read only mDevices, which is filled by the device-list and device-detail HTTP
 * callbacks below, so they find nothing until a family device list has been loaded.
 */
public class TSmartDevice extends BaseApi implements ITSmartDevice {
    private ICloudMqttManager mMqttManager;
    /**
     * Optional mesh manager; while it is null the device-list callbacks skip the mesh online
     * update and the auto-connect step.
     */
    private ISigMeshManager mSigMeshManager;
    /**
     * Devices keyed by deviceId. A second put with the same id replaces the value but, as
     * LinkedHashMap does, keeps the key's first insertion position, so list order stays the order
     * in which ids were first seen.
     */
    private Map<String, TBDevice> mDevices = new LinkedHashMap<>();

    @Override
    public void release() {
        // Only the in-memory map is emptied; the injected managers and the database cache rows are
        // kept.
        mDevices.clear();
    }

    //region 本地方法
    @Override
    public List<TBDevice> getDeviceList() {
        // Returns a new list on each call, so adding or removing entries does not change the
        // registry, although the TBDevice objects themselves are shared with it.
        return new ArrayList<>(mDevices.values());
    }

    @Override
    public List<ITBDevice> getDevices() {
        return new ArrayList<>(mDevices.values());
    }


    @Override
    public ITBDevice findDeviceByDeviceUid(String deviceUid) {
        return getDeviceByDeviceUid(deviceUid);
    }

    @Override
    public ITBDevice findDeviceByDeviceMac(String gatewayUid, String macAddress) {
        return getDeviceByDeviceMac(gatewayUid, macAddress);
    }

    @Override
    public ITBDevice findDeviceByDeviceId(String deviceId) {
        return getDeviceByDeviceId(deviceId);
    }

    /**
     * Direct map lookup by key; an empty or null id returns null without touching the map.
     */
    @Override
    public TBDevice getDeviceByDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return mDevices.get(deviceId);
        }
        return null;
    }

    /**
     * Linear scan, because the map is keyed by deviceId rather than by uid; the first device in
     * insertion order whose uid matches is returned.
     */
    @Override
    public TBDevice getDeviceByDeviceUid(String deviceUid) {
        if (!TextUtils.isEmpty(deviceUid)) {
            for (TBDevice device : mDevices.values()) {
                if (deviceUid.equals(device.getDeviceUid())) {
                    return device;
                }
            }

        }
        return null;
    }

    /**
     * Two matching modes: with a gateway uid, the uid must equal the device's uid and the MAC is
     * compared case-insensitively against extAddr; without one, only extAddr is compared, and case
     * must match exactly. For example, "AA:BB" finds a device with extAddr "aa:bb" only in the
     * first mode.
     */
    @Override
    public TBDevice getDeviceByDeviceMac(String gatewayUid, String macAddress) {
        // An empty MAC can never match, so the scan is skipped.
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }

        if (!TextUtils.isEmpty(gatewayUid)) {
            for (TBDevice device : mDevices.values()) {
                // Both sides are lower-cased before comparison; getExtAddr() is dereferenced for
                // every device scanned here.
                if (gatewayUid.equals(device.getDeviceUid()) && macAddress.toLowerCase().equals(device.getExtAddr().toLowerCase())) {
                    return device;
                }
            }
        } else {
            for (TBDevice device : mDevices.values()) {
                // Calling equals on the argument lets a device with a null extAddr simply fail to
                // match in this branch.
                if (macAddress.equals(device.getExtAddr())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 设置设备列表缓存
     */
    @Override
    public void setDeviceListCache(String userId, String familyId, List<TBDevice> list) {
        DeviceListCache cache = new DeviceListCache();
        cache.setUserId(userId);
        cache.setFamilyId(familyId);
        cache.setList(list);
        DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().insertOrReplace(cache);
    }

    /**
     * 获取设备列表缓存
     */
    @Override
    public List<TBDevice> getDeviceListCache(String userId, String familyId, String roomId) {
        List<TBDevice> devices = new ArrayList<>();
        List<DeviceListCache> caches = DaoManager.getInstance().getDaoSession().getDeviceListCacheDao().queryBuilder()
                .where(DeviceListCacheDao.Properties.UserId.eq(userId), DeviceListCacheDao.Properties.FamilyId.eq(familyId))
                .list();

        if (!caches.isEmpty()) {
            if (TextUtils.isEmpty(roomId)) {
                // Only the first row matching the user and family is used, and an empty roomId
                // means every cached device is returned without filtering.
                devices.addAll(caches.get(0).getList());
            } else {
                // With a room given, only devices whose roomId equals it are copied, so an unknown
                // room yields an empty list.
                for (TBDevice device : caches.get(0).getList()) {
                    if (roomId.equals(device.getRoomId())) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices;
    }

    /**
     * 获取设备列表HTTP回调监听
     */
    private HttpCallback getDeviceCallback(HttpFormatCallback<List<TBDevice>> callback, boolean isClearCloudDevice, String familyId) {
        return new HttpFormatCallback<List<TBDevice>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(IHttpBaseTask task, List<TBDevice> data) {
                if (mSigMeshManager != null) {
                    // Node states come from the mesh manager at the moment the response arrives,
                    // not at the moment the request was sent.
                    List<INodeInfo> nodeInfoList = mSigMeshManager.getNodeInfo();
                    List<ITBDevice> itbDevices = new ArrayList<>();
                    for (TBDevice tDevice : data) {
                        for (INodeInfo nodeInfo : nodeInfoList) {
                            // Devices are paired with mesh nodes by comparing the node's mesh
                            // address to the device's unicast address. If several nodes share an
                            // address the last one decides, and a device with no matching node
                            // keeps whatever meshOnline value it already had.
                            if (nodeInfo.getMeshAddress() == tDevice.getUnicastAddr()) {
                                // An on/off value of -1 marks the node as offline; any other
                                // value, such as 0 or 1, marks it online.
                                tDevice.setMeshOnline(nodeInfo.getOnOff() != -1);
                            }
                        }
                        itbDevices.add(tDevice);
                    }
                    // This list variant always passes false as the second argument, whatever
                    // isClearCloudDevice is, unlike the paged variant below.
                    mSigMeshManager.autoConnect(itbDevices, false);
                }
                if (callback != null) {
                    callback.onSuccess(task, data);
                }
                // A full refresh empties the map first, so devices missing from the new response
                // disappear; otherwise the response is merged in, and existing ids are replaced by
                // the new objects.
                if (isClearCloudDevice) {
                    mDevices.clear();
                }
                for (TBDevice device : data) {
                    mDevices.put(device.getDeviceId(), device);
                }
                // The cache is rewritten from the whole map rather than only from this response,
                // so after merging a second page it holds the devices from both pages. A logged-in
                // user is needed here to supply the userId key.
                setDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(), familyId, new ArrayList<>(mDevices.values()));
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }
        };
    }

    /**
     * 获取设备列表HTTP回调监听
     */
    private HttpCallback getDeviceCallback(HttpPageDataCallback<TBDevice> callback, boolean isClearCloudDevice, String familyId) {
        return new HttpPageDataCallback<TBDevice>() {
            @Override
            public void onSuccess(IHttpBaseTask task, int totalCount, List<TBDevice> data) {
                if (mSigMeshManager != null) {
                    List<INodeInfo> nodeInfoList = mSigMeshManager.getNodeInfo();
                    List<ITBDevice> itbDevices = new ArrayList<>();
                    for (TBDevice tDevice : data) {
                        for (INodeInfo nodeInfo : nodeInfoList) {
                            if (nodeInfo.getMeshAddress() == tDevice.getUnicastAddr()) {
                                tDevice.setMeshOnline(nodeInfo.getOnOff() != -1);
                            }
                        }
                        itbDevices.add(tDevice);
                    }
                    // Unlike the list variant, this passes the clear flag through, so autoConnect
                    // learns whether this response replaces the whole device set.
                    mSigMeshManager.autoConnect(itbDevices, isClearCloudDevice);
                }
                if (callback != null) {
                    // The caller gets the server's total count along with this page's devices, so
                    // it can work out whether more pages remain.
                    callback.onSuccess(task, totalCount, data);
                }
                if (isClearCloudDevice) {
                    mDevices.clear();
                }
                for (TBDevice device : data) {
                    mDevices.put(device.getDeviceId(), device);
                }
                // The cache snapshot covers every device accumulated in the map, so loading pages
                // 1 and 2 one after the other leaves both pages cached.
                setDeviceListCache(TSmartApi.TSmartUser().loginUser().getUserId(), familyId, new ArrayList<>(mDevices.values()));
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }
        };
    }

    /**
     * Wraps the device detail endpoints. When the device is already registered, the response
     * fields are copied onto that existing object and the caller receives it, so screens holding
     * the registered instance see the update. A device not yet in the map is passed through as
     * received and is not added.
     */
    private HttpFormatCallback<TBDevice> getDeviceInfoCallback(HttpFormatCallback<TBDevice> callback) {
        return new HttpFormatCallback<TBDevice>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask task, TBDevice data) {
                MyLogger.commLog().i("getDeviceInfoCallback:" + data);
                // data is dereferenced before anything is checked, so this success path expects a
                // non-null detail object.
                TBDevice device = getDeviceByDeviceId(data.getDeviceId());
                if (device != null) {
                    // Only the fields set below are refreshed; every other property of the
                    // registered device, such as its room, keeps its earlier value.
                    device.setCompanyId(data.getCompanyId());
                    device.setDeviceName(data.getDeviceName());
                    device.setProductId(data.getProductId());
                    device.setProductModel(data.getProductModel());
                    device.setModel(data.getModel());
                    device.setVersion(data.getVersion());
                    device.setDeviceVersions(data.getDeviceVersions());
                    device.setPointDataMap(data.getPointDataMap());
                    device.setDeviceFields(data.getDeviceFields());
                    device.setGateway(data.getGateway());
                    device.setMarketOpens(data.getMarketOpens());
                    device.setUrl(data.getUrl());
                    device.setMeshId(data.getMeshId());
                    device.setDeviceKey(data.getDeviceKey());
                    device.setDeviceUuid(data.getDeviceUuid());
                    // The response carries the unicast address as an int, while the setter takes
                    // its hexadecimal text; for example, 26 is stored as "1a".
                    device.setUnicastAddr(Integer.toHexString(data.getUnicastAddr()));
                    // Observers are told only after all fields are copied, so they never see a
                    // half-updated device.
                    device.notifyObservers();
                    // Replacing data makes the caller receive the same instance that the registry
                    // holds, instead of the separate response object.
                    data = device;
                }
                if (callback != null) {
                    callback.onSuccess(task, data);
                }
            }
        };
    }

    /**
     * 获取设备分类列表回调监听
     */
    private HttpCallback getProductCategoryCallback(HttpFormatCallback<List<TBProductCategory>> callback) {
        return new HttpCallback() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }

            @Override
            public void onFormatData(IHttpBaseTask task, String message) {
                // The code starts as 1, a failure value, so the request counts as successful only
                // if the parsed status is exactly 0.
                int code = 1;
                List<TBProductCategory> list = new ArrayList<>();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(message);
                    // A missing status field yields -1 and is therefore reported as a failure.
                    code = jsonObject.optInt("status", -1);
                    if (jsonObject.has("data")) {
                        // optJSONObject returns null when data is not an object; the resulting
                        // exception is caught below and reported as code 1.
                        String result = jsonObject.optJSONObject("data").optString("list");
                        // A missing list or the literal text "null" leaves the empty list in
                        // place, so status 0 without a list still succeeds, with zero categories.
                        if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                            Type listType = new TypeToken<List<TBProductCategory>>() {
                            }.getType();
                            list = new Gson().fromJson(result, listType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, including malformed Gson input, is reported as code 1.
                    code = 1;
                }
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(task, list);
                    }
                } else {
                    // This calls the wrapper's own onFailure, which forwards to the caller with an
                    // empty message; the status code is the only detail the caller receives.
                    onFailure(task, code, "");
                }
            }
        };
    }

    //endregion

    //region ----------------------家庭 设备------------------------

    @Override
    public HttpTask getProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/app_product_category/list", params, getProductCategoryCallback(callback));
    }

    @Override
    public HttpTask getOnlyProductList(HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/companyProduct/list", params, getProductCategoryCallback(callback));
    }

    @Override
    public HttpTask getSceneListForDeviceList(String familyId, int pageNumber, int pageSize, HttpPageDataCallback<SceneEntityForDeviceList> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put(HttpBaseParam.PARAM_PAGE_NUMBER, pageNumber);
        params.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/scene_linkage/scene/homeList", params, callback);
    }

    /**
     * Routes the response through getDeviceInfoCallback, so a device already in the registry is
     * updated in place.
     */
    @Override
    public HttpTask getDeviceInfo(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/detail", params, getDeviceInfoCallback(callback));
    }

    @Override
    public HttpTask getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/detail/2.1.0", params, getDeviceInfoCallback(callback));
    }

    @Override
    public HttpTask getDeviceInfoHasService(String deviceId, HttpFormatCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/hasMarketService/detail", params, getDeviceInfoCallback(callback));
    }

    /**
     * The local device name changes only after the server confirms the rename; on failure the
     * registry is left as it was, and a device not in the map is simply not updated.
     */
    @Override
    public HttpTask modifyDeviceName(String familyId, String deviceId, String deviceName, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put(HttpBaseParam.PARAM_DEVICE_NAME, deviceName);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/name/modify", params, new HttpFormatCallback<JsonObject>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }

            @Override
            public void onSuccess(IHttpBaseTask task, JsonObject data) {
                TBDevice device = getDeviceByDeviceId(deviceId);
                if (device != null) {
                    device.setDeviceName(deviceName);
                }
                if (callback != null) {
                    callback.onSuccess(task, data);
                }
            }
        });
    }

    /**
     * The callback is passed through unchanged, so unbinding does not remove the device from
     * mDevices or from the database cache.
     */
    @Override
    public HttpTask deviceUnbind(String familyId, String deviceUid, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put(HttpBaseParam.PARAM_DEVICE_UID, deviceUid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/unbind/v2", params, callback);
    }

    @Override
    public HttpTask checkFirmwareVersion(String deviceId, HttpFormatCallback<List<FirmwareUpdateVersion>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/get", params, callback);
    }

    /**
     * Same endpoint as the one-argument overload, with the current version and type added to the
     * request.
     */
    @Override
    public HttpTask checkFirmwareVersion(String deviceId, String version, int type, HttpFormatCallback<List<FirmwareUpdateVersion>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put("version", version);
        params.put("type", type);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/get", params, callback);
    }

    @Override
    public HttpTask firmwareUpdate(String deviceId, String taskId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put("taskId", taskId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgrade", params, callback);
    }

    /**
     * The flag is true for a whole-family request, meaning an empty roomId, so a family-wide load
     * replaces the registry while a room load merges into it.
     */
    @Override
    public HttpTask getFamilyDeviceList(String familyId, String roomId, Boolean flag, HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put("flag", flag);

        boolean isClearCloudDevice = TextUtils.isEmpty(roomId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/v2/device/list", params, getDeviceCallback(callback, isClearCloudDevice, familyId));
    }

    @Override
    public HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean flag, int pageNum, int pageSize, HttpPageDataCallback<TBDevice> callback) {
        return getFamilyDeviceList210(familyId, roomId, flag, null, pageNum, pageSize, callback);
    }

    /**
     * A null groupId is sent as a key with a null value, which is what the shorter overload
     * passes.
     */
    @Override
    public HttpTask getFamilyDeviceList210(String familyId, String roomId, Boolean flag, String groupId, int pageNum, int pageSize, HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put("flag", flag);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("groupId", groupId);

        // only the first page of the whole family replaces the cached devices
        boolean isClearCloudDevice = pageNum == 1 && TextUtils.isEmpty(roomId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/list/2.1.0", params, getDeviceCallback(callback, isClearCloudDevice, familyId));
    }

    @Override
    public HttpTask familyDeviceBind(String familyId, String roomId, String uid, Double longitude, Double latitude, Integer checkOnline, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("checkOnline", checkOnline);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/bind/v2", params, callback);
    }

    @Override
    public HttpTask familyRoomDeviceRemove(String familyId, String roomId, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/room/device/remove", params, callback);
    }

    @Override
    public HttpTask familyRoomDeviceAdd(String familyId, String roomId, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/room/device/add", params, callback);
    }

    @Override
    public HttpTask deviceDataPointDetail(String deviceId, HttpFormatCallback<DataPointDetailEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/data_point/detail", params, callback);
    }

    @Override
    public HttpTask deviceTaskSave(String deviceId, String cron, String command, Integer enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put("cron", cron);
        params.put("command", command);
        params.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/save", params, callback);
    }

    @Override
    public HttpTask deviceTaskEdit(String id, String cron, String command, Integer enable, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_RECORD_ID, id);
        params.put("cron", cron);
        params.put("command", command);
        params.put("enable", enable);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/edit", params, callback);
    }

    @Override
    public HttpTask deviceTaskDelete(String id, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_RECORD_ID, id);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/delete", params, callback);
    }

    @Override
    public HttpTask deviceTaskList(String deviceId, HttpFormatCallback<List<TaskEntity>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/task/list", params, callback);
    }

    /**
     * The callback is passed straight through, so these devices are not stored in mDevices.
     */
    @Override
    public HttpTask deviceAll(HttpPageDataCallback<TBDevice> callback) {
        Map<String, Object> params = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/all", params, callback);
    }

    @Override
    public HttpTask gatewayTypeDevicesList(HttpFormatCallback<List<TBDevice>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/gatewayTypeDevices/list", params, callback);
    }

    @Override
    public HttpTask subDeviceList(String deviceUid, HttpFormatCallback<List<TBDevice>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_UID, deviceUid);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/v2/subDevice/list", params, callback);
    }


    @Override
    public HttpTask getUpgradePackageLink(String productId, String originalFileName, HttpFormatCallback<List<FirmwareUpdatePackage>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        params.put("originalFileName", originalFileName);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradePackage/downloadLink", params, callback);
    }

    @Override
    public HttpTask deviceMoveToNewRoom(String familyId, String roomName, String deviceIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomName", roomName);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/moveToNewRoom", params, callback);
    }

    @Override
    public HttpTask bluetoothUploadPointData(String productId, String uid, String mac, String cmd, List<TBAttribute> command, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        params.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        params.put("mac", mac);
        params.put("cmd", cmd);
        params.put("command", command);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/common/upload/data", params, callback);
    }

    @Override
    public HttpTask bluetoothUploadVersion(String productId, String uid, String mac, String cmd, List<UploadVersionEntity> version,
                                           HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        params.put(HttpBaseParam.PARAM_DEVICE_UID, uid);
        params.put("mac", mac);
        params.put("cmd", cmd);
        params.put("version", version);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/common/upload/version", params, callback);
    }

    /**
     * Sends a fixed flag of 0; the product-specific variant below adds a product id to the same
     * request.
     */
    @Override
    public HttpTask getPanelRnVersion(HttpFormatCallback<RnVersionEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("flag", 0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/rnVersion/get", params, callback);
    }

    @Override
    public HttpTask getPanelRnVersion221(String productId, HttpFormatCallback<RnVersionEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("flag", 0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/rnVersion/get", params, callback);
    }

    @Override
    public HttpTask getPanelSelectedInfo(String productId, HttpFormatCallback<PanelInfoEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/selectedInfo/get", params, callback);
    }

    @Override
    public HttpTask getPanelSelectedInfoNonPreview(String productId, HttpFormatCallback<PanelInfoEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/panel/selectedInfo/nonPreview/get", params, callback);
    }

    @Override
    public HttpTask deviceMessageHasUnread(HttpFormatCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>(0);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/message/hasUnRead", params, callback);
    }

    /**
     * Posts to the user-service base URL, not the device-service URL used by the other requests
     * here.
     */
    @Override
    public HttpTask deviceDataPointList(String id, HttpFormatCallback<Map<String, TBAttributeRec>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_RECORD_ID, id);
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/device/dataPoint/list", params, callback);
    }

    @Override
    public HttpTask appAllPointList(String productId, HttpPageDataCallback<DataPointEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/product/appAllPointList", params, callback);
    }

    @Override
    public HttpTask firmwareUpgradeStatus(String deviceId, String taskId, int index, int type, int status, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put("taskId", taskId);
        params.put("index", index);
        params.put(HttpBaseParam.PARAM_TYPE, type);
        params.put("status", status);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/upgradestatus/update", params, callback);
    }

    @Override
    public HttpTask bluetoothMeshUploadVersion(String productId, String deviceId, String mac, int cmd, List<UploadVersionEntity> versions, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put("mac", mac);
        params.put("cmd", cmd);
        params.put("versions", versions);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/upload/version", params, callback);
    }

    /**
     * Merges the groupable devices into the registry with clearing turned off, so loading them
     * never drops devices already held.
     */
    @Override
    public HttpTask groupAbleDeviceList(String familyId, String groupId, String abstractId, HttpFormatCallback<List<TBDevice>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("familyId", familyId);
        params.put("groupId", groupId);
        params.put("abstractId", abstractId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/group/groupAbleDevice/list", params, getDeviceCallback(callback, false, familyId));
    }

    @Override
    public HttpTask getFirmwareProductUpgradePackage(String productId, HttpFormatCallback<FirmwareUpdatePackage> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/firmware/product/upgradePackage/get", params, callback);
    }

    @Override
    public void setBigCategoryListCache(List<TBBigCategory> items) {
        DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().insertOrReplaceInTx(items);
    }

    @Override
    public List<TBBigCategory> getBigCategoryListCache() {
        return DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().loadAll();
    }

    @Override
    public void setBigCategoryCache(TBBigCategory item) {
        DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().insertOrReplace(item);
    }

    @Override
    public List<TBProductCategory> getProductCategoryListCache(String categoryId) {
        List<TBBigCategory> categoryList = DaoManager.getInstance().getDaoSession().getTBBigCategoryDao().queryBuilder()
                .where(TBBigCategoryDao.Properties.Id.eq(categoryId))
                .list();
        if (!categoryList.isEmpty()) {
            return categoryList.get(0).getProductCategories();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The caller is notified first, and the response is then stored as a category row holding the
     * given id and name, which getProductCategoryListCache(categoryId) can later read.
     */
    @Override
    public HttpTask getProductList_224(String categoryId, String categoryName, HttpFormatCallback<List<TBProductCategory>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("categoryId", categoryId);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/app_product_category/list/2.2.4", params, new HttpFormatCallback<List<TBProductCategory>>() {
            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                callback.onFailure(task, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<TBProductCategory> data) {
                callback.onSuccess(task, data);
                TBBigCategory item = new TBBigCategory();
                item.setId(categoryId);
                item.setCategorName(categoryName);
                item.setProductCategories(data);
                setBigCategoryCache(item);
            }
        });
    }

    /**
     * 获取单品目录列表
     */
    @Override
    public HttpTask getProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/productCatalog/list", params, new HttpFormatCallback<List<TBBigCategory>>() {


            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                callback.onFailure(task, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<TBBigCategory> data) {
                callback.onSuccess(task, data);
                setBigCategoryListCache(data);
            }
        });
    }

    /**
     * 获取联合工作模式订阅设备列表
     */
    @Override
    public HttpTask getUnitedProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/unitedProductCatalog/list", params, new HttpFormatCallback<List<TBBigCategory>>() {

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                callback.onFailure(task, code, message);
            }

            @Override
            public void onSuccess(IHttpBaseTask task, List<TBBigCategory> data) {
                callback.onSuccess(task, data);
                setBigCategoryListCache(data);
            }
        });
    }

    /**
     * The flag string is sent under the type key; an empty roomId makes the response replace the
     * registry instead of merging into it.
     */
    @Override
    public HttpTask getFamilyDeviceList_224(String familyId, String roomId, String flag, HttpFormatCallback<List<TBDevice>> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put(HttpBaseParam.PARAM_TYPE, flag);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/list/2.2.4", params, getDeviceCallback(callback, TextUtils.isEmpty(roomId), familyId));
    }

    @Override
    public HttpTask familyDeviceSort(String familyId, String roomId, List<String> deviceIds, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_FAMILY_ID, familyId);
        params.put("roomId", roomId);
        params.put("deviceIds", deviceIds);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/family/device/sort", params, callback);
    }

    @Override
    public HttpTask deviceDataPointDetail_224(String deviceId, int type, HttpFormatCallback<DataPointDetailEntity> callback) {
        Map<String, Object> params = new HashMap<>(0);
        params.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        params.put(HttpBaseParam.PARAM_TYPE, type);
        return doJsonPostWithObject(TSmartEnvironment.getDeviceURL() + "/device/data_point/detail/2.2.4", params, callback);
    }

    /**
     * 其它api 注入mqttManager
     */
    @Override
    public void setCloudMqtt(ICloudMqttManager mqttManager) {
        mMqttManager = mqttManager;
    }

    /**
     * Should be set before device lists are requested; otherwise the list callbacks skip mesh
     * state and auto-connect.
     */
    @Override
    public void setSigMesh(ISigMeshManager sigMeshManager) {
        mSigMeshManager = sigMeshManager;
    }

    //endregion
}
