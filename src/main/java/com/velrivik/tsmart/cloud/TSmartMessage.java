/*
 * Wraps the cloud endpoints for user messages: system messages, family messages, device messages
 * and the message switches. Each method copies its arguments into a parameter map and passes it,
 * with the endpoint URL and the caller's callback, to the inherited doJsonPostWithObject. System
 * messages, family messages and the switch endpoints are built on TSmartEnvironment.getUserURL(),
 * while device messages use getDeviceURL(). List methods take an HttpPageDataCallback for paged
 * replies; the others take an HttpFormatCallback.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.MessageEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartMessage;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息相关接口类
 */
public class TSmartMessage extends BaseApi implements ITSmartMessage {

    /**
     * pageNumber and pageSize are forwarded unchecked, so zero or negative values reach the server
     * as given.
     */
    @Override
    public HttpTask systemMessageList(int pageNumber, int pageSize, HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("pageNumber", pageNumber);
        paramMap.put("pageSize", pageSize);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/systemMessage/list",
                paramMap, callback);
    }

    /**
     * ids goes into the map as a String array, unlike familyMessageDelete and deviceMessageDelete,
     * which send one String; how each form is encoded is left to doJsonPostWithObject.
     */
    @Override
    public HttpTask systemMessageDelete(String[] ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("ids", ids);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/systemMessage/delete",
                paramMap, callback);
    }

    @Override
    @Deprecated
    public HttpTask systemMessageDetail(String id, HttpFormatCallback<MessageEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("id", id);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/systemMessage/detail",
                paramMap, callback);
    }

    @Override
    public HttpTask systemMessageUnReadList(int pageNumber, int pageSize, HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("pageNumber", pageNumber);
        paramMap.put("pageSize", pageSize);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/systemMessage/unRead/list",
                paramMap, callback);
    }

    /**
     * Sends an empty parameter map; the request names no message, so the server alone decides
     * which messages it marks.
     */
    @Override
    public HttpTask systemMessageAllRead(HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/systemMessage/allRead",
                paramMap, callback);
    }

    /**
     * isRead is a boxed Integer so it can be null; HashMap accepts null values, so a null isRead
     * is still stored as an entry and how it is sent depends on doJsonPostWithObject.
     */
    @Override
    public HttpTask familyMessageList(String familyId, int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("familyId", familyId);
        paramMap.put("pageNumber", pageNumber);
        paramMap.put("pageSize", pageSize);
        paramMap.put("isRead", isRead);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/family/message/list",
                paramMap, callback);
    }

    @Override
    public HttpTask familyMessageAllReaded(String familyId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("familyId", familyId);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/family/message/all/readed",
                paramMap, callback);
    }

    @Override
    public HttpTask familyMessageDelete(String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("ids", ids);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/family/message/delete",
                paramMap, callback);
    }

    /**
     * Device message endpoints are built on the device URL rather than the user URL used for
     * system and family messages.
     */
    @Override
    public HttpTask deviceMessageAllReaded(String deviceId, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("deviceId", deviceId);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/device/message/all/readed",
                paramMap, callback);
    }

    @Override
    public HttpTask deviceMessageDelete(String ids, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("ids", ids);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/device/message/delete",
                paramMap, callback);
    }

    @Override
    public HttpTask deviceMessageList(String deviceId, int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("deviceId", deviceId);
        paramMap.put("pageNumber", pageNumber);
        paramMap.put("pageSize", pageSize);
        paramMap.put("isRead", isRead);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/device/message/list",
                paramMap, callback);
    }

    /**
     * Takes the same parameters as deviceMessageList except deviceId, so the request names no
     * device, and posts to the path ending in /2.2.1.
     */
    @Override
    public HttpTask deviceMessageList221(int pageNumber, int pageSize, Integer isRead, HttpPageDataCallback<MessageEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("pageNumber", pageNumber);
        paramMap.put("pageSize", pageSize);
        paramMap.put("isRead", isRead);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/device/message/list/2.2.1",
                paramMap, callback);
    }

    /**
     * type and status are sent as plain ints with no range check, to the switch endpoint under the
     * family message path of the user URL.
     */
    @Override
    public HttpTask setMessageSwitch(int type, int status, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("type", type);
        paramMap.put("status", status);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/family/message/switch/set",
                paramMap, callback);
    }

    /**
     * Posts an empty map and expects the reply as a map from String keys to Integer values.
     */
    @Override
    public HttpTask getMessageSwitch(HttpFormatCallback<Map<String, Integer>> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() + "/family/message/switch/get",
                paramMap, callback);
    }

}
