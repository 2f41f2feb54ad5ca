/*
 * Sends a prebuilt JSON string as the request body of an HttpTask.
 */
package com.velrivik.lib.httplib.http.impl;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpJsonTask extends HttpTask {
    private String pars;

    public HttpJsonTask(Map<String, String> heads, String url, String pars, int method) {
        super(heads, url, method);
        this.pars = pars;
    }

    @Override
    public RequestBody getRequestBody() {
        // When the media type names no charset, OkHttp encodes the string as UTF-8.
        return RequestBody.create(MediaType.parse("application/json"),pars);
    }
}
