/*
 * Sets up a WebView with JavaScript, DOM storage and wide-viewport layout, and reports each
 * loading progress change to a listener. A failed main page hides the WebView and shows the error
 * layout, and tapping that layout reloads the page. Both clients are set before loadUrl, so the
 * first load already reports progress and errors.
 */
package com.velrivik.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 配置WebView：加载进度回调，加载失败时显示错误布局（点击重新加载）
 */
public class WebViewUtils {
    private final Activity activity;

    public WebViewUtils(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView(final WebView webView, final LinearLayout errorView, final String url,
                           final LoadWebProgressListener listener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Called on every progress change from 0 to 100, not only when loading finishes,
                // despite the callback's name.
                if (listener != null) {
                    listener.onPageLoadFinish(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main document switch to the error layout. Errors on images
                // or scripts leave the page visible.
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }
            }
        });
        // Starts hidden, so an error layout left over from an earlier failure is cleared before
        // the new load.
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The WebView is shown again before reload, so the progress and any new error show
                // up right away.
                webView.reload();
            }
        });
        webView.loadUrl(url);
    }

    public interface LoadWebProgressListener {
        void onPageLoadFinish(int progress);
    }
}
