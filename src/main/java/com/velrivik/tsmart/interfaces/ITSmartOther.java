package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.DistrictWeatherEntity;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;

import java.io.File;
import java.util.List;

public interface ITSmartOther {

    /**
     * 提交信息反馈
     *
     * @param type        1.App问题 2.设备问题 3.其他
     * @param content     内容
     * @param contactInfo 联系信息
     * @param appVersion  APP版本
     * @param callback    回调接口
     * @return
     */
    HttpTask appUserFeedback(int type, String content, String contactInfo, String appVersion, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取区域天气预报
     *
     * @param districtCode 地区Code
     * @param callback     回调接口
     * @return
     */
    HttpTask districtWeatherList(String districtCode, HttpFormatCallback<List<DistrictWeatherEntity>> callback);

    /**
     * 创建网关报修
     *
     * @param familyId  家庭id
     * @param roomId    房间id
     * @param deviceId  设备id
     * @param title     标题
     * @param content   内容
     * @param name      姓名
     * @param phone     电话
     * @param fileList  图片列表
     * @param callback  回调接口
     * @return
     */
    HttpTask repairBillCreate(String familyId, String roomId, String deviceId, String title, String content, String name, String phone, List<File> fileList, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑网关报修
     *
     * @param id              报修单id
     * @param familyId        家庭id
     * @param roomId          房间id
     * @param deviceId        设备id
     * @param title           标题
     * @param content         内容
     * @param name            姓名
     * @param phone           电话
     * @param fileList        图片列表
     * @param deleteFileIdList 需要删除的图片ID列表
     * @param callback        回调接口
     * @return
     */
    HttpTask repairBillModify(String id, String familyId, String roomId, String deviceId, String title, String content, String name, String phone, List<File> fileList, List<String> deleteFileIdList, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取报修单列表
     *
     * @param pageNo   页数
     * @param pageSize 每页数量
     * @param callback 回调接口
     * @return
     */
    HttpTask repairBillList(int pageNo, int pageSize, HttpPageDataCallback<RepairBillEntity> callback);

    /**
     * 获取报修单详情
     *
     * @param id       报修单id
     * @param callback 回调接口
     * @return
     */
    HttpTask repairBillDetail(String id, HttpFormatCallback<RepairBillEntity> callback);

    /**
     * 是否存在未读报修消息
     *
     * @param callback 回调接口
     * @return
     */
    HttpTask repairRedPoint(HttpFormatCallback<Boolean> callback);
}
