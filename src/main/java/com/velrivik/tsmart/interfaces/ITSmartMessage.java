package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;

import java.util.Map;

public interface ITSmartMessage {

    /**
     * 设备消息列表
     *
     * @param deviceId
     * @param pageNum
     * @param pageSize
     * @param msgType
     * @param callback
     * @return
     */
    HttpTask deviceMessageList(String deviceId, int pageNum, int pageSize, Integer msgType, HttpPageDataCallback<MessageEntity> callback);

    /**
     * 设备消息列表2.2.1
     *
     * @param pageNum
     * @param pageSize
     * @param msgType
     * @param callback
     * @return
     */
    HttpTask deviceMessageList221(int pageNum, int pageSize, Integer msgType, HttpPageDataCallback<MessageEntity> callback);

    /**
     * 删除设备消息
     *
     * @param ids
     * @param callback
     * @return
     */
    HttpTask deviceMessageDelete(String ids, HttpFormatCallback<JsonObject> callback);

    /**
     * 设备所有变为已读
     *
     * @param deviceId
     * @param callback
     * @return
     */
    HttpTask deviceMessageAllReaded(String deviceId, HttpFormatCallback<JsonObject> callback);

    /**
     * 家庭消息列表
     *
     * @param familyId
     * @param pageNum
     * @param pageSize
     * @param msgType
     * @param callback
     * @return
     */
    HttpTask familyMessageList(String familyId, int pageNum, int pageSize, Integer msgType, HttpPageDataCallback<MessageEntity> callback);


    /**
     * 删除家庭消息
     *
     * @param id
     * @param callback
     * @return
     */
    HttpTask familyMessageDelete(String id, HttpFormatCallback<JsonObject> callback);

    /**
     * 家庭所有变为已读
     *
     * @param familyId
     * @param callback
     * @return
     */
    HttpTask familyMessageAllReaded(String familyId, HttpFormatCallback<JsonObject> callback);

    /**
     * 系统消息列表
     *
     * @param pageNum
     * @param pageSize
     * @param callback
     * @return
     */
    HttpTask systemMessageList(int pageNum, int pageSize, HttpPageDataCallback<MessageEntity> callback);

    /**
     * 系统未读消息列表
     *
     * @param pageNum
     * @param pageSize
     * @param callback
     * @return
     */
    HttpTask systemMessageUnReadList(int pageNum, int pageSize, HttpPageDataCallback<MessageEntity> callback);

    /**
     * 删除系统消息
     *
     * @param messageList
     * @param callback
     * @return
     */
    HttpTask systemMessageDelete(String[] messageList, HttpFormatCallback<JsonObject> callback);

    /**
     * 系统消息详情
     *
     * @param id
     * @param callback
     * @return
     */
    @Deprecated
    HttpTask systemMessageDetail(String id, HttpFormatCallback<MessageEntity> callback);

    /**
     * 系统消息全部已读
     *
     * @param callback
     * @return
     */
    HttpTask systemMessageAllRead(HttpFormatCallback<JsonObject> callback);

    /**
     * 获取消息开关状态
     *
     * @param callback
     * @return
     */
    HttpTask getMessageSwitch(HttpFormatCallback<Map<String, Integer>> callback);

    /**
     * 设置消息开关状态
     *
     * @param type
     * @param enabled
     * @param callback
     * @return
     */
    HttpTask setMessageSwitch(int type, int enabled, HttpFormatCallback<JsonObject> callback);
}
