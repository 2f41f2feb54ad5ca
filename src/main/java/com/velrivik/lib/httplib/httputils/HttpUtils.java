/*
 * Static helpers for the HTTP layer. setSSLContext gives an OkHttp builder the supplied context's
 * socket factory with the platform default X509 trust manager. It also adds a hostname verifier
 * that accepts any host in the concurrent verifyHosts set and otherwise defers to the platform
 * default. The set is read on every check, so later add, remove or reset calls reach clients
 * already built. getNameFromUrl and close handle file names and stream cleanup.
 */
package com.velrivik.lib.httplib.httputils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpUtils {
    //证书域名与访问域名不一致时，允许通过校验的域名
    private static final Set<String> verifyHosts = new CopyOnWriteArraySet<>();

    public static void setSSLContext(OkHttpClient.Builder builder, SSLContext sslContext) {
        if (sslContext == null) {
            return;
        }
        try {
            // A null KeyStore means the system's default trust anchors. With no X509 manager, or
            // on an exception, the socket factory stays unset, yet the verifier below is still
            // installed.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) manager);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        builder.hostnameVerifier((hostname, session) ->
                verifyHosts.contains(hostname) || defaultVerifier.verify(hostname, session));
    }

    public static void addVerifyHosts(String host) {
        if (!TextUtils.isEmpty(host)) {
            verifyHosts.add(host);
        }
    }

    public static void removeVerifyHosts(String host) {
        if (host != null) {
            verifyHosts.remove(host);
        }
    }

    public static void resetVerifyHosts() {
        verifyHosts.clear();
    }

    //取url最后一段作为文件名
    public static String getNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void close(Closeable... closeables) {
        // Errors are caught per stream, so one failing close does not stop the rest.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
