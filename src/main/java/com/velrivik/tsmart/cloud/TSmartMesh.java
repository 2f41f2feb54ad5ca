/*
 * Wraps the cloud endpoints for Bluetooth mesh management: creating or fetching a family's mesh,
 * getting unicast addresses, and adding or removing mesh nodes and gateways. Each method copies
 * its arguments into a parameter map under the server's field names. It then passes that map, a
 * URL built from TSmartEnvironment.getDeviceURL() and the caller's callback to the inherited
 * doJsonPostWithObject. Only meshCreateOrGet reads the Context stored by init, so init must run
 * before that call; the other requests work without it.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.ITSmartMesh;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.PhoneUuidUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * mesh相关接口类
 */
public class TSmartMesh extends BaseApi implements ITSmartMesh {

    /**
     * Set once by init and never cleared; meshCreateOrGet checks it before touching the stored
     * Context.
     */
    private boolean init;
    private Context context;

    /**
     * Once the flag is set, later calls are ignored, so the first Context passed is the one kept
     * and a different Context passed afterwards has no effect.
     */
    public void init(Context context) {
        if (!init) {
            init = true;
            this.context = context;
        }
    }

    /**
     * Besides familyId and meshName, sends a provisionerId read from this phone's device UUID
     * through PhoneUuidUtil, which needs the Context saved by init.
     */
    @Override
    public HttpTask meshCreateOrGet(String familyId, String meshName, HttpFormatCallback<MeshEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("familyId", familyId);
        paramMap.put("meshName", meshName);
        if (init) {
            paramMap.put("provisionerId", PhoneUuidUtil.getInstance(context).getDeviceUuid());
            return doJsonPostWithObject(
                    TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/createOrGet",
                    paramMap, callback);
        } else {
            // Without init the request is never sent: the callback gets failure code 1 with a null
            // first argument and an empty message, and the caller receives null instead of an
            // HttpTask, so callers must allow for a null return.
            callback.onFailure(null, 1, "");
            return null;
        }
    }

    /**
     * meshId and num are sent unchanged, and the reply is handed to the callback as a plain String
     * rather than an entity.
     */
    @Override
    public HttpTask getUnicastAddress(String meshId, int num, HttpFormatCallback<String> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("meshId", meshId);
        paramMap.put("num", num);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/unicastAddress/get",
                paramMap, callback);
    }

    /**
     * All eight data arguments go out as separate fields, including deviceKey and unicastAddr,
     * with no null or empty checks here.
     */
    @Override
    public HttpTask addMeshNode(String productId, String mac, String meshId,
                                String unicastAddr, String roomId, String deviceKey,
                                String deviceUuid, int num, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("productId", productId);
        paramMap.put("mac", mac);
        paramMap.put("meshId", meshId);
        paramMap.put("unicastAddr", unicastAddr);
        paramMap.put("roomId", roomId);
        paramMap.put("deviceKey", deviceKey);
        paramMap.put("deviceUuid", deviceUuid);
        paramMap.put("num", num);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/node/add",
                paramMap, callback);
    }

    @Override
    public HttpTask deleteMeshNode(String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("deviceId", deviceId);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/bluetooth/meshNode/delete",
                paramMap, callback);
    }

    /**
     * Unlike the node endpoints, adding a gateway also carries uid and familyId, and the reply
     * reaches the callback as a String.
     */
    @Override
    public HttpTask meshGatewayAdd(String uid, String meshId, String mac, String productId, String familyId, String unicastAddr, HttpFormatCallback<String> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("uid", uid);
        paramMap.put("meshId", meshId);
        paramMap.put("mac", mac);
        paramMap.put("productId", productId);
        paramMap.put("familyId", familyId);
        paramMap.put("unicastAddr", unicastAddr);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/gateway/add",
                paramMap, callback);
    }

    @Override
    public HttpTask meshGatewayRemove(String meshId, String uid, String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("meshId", meshId);
        paramMap.put("uid", uid);
        paramMap.put("familyId", familyId);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/bluetooth/mesh/gateway/remove",
                paramMap, callback);
    }
}
