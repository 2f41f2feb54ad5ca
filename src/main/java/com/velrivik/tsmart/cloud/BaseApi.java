/*
 * Builds HTTP requests for subclasses and hands them to the shared HttpRequestManager instance,
 * returning the HttpTask it produces. Each entry point turns null inputs into empty maps. The
 * authenticated POST variants add the current TSmartApi user's token as an authorization header
 * when a user exists, then delegate to an overload that takes headers. That overload adds the
 * content type, app language and project id headers before sending. GET requests carry
 * authorization only if the caller supplies it.
 */
package com.velrivik.tsmart.cloud;

import com.google.gson.Gson;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.AppLanguageUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApi {
  /**
   * Shared by all requests from this instance to turn JSON request bodies into strings; protected
   * so subclasses can use it too.
   */
  protected Gson mGson = new Gson();

  public HttpTask doGet(String url,
                        Map<String, Object> params,
                        HttpCallback HttpCallback) {
    // Passes null headers, so a GET made through this method never carries an authorization
    // header.
    return doGetWithHead(url, null, params, HttpCallback);
  }

  public HttpTask doGetWithHead(String url,
                                Map<String, String> heads,
                                Map<String, Object> params,
                                HttpCallback HttpCallback) {
    params = params == null ? new HashMap<>(0) : params;
    // The caller's header map is changed in place, and the three keys below replace any values the
    // caller gave for them.
    heads = heads == null ? new HashMap<>(0) : heads;
    heads.put("Content-Type", "application/json");
    heads.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
    heads.put("App-Project-Id", TSmartEnvironment.getProjectId());
    return HttpRequestManager.instance().doGet(heads, url, params, true, HttpCallback);
  }

  public HttpTask doJsonPost(String url,
                             Map<String, Object> params,
                             HttpCallback HttpCallback) {
    // Because the headers argument is null, this call resolves to the generic four-argument
    // overload, so it sends no authorization header, unlike the three-argument
    // doJsonPostWithObject overloads.
    return doJsonPostWithObject(url, null, params == null ? new HashMap(0) : params, HttpCallback);
  }

  public HttpTask doJsonPostWithObject(String url,
                                       Map<String, Object> params,
                                       HttpCallback HttpCallback) {
    // A null body becomes an empty map, so Gson writes "{}" instead of "null".
    params = params == null ? new HashMap<>(0) : params;
    Map<String, String> authHeads = new HashMap<>(0);
    // Without a current user, the request is still sent, just with no authorization header.
    if (null != TSmartApi.TSmartUser()) {
      authHeads.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
    }
    // The argument types here select the generic overload that takes headers, which adds the
    // common headers and serialises the body.
    return doJsonPostWithObject(url, authHeads, params, HttpCallback);
  }

  public HttpTask doJsonPostWithObject(String url,
                                       Object params,
                                       HttpCallback HttpCallback) {
    // Accepts any object as the body, and a null body becomes an empty map so it serialises as
    // "{}".
    params = params == null ? new HashMap<>(0) : params;
    Map<String, String> authHeads = new HashMap<>(0);
    if (null != TSmartApi.TSmartUser()) {
      authHeads.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
    }
    return doJsonPostWithObject(url, authHeads, params, HttpCallback);
  }

  public  <T> HttpTask doJsonPostWithObject(String url,
                                                     Map<String, String> heads,
                                                     T jsonObject,
                                                     HttpCallback HttpCallback) {
    // Runs last for every JSON POST; null headers become a fresh map before the common keys are
    // added.
    heads = heads == null ? new HashMap<>(0) : heads;
    heads.put("Content-Type", "application/json");
    heads.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
    heads.put("App-Project-Id", TSmartEnvironment.getProjectId());
    return HttpRequestManager.instance().doJsonPost(heads,
        url,
        mGson.toJson(jsonObject),
        true,
        HttpCallback);
  }

  public HttpTask doMultipartPostWithObject(String url, Map<String, Object> params,
                                            HttpCallback HttpCallback) {
    // Unlike the JSON paths, the parameters stay a map and go to the manager as they are, without
    // Gson.
    params = params == null ? new HashMap<>(0) : params;
    Map<String, String> authHeads = new HashMap<>(0);
    if (null != TSmartApi.TSmartUser()) {
      authHeads.put(HttpBaseParam.PARAM_AUTHORIZATION, TSmartApi.TSmartUser().getToken());
    }
    return doMultipartPostWithObject(url, authHeads, params, HttpCallback);
  }

  public HttpTask doMultipartPostWithObject(String url,
                                            Map<String, String> heads,
                                            Map<String, Object> params,
                                            HttpCallback HttpCallback) {
    heads = heads == null ? new HashMap<>(0) : heads;
    // Marks the request as multipart form data, replacing any content type the caller set in the
    // header map.
    heads.put("Content-Type", "multipart/form-data");
    heads.put("Accept-Language", AppLanguageUtils.getAppLanguage().toString());
    heads.put("App-Project-Id", TSmartEnvironment.getProjectId());
    return HttpRequestManager.instance().doMultipartPost(heads, url, params, HttpCallback);
  }
}
