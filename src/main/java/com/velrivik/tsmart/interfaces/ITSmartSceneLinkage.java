package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.CustomSceneEntity;
import com.velrivik.tsmart.cloud.entity.DeviceSceneLinkageIdListEntity;
import com.velrivik.tsmart.cloud.entity.LinkageEntity;
import com.velrivik.tsmart.cloud.entity.SceneActionRec;
import com.velrivik.tsmart.cloud.entity.SceneEntity;

import java.util.List;

public interface ITSmartSceneLinkage {

    /**
     * 场景列表
     *
     * @param familyId
     * @param pageNum
     * @param pageSize
     * @param callback
     * @return
     */
    HttpTask sceneList(String familyId, int pageNum, int pageSize, HttpPageDataCallback<SceneEntity> callback);

    /**
     * 场景详情
     *
     * @param sceneId
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask sceneDetail(String sceneId, String familyId, HttpFormatCallback<SceneEntity> callback);

    /**
     * 场景删除
     *
     * @param sceneId
     * @param familyId
     * @return
     */
    HttpTask deleteScene(String sceneId, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取新增场景id
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask getSceneId(String familyId, HttpFormatCallback<String> callback);

    /**
     * 新建场景
     *
     * @param familyId
     * @param name       场景名字
     * @param icon       场景图标
     * @param categoryId 场景类别
     * @param deviceId   应用到哪个设备
     * @return
     */
    HttpTask addScene(String familyId, String name, String icon, int categoryId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 新建场景
     *
     * @param familyId
     * @param name       场景名字
     * @param icon       场景图标
     * @param categoryId 场景类别
     * @param deviceId   应用到哪个设备
     * @return
     */
    HttpTask addScene(String familyId, String name, String icon, int categoryId, String deviceId, String desc, List<SceneActionRec> sceneRecArrayList, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑场景
     *
     * @param sceneId
     * @param familyId
     * @param name       场景名字
     * @param icon       场景图标
     * @param categoryId 场景类别
     * @param deviceId   应用到哪个设备
     * @return
     */
    HttpTask editScene(String sceneId, String familyId, String name, String icon, int categoryId, String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑场景
     *
     * @param sceneId
     * @param familyId
     * @param name       场景名字
     * @param icon       场景图标
     * @param categoryId 场景类别
     * @param deviceId   应用到哪个设备
     * @return
     */
    HttpTask editScene(String sceneId, String familyId, String name, String icon, int categoryId, String deviceId,String desc, List<SceneActionRec> sceneRecArrayList, HttpFormatCallback<JsonObject> callback);

    /**
     * 新建场景执行动作
     *
     * @param sceneId  执行场景Id
     * @param deviceId 设备Id
     * @param action   动作
     * @param sort     排序
     * @param callback
     * @return
     */
    HttpTask addSceneAction(String sceneId, String deviceId, String action, Integer sort, HttpFormatCallback<String> callback);

    /**
     * 场景执行动作编辑
     *
     * @param sceneActionId 执行动作Id
     * @param deviceId      设备Id
     * @param action        执行动作
     * @param sort          排序
     * @param callback
     * @return
     */
    HttpTask editSceneAction(String sceneActionId, String deviceId, String action, Integer sort, HttpFormatCallback<JsonObject> callback);

    /**
     * 场景执行动作删除
     *
     * @param sceneActionId
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask deleteSceneAction(String sceneActionId, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取新增联动id
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask getLinkageId(String familyId, HttpFormatCallback<String> callback);

    /**
     * 联动列表
     *
     * @param familyId
     * @param pageNum
     * @param pageSize
     * @param callback
     * @return
     */
    HttpTask linkageList(String familyId, int pageNum, int pageSize, HttpPageDataCallback<LinkageEntity> callback);

    /**
     * 联动详情
     *
     * @param linkageId
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask linkageDetail(String linkageId, String familyId, HttpFormatCallback<LinkageEntity> callback);

    /**
     * 联动删除
     *
     * @param linkageId
     * @param familyId
     * @return
     */
    HttpTask deleteLinkage(String linkageId, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 新增联动
     *
     * @param familyId
     * @param name                  场景名字
     * @param sceneId               联动场景ID
     * @param sceneType             联动场景类型
     * @param linkageConditionParam 联动条件
     * @param linkageActionParam    联动动作
     * @param callback
     * @return
     */
    HttpTask addLinkage(String familyId, String name, String sceneId, Integer sceneType, String linkageConditionParam, String linkageActionParam, HttpFormatCallback<JsonObject> callback);

    /**
     * 编辑联动
     *
     * @param linkageId
     * @param familyId
     * @param name               联动名字
     * @param sceneId            联动场景Id
     * @param sceneType          联动场景类型
     * @param linkageParam       联动条件
     * @param actionsParam       联动执行列表
     * @param callback
     * @return
     */
    HttpTask editLinkage(String linkageId, String familyId, String name, String sceneId, Integer sceneType, String linkageParam, String actionsParam, HttpFormatCallback<JsonObject> callback);

    /**
     * 新增联动条件
     *
     * @param linkageId  联动Id
     * @param deviceId   设备Id
     * @param type       类型
     * @param valueType  类型值
     * @param conditions
     * @param conditionsValue
     * @param callback
     * @return
     */
    HttpTask addLinkageCondition(String linkageId, String deviceId, Integer type, Integer valueType, Integer conditions, String conditionsValue, String title, HttpFormatCallback<String> callback);

    /**
     * 联动条件编辑
     *
     * @param linkageConditionId 联动条件Id
     * @param deviceId           设备Id
     * @param type               类型
     * @param valueType          类型值
     * @param conditions
     * @param conditionsValue
     * @param callback
     * @return
     */
    HttpTask editLinkageCondition(String linkageConditionId, String deviceId, Integer type, Integer valueType, Integer conditions, String conditionsValue, String title, HttpFormatCallback<JsonObject> callback);

    /**
     * 删除联动条件
     *
     * @param linkageConditionId 联动条件Id
     * @param familyId           家庭Id
     * @param callback
     * @return
     */
    HttpTask deleteLinkageCondition(String linkageConditionId, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 新增联动执行动作
     *
     * @param linkageId 联动Id
     * @param deviceId  设备Id
     * @param action    执行动作
     * @param sort      排序
     * @param callback
     * @return
     */
    HttpTask addLinkageAction(String linkageId, Integer type, String deviceId, String action, Integer sort, String title, HttpFormatCallback<String> callback);

    /**
     * 联动执行动作编辑
     *
     * @param linkageActionId 联动执行动作Id
     * @param deviceId        设备Id
     * @param action          执行动作
     * @param sort            排序
     * @param callback
     * @return
     */
    HttpTask editLinkageAction(String linkageActionId, Integer type, String deviceId, String action, Integer sort, String title, HttpFormatCallback<JsonObject> callback);

    /**
     * 删除联动执行动作
     *
     * @param linkageActionId 联动执行动作Id
     * @param familyId        家庭Id
     * @param callback
     * @return
     */
    HttpTask deleteLinkageAction(String linkageActionId, String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 场景执行
     *
     * @param sceneId
     * @param type
     * @param callback
     * @return
     */
    HttpTask sceneExecute(String sceneId, int type, HttpFormatCallback<JsonObject> callback);

    /**
     * 场景执行
     *
     * @param sceneId
     * @param callback
     * @return
     */
    HttpTask sceneExecute(String sceneId, HttpFormatCallback<JsonObject> callback);

    /**
     * 联动执行
     *
     * @param sceneId
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask linkageExecute(String sceneId, String familyId, Integer type, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取设备关联的多个场景下的联动ID列表
     *
     * @param deviceIds
     * @param callback
     * @return
     */
    HttpTask getDeviceLinkageIdList(List<String> deviceIds, HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback);

    /**
     * 获取设备关联的多个场景下的场景ID列表
     *
     * @param deviceIds
     * @param callback
     * @return
     */
    HttpTask getDeviceSceneIdList(List<String> deviceIds, HttpFormatCallback<List<DeviceSceneLinkageIdListEntity>> callback);

    /**
     * 自定义场景列表
     *
     * @param familyId
     * @param deviceType
     * @return
     */
    HttpTask customSceneList(String familyId, String deviceType, HttpFormatCallback<List<SceneEntity>> callback);

    /**
     * 推荐场景列表
     *
     * @param familyId
     * @return
     */
    HttpTask recommendSceneList(String familyId, HttpFormatCallback<List<CustomSceneEntity>> callback);

    /**
     * 场景新增或编辑
     *
     * @param familyId
     * @param customSceneId 可能包含自定义场景，可能包含其他场景
     * @return
     */
    HttpTask customSceneAddOrEdit(String familyId, String customSceneId, String name, String icon, String roomId, Integer type, String context, HttpFormatCallback<JsonObject> callback);


}
