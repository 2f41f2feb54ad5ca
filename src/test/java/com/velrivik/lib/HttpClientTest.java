/*
 * Runs HttpRequestManager and HttpClient against a local JDK HttpServer that answers each request
 * with its method, query, Authorization header and body. A Result instance stands in for both the
 * caller's callback and the global callback, recording what each hook received. One test checks
 * that a GET and a JSON POST arrive with their parameters and that their reply reaches
 * onFormatData. The other installs a global callback and checks what reaches it and the caller on
 * success and on a 500 answer.
 */
package com.velrivik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.base.HttpGlobalCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpClient;
import com.velrivik.lib.httplib.manager.HttpRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {
    /**
     * A new server on a free port is made before each test and stopped after it; base holds its
     * URL.
     */
    private HttpServer server;
    private String base;

    /** Records what reached a callback. */
    static class Result implements HttpGlobalCallback {
        /**
         * Holds the content from onFormatData or onFailure, whichever came last.
         */
        String data;
        Integer code;
        /**
         * Only onSuccess writes this, so it is set only when the instance serves as the global
         * callback.
         */
        String global;

        @Override
        public void onFormatData(IHttpBaseTask task, String data) {
            this.data = data;
        }

        @Override
        public void onFailure(IHttpBaseTask task, int code, String content) {
            this.code = code;
            this.data = content;
        }

        @Override
        public void onSuccess(IHttpBaseTask task, String data) {
            global = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        // echoes method, query, the Authorization header and the body; /fail answers 500
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Concatenation prints a missing query or header as "null", which the expected strings
            // below rely on.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body;
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 reply, so the body is sent complete
            // with a fixed length.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A null SSLContext is passed, which suffices here as the server speaks plain http.
        HttpClient.instance().init(RuntimeEnvironment.getApplication(), false, null);
    }

    @After
    public void tearDown() {
        // Clears the global callback this class may set, so it does not carry over into other
        // tests that use HttpClient.instance().
        HttpClient.instance().setGlobalHttpNormalCallback(null);
        server.stop(0);
    }

    @Test
    public void getAndJsonPostCarryTheirParametersAndAnswerTheFormatCallback() {
        Map<String, String> heads = new HashMap<>();
        heads.put("Authorization", "token-1");
        Result get = new Result();
        HttpRequestManager.instance().doGet(heads, base + "/list", Collections.singletonMap("page", 2), false, get);
        Await.until(() -> get.data != null);
        // The query is "page=2", the header "token-1", and the empty GET body leaves the trailing
        // space.
        assertEquals("GET page=2 token-1 ", get.data);

        Result post = new Result();
        HttpRequestManager.instance().doJsonPost(new HashMap<>(), base + "/save", "{\"a\":1}", false, post);
        Await.until(() -> post.data != null);
        // With no query and no Authorization header both print as "null", followed by the JSON
        // body.
        assertEquals("POST null null {\"a\":1}", post.data);
    }

    @Test
    public void globalCallbackGoesFirstAndFailuresReachOnFailure() {
        Result global = new Result();
        HttpClient.instance().setGlobalHttpNormalCallback(global);
        Result format = new Result();
        // Here the flag is true, unlike false in the first test, and the global callback has been
        // set.
        HttpRequestManager.instance().doJsonPost(new HashMap<>(), base + "/save", "{}", true, format);
        // The wait is on the global onSuccess; at that point the caller's format callback is
        // expected to have received nothing.
        Await.until(() -> global.global != null);
        assertEquals("POST null null {}", global.global);
        assertNull("the global callback decides whether the caller hears of it", format.data);

        Result failed = new Result();
        HttpRequestManager.instance().doGet(new HashMap<>(), base + "/fail", null, true, failed);
        Await.until(() -> failed.code != null);
        // A 500 answer reaches the caller's onFailure and the global callback's onFailure, each
        // with the status 500.
        assertEquals(500, (int) failed.code);
        assertEquals(500, (int) global.code);
    }
}
