package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.GroupDeviceAddrListEntity;
import com.velrivik.tsmart.cloud.entity.TBGroup;

import java.util.List;
import java.util.Map;

public interface ITSmartGroup {

    /**
     * 获取群组列表
     *
     * @param familyId
     * @param callback
     */
    HttpTask groupList(String familyId, HttpFormatCallback<List<TBGroup>> callback);

    /**
     * 创建或编辑群组
     *
     * @param familyId
     * @param groupId
     * @param name
     * @param deviceIds
     * @param categoryId
     * @param callback
     */
    HttpTask groupCreateOrUpdate(String groupId, String familyId, String name, List<String> deviceIds, String categoryId, HttpFormatCallback<JsonObject> callback);

    /**
     * 创建或编辑群组
     *
     * @param familyId
     * @param groupId
     * @param name
     * @param deviceIds
     * @param categoryId
     * @param callback
     */
    HttpTask groupCreateOrUpdate(String groupId, String familyId, String name, List<String> deviceIds, String categoryId, String icon, String color, HttpFormatCallback<JsonObject> callback);

    /**
     * 群组详情
     *
     * @param groupId
     * @param callback
     */
    HttpTask groupDetail(String groupId, HttpFormatCallback<TBGroup> callback);

    /**
     * 群组解散
     *
     * @param groupId
     * @param callback
     */
    HttpTask groupDissolve(String groupId, HttpFormatCallback<JsonObject> callback);

    /**
     * 群组名称编辑
     *
     * @param groupId
     * @param name
     * @param callback
     */
    HttpTask groupNameEdit(String groupId, String name, HttpFormatCallback<JsonObject> callback);

    /**
     * 群组快捷开关
     *
     * @param groupId
     * @param enabled
     * @param callback
     */
    HttpTask groupShortcutOnoff(String groupId, Boolean enabled, HttpFormatCallback<JsonObject> callback);

    /**
     * 群组设备控制
     *
     * @param groupId
     * @param params
     * @param callback
     */
    HttpTask groupDeviceControl(String groupId, Map<String, Object> params, HttpFormatCallback<JsonObject> callback);

    /**
     * 群组设备控制（可以指定类别）
     *
     * @param groupId
     * @param params
     * @param type 0.首页上音视频类群组控制 1.板块上产品的群组控制
     * @param callback
     */
    HttpTask groupDeviceControl(String groupId, Map<String, Object> params, int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 群组地址获取
     *
     * @param familyId
     * @param callback
     */
    HttpTask getGroupAddress(String familyId, HttpFormatCallback<String> callback);

    /**
     * 获取群组设备产品类型和地址
     *
     * @param deviceIds
     * @param callback
     */
    HttpTask getGroupDeviceAddrList(List<String> deviceIds, HttpFormatCallback<List<GroupDeviceAddrListEntity>> callback);

    /**
     * 获取群组列表
     *
     * @return
     */
    List<TBGroup> getGroupList();

    /**
     * 获取群组详情
     *
     * @return
     */
    TBGroup getGroupByGroupId(String groupId);

    /**
     * 停止服务
     */
    void release();
}
