package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MeshEntity;

public interface ITSmartMesh {

    /**
     * 创建或获取MESH
     *
     * @param meshId
     * @param familyId
     * @param callback
     */
    HttpTask meshCreateOrGet(String meshId, String familyId, HttpFormatCallback<MeshEntity> callback);

    /**
     * 删除并解绑网关
     *
     * @param familyId
     * @param meshId
     * @param id       网关ID
     * @param callback
     */
    HttpTask meshGatewayRemove(String familyId, String meshId, String id, HttpFormatCallback<JsonObject> callback);

    /**
     * 绑定网关
     *
     * @param familyId
     * @param meshId
     * @param name
     * @param mac
     * @param uid
     * @param productId
     * @param callback
     */
    HttpTask meshGatewayAdd(String familyId, String meshId, String name, String mac, String uid, String productId, HttpFormatCallback<String> callback);

    /**
     * 获取单播地址
     *
     * @param gid
     * @param callback
     */
    HttpTask getUnicastAddress(String gid, int meshId, HttpFormatCallback<String> callback);

    /**
     * 新增设备
     *
     * @param familyId  家庭ID
     * @param deviceId  设备ID
     * @param nickName  设备名称
     * @param mac       设备mac
     * @param uid       设备uid
     * @param productId 设备类型
     * @param gid       蓝牙网关地址
     * @param address   mesh地址
     * @param callback
     */
    HttpTask addMeshNode(String deviceId, String familyId, String nickName, String mac, String uid, String productId, String gid, int address, HttpFormatCallback<JsonObject> callback);

    /**
     * 删除设备
     *
     * @param id 后台自定义id
     * @param callback
     */
    HttpTask deleteMeshNode(String id, HttpFormatCallback<JsonObject> callback);
}
