/*
 * Builds a multipart form request body for HttpTask from a map of parameters. Each entry becomes
 * one or more form parts: null values are skipped, lists expand into one part per element under
 * the same key, File values become file parts, and anything else is sent as its toString text.
 * getRequestBody reads pars and mediaType when it is called, so setPars and setMediaType must come
 * before it.
 */
package com.velrivik.lib.httplib.http.impl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpMultipartTask extends HttpTask {
    private Map<String, Object> pars;
    /**
     * Content type given to each file part, not to the whole body, which always uses the form
     * type.
     */
    private String mediaType = "multipart/form-data";

    public HttpMultipartTask(Map<String, String> heads, String url, int method) {
        super(heads, url, method);
    }


    public void setPars(Map<String, Object> pars) {
        this.pars = pars;
    }

    public Map<String, Object> getPars() {
        return pars;
    }


    public void setMediaType(String type) {
        this.mediaType = type;
    }

    @Override
    public RequestBody getRequestBody() {
        // Parts are added in the map's key iteration order, so a LinkedHashMap keeps insertion
        // order.
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (pars != null) {
            for (String key : pars.keySet()) {
                if (pars.get(key) == null) continue;
                // For example, {"img": [a.jpg, b.jpg], "id": 5} gives two parts named img that
                // carry the files, and one part id with the text 5.
                if (pars.get(key) instanceof List) {
                    List<Object> list = (List<Object>) pars.get(key);
                    for (Object object : list) {
                        if (object instanceof File) {
                            File file = (File) object;
                            try {
                                // The file name is URL-encoded, so "my photo.jpg" is sent as
                                // "my+photo.jpg". The catch exists only because encode declares
                                // the checked exception, and UTF-8 is always supported.
                                requestBuilder.addFormDataPart(key, URLEncoder.encode(file.getName(), "UTF-8"),
                                        RequestBody.create(MediaType.parse(mediaType), file));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestBuilder.addFormDataPart(key, object.toString());
                        }
                    }
                } else {
                    // A single value follows the same rule as a list element: a File becomes a
                    // file part, anything else text.
                    if (pars.get(key) instanceof File) {
                        File file = (File) pars.get(key);
                        try {
                            requestBuilder.addFormDataPart(key, URLEncoder.encode(file.getName(), "UTF-8"),
                                    RequestBody.create(MediaType.parse(mediaType), file));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestBuilder.addFormDataPart(key, pars.get(key).toString());
                    }
                }
            }
        }
        return requestBuilder.build();
    }


}
