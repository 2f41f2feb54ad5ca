/*
 * Wraps miscellaneous cloud endpoints: user feedback, district weather lists and repair bills
 * (create, modify, list, detail and the red-point flag). Each method fills a parameter map and
 * hands it, with the endpoint URL and the caller's callback, to an inherited helper. The two
 * repair-bill methods that carry File lists use doMultipartPostWithObject; the rest use
 * doJsonPostWithObject. Weather lookups use TSmartEnvironment.getUserURL(), while feedback and
 * repair bills use getDeviceURL().
 */
package com.velrivik.tsmart.cloud;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.DistrictWeatherEntity;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ITSmartOther;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他接口类
 */
public class TSmartOther extends BaseApi implements ITSmartOther {


    /**
     * type is sent as given, and contact and content go out under the server's field names link
     * and describe.
     */
    @Override
    public HttpTask appUserFeedback(int type, String deviceId, String contact, String content, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("type", type);
        // TextUtils.isEmpty is true for both null and "", so in those cases the device id key is
        // left out of the request instead of being sent empty.
        if (!TextUtils.isEmpty(deviceId)) {
            paramMap.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        }
        paramMap.put("link", contact);
        paramMap.put("describe", content);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/feedback/save",
                paramMap, callback);
    }

    /**
     * The only endpoint here on the user URL; the reply is expected as a List of
     * DistrictWeatherEntity.
     */
    @Override
    public HttpTask districtWeatherList(
            String parentId, final HttpFormatCallback<List<DistrictWeatherEntity>> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("parentId", parentId);
        return doJsonPostWithObject(
                TSmartEnvironment.getUserURL() +
                        "/district/v2/weather/list",
                paramMap, callback);
    }

    /**
     * Sends the same fields as repairBillCreate plus the bill id and deleteImageIds; files and
     * deleteImageIds are put in the map as Lists for doMultipartPostWithObject to encode, and null
     * lists are stored as null entries.
     */
    @Override
    public HttpTask repairBillModify(
            String id, String linkman, String phone, String addr, String addrDetail,
            String deviceId, String faultDesc, String notes, List<File> files,
            List<String> deleteImageIds,
            final HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("id", id);
        paramMap.put("linkman", linkman);
        paramMap.put("phone", phone);
        paramMap.put("addr", addr);
        paramMap.put("addrDetail", addrDetail);
        paramMap.put("deviceId", deviceId);
        paramMap.put("faultDesc", faultDesc);
        paramMap.put("notes", notes);
        paramMap.put("files", files);
        paramMap.put("deleteImageIds", deleteImageIds);

        return doMultipartPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/repair/bill/modify",
                paramMap, callback);
    }

    @Override
    public HttpTask repairBillCreate(
            String linkman, String phone, String addr, String addrDetail, String deviceId,
            String faultDesc, String notes, List<File> files,
            final HttpFormatCallback<JsonObject> callback) {

        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("linkman", linkman);
        paramMap.put("phone", phone);
        paramMap.put("addr", addr);
        paramMap.put("addrDetail", addrDetail);
        paramMap.put("deviceId", deviceId);
        paramMap.put("faultDesc", faultDesc);
        paramMap.put("notes", notes);
        paramMap.put("files", files);

        return doMultipartPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/repair/bill/create",
                paramMap, callback);
    }

    /**
     * Paging uses the key pageNum, not the pageNumber key used by the message list endpoints.
     */
    @Override
    public HttpTask repairBillList(int pageNum, int pageSize, final HttpPageDataCallback<RepairBillEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("pageNum", pageNum);
        paramMap.put("pageSize", pageSize);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/repair/bill/list",
                paramMap, callback);
    }

    @Override
    public HttpTask repairBillDetail(String id, final HttpFormatCallback<RepairBillEntity> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        paramMap.put("id", id);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/repair/bill/detail",
                paramMap, callback);
    }

    /**
     * Posts an empty map; the reply reaches the callback as a Boolean.
     */
    @Override
    public HttpTask repairRedPoint(final HttpFormatCallback<Boolean> callback) {
        Map<String, Object> paramMap = new HashMap<>(0);
        return doJsonPostWithObject(
                TSmartEnvironment.getDeviceURL() + "/repair/redPoint/show",
                paramMap, callback);
    }
}
