package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity;
import com.velrivik.tsmart.cloud.entity.DataPointEntity;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.PanelInfoEntity;
import com.velrivik.tsmart.cloud.entity.RnVersionEntity;
import com.velrivik.tsmart.cloud.entity.SceneEntityForDeviceList;
import com.velrivik.tsmart.cloud.entity.TBAttributeRec;
import com.velrivik.tsmart.cloud.entity.TBBigCategory;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBProductCategory;
import com.velrivik.tsmart.cloud.entity.TaskEntity;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;

import java.util.List;
import java.util.Map;

public interface ITSmartDevice extends ICloudDeviceManager {

    /*================设备接口================*/

    /**
     * APP获取账号下面的所有数据点值接口
     *
     * @param familyId 家庭ID
     * @param callback 回调接口
     * @return
     */
    HttpTask appAllPointList(String familyId, HttpPageDataCallback<DataPointEntity> callback);

    /**
     * 蓝牙上传数据点
     *
     * @param productId  产品id
     * @param mac        蓝牙
     * @param uid        卡号
     * @param callback   回调接口
     * @return
     */
    HttpTask bluetoothUploadPointData(String productId, String uid, String mac, String family, List<TBAttribute> actions, HttpFormatCallback<JsonObject> callback);

    /**
     * 蓝牙上传版本信息
     *
     * @param productId  产品id
     * @param mac        蓝牙
     * @param uid        ble sn
     * @param fws        版本信息
     * @param callback   回调接口
     * @return
     */
    HttpTask bluetoothUploadVersion(String productId, String uid, String mac, String deviceId, List<UploadVersionEntity> fws, HttpFormatCallback<JsonObject> callback);

    /**
     * 上传mesh版本信息
     *
     * @param familyId   familyId
     * @param productId  产品id
     * @param pid        蓝牙pid
     * @param vid        蓝牙vid
     * @param fws        版本信息
     * @param callback   回调接口
     * @return
     */
    HttpTask bluetoothMeshUploadVersion(String familyId, String productId, String pid, int vid, List<UploadVersionEntity> fws, HttpFormatCallback<JsonObject> callback);

    /**
     * 检查固件版本（给开发者使用）
     * */
    HttpTask checkFirmwareVersion(String productId, HttpFormatCallback<List<FirmwareUpdateVersion>> callback);

    /**
     * 检查固件版本（给提供设备ID的用户使用）
     * */
    HttpTask checkFirmwareVersion(String deviceId, String version, int branch, HttpFormatCallback<List<FirmwareUpdateVersion>> callback);

    /**
     * 获取固件升级包（请在家庭中使用以及调用）
     * */
    HttpTask getFirmwareProductUpgradePackage(String productKey, HttpFormatCallback<FirmwareUpdatePackage> callback);

    /**
     * 固件升级
     * */
    HttpTask firmwareUpdate(String familyId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 固件升级进度（给APP使用）
     * */
    HttpTask firmwareUpgradeStatus(String deviceId, String version, int status, int branch, int progress, HttpFormatCallback<JsonObject> callback);

    /**
     * APP获取账号下面的所有设备列表
     *
     * @param callback   回调接口
     * @return
     */
    HttpTask deviceAll(HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取设备信息
     *
     * @param deviceId   设备id
     * @param callback   回调接口
     * @return
     */
    HttpTask getDeviceInfo(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * 获取设备信息（用于设备管理）
     * */
    HttpTask getDeviceInfoHasService(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * 获取设备信息
     * @param deviceId 设备ID
     * @param callback 回调接口
     * @return 请求结果
     */
    HttpTask getDeviceInfo_210(String deviceId, HttpFormatCallback<TBDevice> callback);

    /**
     * 设备数据点明细
     *
     * @param callback 回调接口
     * @return 请求结果
     */
    HttpTask deviceDataPointDetail(String productKey, HttpFormatCallback<DataPointDetailEntity> callback);

    /**
     * 设备数据点明细
     *
     * @param type 类型（0.获取设备所有数据点明细 1.只获取对外的 2.只获取空调波形码）
     * @param callback 回调接口
     * @return 请求结果
     */
    HttpTask deviceDataPointDetail_224(String productKey, int type, HttpFormatCallback<DataPointDetailEntity> callback);

    /**
     * 设备数据点列表
     *
     * @param familyId   家庭Id
     * @param callback   回调接口
     * @return
     */
    HttpTask deviceDataPointList(String familyId, HttpFormatCallback<Map<String, TBAttributeRec>> callback);

    /**
     * 设备消息是否已读
     *
     * @param callback 回调接口
     * @return 请求结果
     */
    HttpTask deviceMessageHasUnread(HttpFormatCallback<Boolean> callback);

    /**
     * 修改设备名字
     *
     * @param familyId 家庭Id
     * @param deviceId 设备Id
     * @param nickname 修改名字
     * @param callback 回调接口
     * @return
     */
    HttpTask modifyDeviceName(String familyId, String deviceId, String nickname, HttpFormatCallback<JsonObject> callback);

    /**
     * 设备移动到新房间
     *
     * @param familyId 家庭Id
     * @param deviceId 设备Id
     * @param roomId   房间id
     * @param callback 回调接口
     * @return
     */
    HttpTask deviceMoveToNewRoom(String familyId, String deviceId, String roomId, HttpFormatCallback<JsonObject> callback);

    /**
     * 设备定时删除
     *
     * @param id       定时任务Id
     * @param callback 回调接口
     * @return
     */
    HttpTask deviceTaskDelete(String id, HttpFormatCallback<JsonObject> callback);

    /**
     * 设备定时编辑
     *
     * @param id       定时任务id
     * @param deviceId 设备Id
     * @param name     定时名称
     * @param status   设备定时状态(1激活，2暂停)
     * @param callback 回调接口
     * @return
     */
    HttpTask deviceTaskEdit(String id, String deviceId, String name, Integer status, HttpFormatCallback<JsonObject> callback);

    /**
     * 设备定时列表
     *
     * @param deviceId 设备Id
     * @param callback 回调接口
     * @return
     */
    HttpTask deviceTaskList(String deviceId, HttpFormatCallback<List<TaskEntity>> callback);

    /**
     * 设备定时保存
     *
     * @param deviceId 设备Id
     * @param name     设备名称
     * @param content  任务主题
     * @param status   任务状态
     * @param callback 回调接口
     * @return
     */
    HttpTask deviceTaskSave(String deviceId, String name, String content, Integer status, HttpFormatCallback<JsonObject> callback);

    /**
     * 解绑设备
     *
     * @param deviceId 设备Id
     * @param callback 回调接口
     * @return
     */
    HttpTask deviceUnbind(String familyId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 绑定设备
     *
     * @param familyId  家庭Id
     * @param deviceId  设备Id
     * @param sort      设备排序值
     * @param longitude 经度
     * @param latitude  纬度
     * @param callback  回调接口
     * @return
     */
    HttpTask familyDeviceBind(String familyId, String deviceId, String roomId, Double longitude, Double latitude, Integer sort, HttpFormatCallback<JsonObject> callback);

    /**
     * 家庭设备排序
     *
     * @param familyId  家庭Id
     * @param roomId    房间Id
     * @param deviceIds 设备id列表
     * @param callback  回调接口
     * @return
     */
    HttpTask familyDeviceSort(String familyId, String roomId, List<String> deviceIds, HttpFormatCallback<JsonObject> callback);

    /**
     * 家庭房间添加设备
     *
     * @param familyId 家庭Id
     * @param roomId   房间Id
     * @param deviceId 设备Id
     * @param callback 回调接口
     * @return
     */
    HttpTask familyRoomDeviceAdd(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 家庭房间移除设备
     *
     * @param familyId 家庭Id
     * @param roomId   房间Id
     * @param deviceId 设备Id
     * @param callback 回调接口
     * @return
     */
    HttpTask familyRoomDeviceRemove(String familyId, String roomId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取产品列表
     *
     * @return
     */
    HttpTask getOnlyProductList(HttpFormatCallback<List<TBProductCategory>> callback);

    /**
     * 获取产品目录列表(大类)
     *
     * @return
     */
    HttpTask getProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback);

    /**
     * 获取小类列表（小类）
     *
     * @return
     */
    HttpTask getProductList(HttpFormatCallback<List<TBProductCategory>> callback);

    /**
     * 获取小类列表
     *
     * @return
     */
    HttpTask getProductList_224(String familyId, String type, HttpFormatCallback<List<TBProductCategory>> callback);

    /**
     * 获取统一的小类大类列表
     *
     * @return
     */
    HttpTask getUnitedProductCatalogList(HttpFormatCallback<List<TBBigCategory>> callback);

    /**
     * 获取升级包链接
     *
     * @param productKey
     * @param version
     * @param callback
     * @return
     */
    HttpTask getUpgradePackageLink(String productKey, String version, HttpFormatCallback<List<FirmwareUpdatePackage>> callback);

    /**
     * 获取红外面版信息
     *
     * @param callback
     * @return
     */
    HttpTask getPanelSelectedInfo(String panelId, HttpFormatCallback<PanelInfoEntity> callback);

    /**
     * 获取红外面版信息,非预览模式
     *
     * @param callback
     * @return
     */
    HttpTask getPanelSelectedInfoNonPreview(String panelId, HttpFormatCallback<PanelInfoEntity> callback);

    /**
     * 获取面板RN版本
     *
     * @param callback
     * @return
     */
    HttpTask getPanelRnVersion(HttpFormatCallback<RnVersionEntity> callback);

    /**
     * 获取面板RN版本2.2.1
     *
     * @param callback
     * @return
     */
    HttpTask getPanelRnVersion221(String panelId, HttpFormatCallback<RnVersionEntity> callback);

    /**
     * 获取家庭设备列表
     *
     * @return
     */
    HttpTask getFamilyDeviceList(String familyId, String categoryId, Boolean excludeOther, HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取家庭设备列表2.1.0
     *
     * @return
     */
    HttpTask getFamilyDeviceList210(String familyId, String categoryId, Boolean excludeOther, int page, int pageSize, HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取家庭设备列表2.1.0
     *
     * @return
     */
    HttpTask getFamilyDeviceList210(String familyId, String categoryId, Boolean excludeOther, String keyword, int page, int pageSize, HttpPageDataCallback<TBDevice> callback);

    /**
     * 获取家庭设备列表
     *
     * @return
     */
    HttpTask getFamilyDeviceList_224(String familyId, String categoryId, String keyword, HttpFormatCallback<List<TBDevice>> callback);

    /**
     * 获取场景设备
     *
     * @param deviceId
     * @param callback
     * @return
     */
    HttpTask getSceneListForDeviceList(String deviceId, int page, int pageSize, HttpPageDataCallback<SceneEntityForDeviceList> callback);

    /**
     * 绑定网关设备列表
     *
     * @return
     */
    HttpTask gatewayTypeDevicesList(HttpFormatCallback<List<TBDevice>> callback);

    /**
     * 获取子设备列表
     *
     * @return
     */
    HttpTask subDeviceList(String productKey, HttpFormatCallback<List<TBDevice>> callback);

    /**
     * 群组可添加设备
     *
     * @param familyId
     * @param category
     * @param callback
     * @return
     */
    HttpTask groupAbleDeviceList(String familyId, String category, String groupId, HttpFormatCallback<List<TBDevice>> callback);

    /*================缓存相关================*/

    /**
     * 设置设备列表缓存
     *
     * @param familyId
     * @param categoryId
     * @param list
     */
    void setDeviceListCache(String familyId, String categoryId, List<TBDevice> list);

    /**
     * 获取设备列表缓存
     *
     * @param familyId
     * @param categoryId
     * @return
     */
    List<TBDevice> getDeviceListCache(String familyId, String categoryId, String keyword);

    /**
     * 缓存大类别列表
     *
     * @param list
     */
    void setBigCategoryListCache(List<TBBigCategory> list);

    /**
     * 缓存单个大类别
     *
     * @param category
     */
    void setBigCategoryCache(TBBigCategory category);

    /**
     * 获取大类别列表缓存
     *
     * @return
     */
    List<TBBigCategory> getBigCategoryListCache();

    /**
     * 获取大类别缓存
     *
     * @param categoryId
     * @return
     */
    List<TBProductCategory> getProductCategoryListCache(String categoryId);

    /**
     * SDK后台设备列表缓存
     *
     * @return
     */
    List<TBDevice> getDeviceList();

    /**
     * 根据设备Id获取设备详情
     *
     * @param deviceId
     * @return
     */
    TBDevice getDeviceByDeviceId(String deviceId);

    /**
     * 根据设备mac和uid获取设备详情
     *
     * @param mac
     * @param uid
     * @return
     */
    TBDevice getDeviceByDeviceMac(String mac, String uid);

    /**
     * 根据设备uid获取设备详情
     *
     * @param uid
     * @return
     */
    TBDevice getDeviceByDeviceUid(String uid);

    /**
     * 释放
     */
    void release();
}
