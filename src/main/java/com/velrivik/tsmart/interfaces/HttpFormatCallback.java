/*
 * Parses a JSON response envelope with status, data, message and timestamp fields and turns it
 * into either a typed onSuccess call or an onFailure call. A subclass fixes T by extending this
 * class with a concrete type argument. The constructor reads that argument once by reflection, and
 * Gson later uses it to decode the data field. The timestamp from the latest response is stored
 * and can be read afterwards.
 */
package com.velrivik.tsmart.interfaces;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Types;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class HttpFormatCallback<T> implements HttpCallback {

    private Gson gson = new Gson();

    private Type mType;

    private long timestamp;


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // 这里由于是abstract类型，确定类型之后再进行转换。
    public HttpFormatCallback() {
        // Runs during construction, so a subclass that gives no type argument fails right away
        // instead of at parse time.
        this.mType = getSuperclassTypeParameter(getClass());
    }

    private Type getSuperclassTypeParameter(Class<?> subClass) {
        Type superClass = subClass.getGenericSuperclass();
        // A subclass written without a type argument reports a plain Class as its superclass,
        // which has no argument to read.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        // canonicalize turns the reflected argument, whether a plain class or something like
        // List<Foo>, into a Type that Gson can decode into.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    @Override
    public void onFormatData(IHttpBaseTask task,String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Defaults to -1 when status is missing; that is not SUCCESS, so such a body goes to
            // onFailure.
            int status = object.optInt("status",-1);
            // optString gives data as text whatever its JSON type: an object or array comes back
            // serialized, a missing field as "" and JSON null as "null".
            Object obj = object.optString("data");
            // Stored before branching, so getTimestamp reflects this response on both success and
            // failure; it is 0 when absent.
            timestamp = object.optLong("timestamp");
            if(status == ErrorCode.SUCCESS) {
                // When T is String, the raw data text is passed through unchanged, with no Gson
                // decoding.
                if (!String.class.toString().equals(mType.toString())) {
                    // Empty or null data is decoded from an empty JSON object, so an object-typed
                    // T arrives with default fields instead of null.
                    if(TextUtils.isEmpty((String)obj) || "null".equals(obj)) {
                        obj = gson.fromJson(new JsonObject(), mType);
                    }else if("[]".equals(obj)){
                        obj = gson.fromJson(new JsonArray(), mType);
                    }else {
                        obj = gson.fromJson((String)obj, mType);
                    }
                }
                onSuccess(task, (T)obj);
            }else{
                if(status == ErrorCode.SESSIONID_FAILURE || status== ErrorCode.E_200124){
                    status = ErrorCode.FAIL;
                }
                obj = object.optString("message");
                onFailure(task,status, (String)obj);
            }
        }catch (Exception e){
            e.printStackTrace();
            // onSuccess runs inside the try block, so any exception, including one thrown by the
            // subclass's onSuccess, is reported as DATA_FORMAT_EXCEPTION (264).
            onFailure(task, ErrorCode.DATA_FORMAT_EXCEPTION,e.toString());
        }
    }

    /**
     * Receives the decoded data together with the task that delivered the response.
     */
    public abstract void onSuccess(IHttpBaseTask action,T responseData);
}
