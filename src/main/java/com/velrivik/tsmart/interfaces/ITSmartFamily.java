package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyLocation;
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.Room;
import com.velrivik.tsmart.cloud.entity.WeatherEntity;

import java.util.List;

public interface ITSmartFamily {

    /**
     * 获取我的家庭列表
     *
     * @param callback 回调接口
     * @return
     */
    HttpTask getFamilyList(HttpFormatCallback<List<FamilyEntity>> callback);

    /**
     * 新增家庭
     *
     * @param name     家庭名称
     * @param roomList 房间名称列表
     * @param callback 回调接口
     * @return
     */
    HttpTask addFamily(String name, String[] roomList, HttpFormatCallback<JsonObject> callback);
    /**
     * 新增家庭2.2.1
     *
     * @param name     家庭名称
     * @param rooms 房间名称列表
     * @param callback 回调接口
     * @return
     */
    HttpTask addFamily221(String name, List<Room> rooms, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑家庭名称
     *
     * @param familyId 家庭Id
     * @param name     家庭名称
     * @param callback 回调接口
     * @return
     */
    HttpTask editFamilyName(String familyId, String name, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取家庭成员列表
     *
     * @param familyId 家庭Id
     * @param callback 回调接口
     * @return
     */
    HttpTask getFamilyMemberList(String familyId, HttpFormatCallback<List<FamilyMemberEntity>> callback);

    /**
     * 获取最近一个家庭内的成员
     *
     * @param callback 回调接口
     * @return
     */
    HttpTask recentMember(HttpFormatCallback<List<FamilyMemberEntity>> callback);

    /**
     * 获取家庭房间列表
     *
     * @param familyId 家庭Id
     * @param callback 回调接口
     * @return
     */
    HttpTask getFamilyRoomList(String familyId, HttpFormatCallback<List<FamilyRoomEntity>> callback);

    /**
     * 获取家庭房间设置信息
     *
     * @param familyId         家庭Id
     * @param roomId           房间id
     * @param settingType      房间类型
     * @param settingValueType 房间类型值
     * @param callback         回调接口
     * @return
     */
    HttpTask getFamilyRoomSetting(String familyId, String roomId, String settingType, String settingValueType, HttpFormatCallback<JsonObject> callback);

    /**
     * 删除家庭
     *
     * @param familyId 家庭Id
     * @param callback 回调接口
     * @return
     */
    HttpTask leaveFamily(String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 新增房间
     *
     * @param rooms    房间名称列表
     * @param familyId 房间id
     * @param callback
     * @return
     */
    HttpTask addRoom(String[] rooms, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 新增房间2.2.1
     *
     * @param name     房间名称
     * @param icon     房间图标
     * @param familyId 房间id
     * @param callback
     * @return
     */
    HttpTask addRoom221(String name, String icon, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑房间名称
     *
     * @param familyId 房间id
     * @param roomName 房间名称
     * @param callback
     * @return
     */
    HttpTask editRoomName(String familyId, String roomName, HttpFormatCallback<JsonObject> callback);

    /**
     * 删除房间
     *
     * @param id       id
     * @param callback
     * @return
     */
    HttpTask deleteRoom(String id, HttpFormatCallback<JsonObject> callback);

    /**
     * 家庭设备数量统计
     *
     * @param familyId
     * @param roomId
     * @param callback
     * @return
     */
    HttpTask getFamilyDeviceCount(String familyId, String roomId, HttpFormatCallback<Integer> callback);

    /**
     * 家庭场景数量统计
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask getFamilySceneCount(String familyId, HttpFormatCallback<Integer> callback);

    /**
     * 家庭联动数量统计
     *
     * @param familyId
     * @param type     0.自动化 1.场景
     * @param callback
     * @return
     */
    HttpTask getFamilyLinkageCount(String familyId, int type, HttpFormatCallback<Integer> callback);

    /**
     * 邀请接收
     *
     * @param id
     * @param status
     * @param callback
     * @return
     */
    HttpTask familyInviteAccept(String id, int status, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑成员名称
     *
     * @param familyId
     * @param id
     * @param name
     * @param type
     * @param callback
     * @return
     */
    HttpTask editMemberName(String familyId, String id, String name, int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 移除成员
     *
     * @param familyId
     * @param id
     * @param type     0虚拟账号 1真实账号
     * @param callback
     * @return
     */
    HttpTask removeMember(String familyId, String id, int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 账号邀请
     *
     * @param familyId
     * @param account
     * @param callback
     * @return
     */
    HttpTask accountAddMember(String familyId, String account, String name, int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 生成二维码
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask familyQrCodeGet(String familyId, int type,  HttpFormatCallback<String> callback);

    /**
     * 通过二维码添加成员
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask familyQrCodeAddMember(String familyId, String qrcode, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取家庭位置信息
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask getFamilyLocation(String familyId, HttpFormatCallback<FamilyLocation> callback);

    /**
     * 设置家庭位置信息
     *
     * @param familyId
     * @param province
     * @param city
     * @param district
     * @param callback
     * @return
     */
    HttpTask familySetLocation(String familyId, String province, String city, String district, String address, HttpFormatCallback<JsonObject> callback);

    /**
     * 设置家庭位置信息
     *
     * @param familyId
     * @param locationId
     * @param callback
     * @return
     */
    HttpTask familySetLocationId(String familyId, String locationId, HttpFormatCallback<JsonObject> callback);

    /**
     * 设置家庭用户类型
     *
     * @param familyId
     * @param id
     * @param type     1-成员；2-管理员
     * @param callback
     * @return
     */
    HttpTask setUserType(String familyId, String id, int authentication, int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取家庭天气信息
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask getFamilyWeather(String familyId, HttpFormatCallback<WeatherEntity> callback);

    /**
     * 保存当前家庭
     *
     * @param entity
     */
    void setCurrentFamily(FamilyEntity entity);

    /**
     * 获取当前家庭
     *
     * @return
     */
    FamilyEntity getCurrentFamily();

    /**
     * 保存当前家庭ID
     *
     * @param familyId
     */
    void setCurrentFamilyId(String familyId);

    /**
     * 停止服务
     */
    void release();
}
