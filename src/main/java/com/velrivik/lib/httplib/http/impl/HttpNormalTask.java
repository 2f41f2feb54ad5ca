/*
 * Builds a form-encoded request body from a parameter map; headers, URL and method go to the
 * superclass.
 */
package com.velrivik.lib.httplib.http.impl;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class HttpNormalTask extends HttpTask {
    private Map<String, Object> pars;

    public HttpNormalTask(Map<String, String> heads,
                          String url,
                          Map<String, Object> pars,
                          int method) {
        super(heads, url, method);
        this.pars = pars;
    }

    @Override
    public RequestBody getRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        if (pars != null) {
            for (String key : pars.keySet()) {
                // Null values are skipped, and other values are sent as their toString() form.
                if (pars.get(key) != null) {
                    builder.add(key, pars.get(key).toString());
                }
            }
        }
        return builder.build();
    }
}
