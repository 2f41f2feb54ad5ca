/*
 * Parses a paged JSON response whose data object holds total and rows. It decodes rows into a
 * List<T> and passes that list to onSuccess together with the total. The element type is the
 * subclass's type argument, read by reflection on each successful parse. Status 46 is treated as
 * an empty page, and every other non-zero status goes to onFailure with the server message.
 */
package com.velrivik.tsmart.interfaces;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.cloud.ListOfSomething;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpPageDataCallback<T> implements HttpCallback {
    /**
     * The list handed to onSuccess; it starts out empty.
     */
    private List<T> responseData = new ArrayList<>();
    private Gson gson = new Gson();

    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The method-level T shadows the class T. cls is wrapped in ListOfSomething, and Gson decodes
     * jsonString into that list type.
     */
    public <T> List<T> getGsonList(String jsonString, Class<T> cls) {
        return gson.fromJson(jsonString, new ListOfSomething<>(cls));
    }

    @Override
    public void onFormatData(IHttpBaseTask action, String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Defaults to -1 when status is missing, which sends the body to the failure branch.
            int status = object.optInt("status",-1);
            Object obj = object.optString("data");

            timestamp = object.optLong("timestamp");

            if(status == ErrorCode.SUCCESS) {
                String tempPage = null;
                List<T> list;
                int total = 0;
                // Empty or literal "null" data produces a new empty list and a total of 0.
                if (TextUtils.isEmpty((String)obj)||"null".equals(obj)) {
                    responseData = new ArrayList<>();
                }else{
                    // getJSONObject throws if data is not an object, for example a plain string;
                    // that JSONException becomes DATA_FORMAT_EXCEPTION.
                    total = object.getJSONObject("data").optInt("total");
                    // rows is read as text, so an array arrives serialized, for example [{...}],
                    // ready for Gson.
                    tempPage = object.getJSONObject("data").optString("rows");
                    if (!TextUtils.isEmpty(tempPage)&& !TextUtils.isEmpty((String)obj)&&!"null".equals(obj)) {
                        //获取子类声明的泛型参数类型
                        final Type objType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                        list = getGsonList(tempPage, (Class<T>) objType);
                        responseData = list;
                    }
                }
                // The count is data.total as sent by the server, not the size of the list, and it
                // is 0 for empty data.
                onSuccess(action, total,responseData);
            }else if(status == ErrorCode.NO_DATA){
                // NO_DATA (46) is reported as success with count 0 and a new empty list.
                onSuccess(action, 0,new ArrayList<>());
            }else {
                // Session failure (200303) and 200124 are both reported to the subclass as FAIL
                // (1).
                if(status == ErrorCode.SESSIONID_FAILURE || status== ErrorCode.E_200124){
                    status = ErrorCode.FAIL;
                }
                obj = object.optString("message");
                onFailure(action,status, (String)obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught here; exceptions from Gson or from onSuccess propagate
            // to the caller.
            onFailure(action, ErrorCode.DATA_FORMAT_EXCEPTION,e.toString());
        }
    }

    public abstract void onSuccess(IHttpBaseTask action,int count,List<T> responseData);
}
