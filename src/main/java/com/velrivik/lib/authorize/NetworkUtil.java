/*
 * Performs a blocking HTTPS GET and packs the outcome into an HttpConnectionResult. On status 200
 * it holds the code and the body text, on any other status the code and the reason phrase, and on
 * an I/O error -1 and the exception text.
 */
package com.velrivik.lib.authorize;

import com.velrivik.lib.authorize.entity.HttpConnectionResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络请求封装
 */
@SuppressWarnings("ALL")
public class NetworkUtil {

    /**
     * 发起一个Get请求
     *
     * @param httpUrl 请求url
     * @return code:200 为成功, 其它情况为失败 <br/>
     * data: 请求成功为json数据, 否则为错误
     */
    public static HttpConnectionResult get(String httpUrl) {
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        HttpConnectionResult result = new HttpConnectionResult();
        try {
            URL url = new URL(httpUrl);
            // httpUrl must use https, because a connection of any other kind fails this cast.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.connect();
            result.code = conn.getResponseCode();
            if (result.code != 200) {
                // Every code other than 200, including other 2xx codes, returns early here; the
                // finally block still closes the streams.
                result.data = conn.getResponseMessage();
                return result;
            } else {
                inputStream = conn.getInputStream();
                streamReader = new InputStreamReader(inputStream, "iso-8859-1");
                reader = new BufferedReader(streamReader, 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, so a non-empty body always ends with "\n"
                    // whatever line endings the server sent.
                    sb.append(line).append("\n");
                }
                inputStream.close();
                result.data = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, including a malformed URL, reports code -1 so callers can tell it
            // apart from HTTP status codes.
            result.code = -1;
            result.data = e.toString();
        } finally {
            StreamUtil.closeStream(reader, streamReader, inputStream);
        }
        return result;
    }

}
