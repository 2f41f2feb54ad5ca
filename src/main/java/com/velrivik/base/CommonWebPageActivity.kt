/*
 * Shows a web page in a WebView, taking its title, URL and a title-bar flag from intent extras.
 * initData reads the extras, sets up the title bar and creates the WebViewUtils helper.
 * initLiveData then hands that helper the WebView, error layout, URL and a progress listener, so
 * it only acts once initData has run. The back key walks web history before leaving, and teardown
 * detaches and clears the WebView.
 */
package com.velrivik.base

import android.app.Activity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.WebViewUtils

/**
 * @Description: [通用网页展示页面]
 */
@Route(path = RouterRuler.ROUTER_PATH_COMMON_WEB_ACTIVITY)
class CommonWebPageActivity : BaseActivity<BaseViewModel>() {

    private var webViewUtils: WebViewUtils? = null
    private var title: String = ""
    private var url: String = ""
    private var titleHint: Boolean = false

    override fun getCenterLayoutId(): Int = R.layout.activity_for_common_web_page

    override fun initUi() {
    }

    override fun initLiveData() {
        webViewUtils?.setWebView(
                findViewById<WebView>(R.id.wv_h5_content),
                findViewById<LinearLayout>(R.id.ll_web_loading_error),
                url,
                object : WebViewUtils.LoadWebProgressListener {
                    override fun onPageLoadFinish(progress: Int) {
                        // Any value of 100 or more hides the bar; a value such as 45 shows the bar
                        // filled to 45.
                        if (progress >= 100) {
                            findViewById<ProgressBar>(R.id.pb_web_loading_progress).visibility = View.GONE
                        } else {
                            findViewById<ProgressBar>(R.id.pb_web_loading_progress).progress = progress
                            findViewById<ProgressBar>(R.id.pb_web_loading_progress).visibility = View.VISIBLE
                        }
                    }
                }
        )
    }


    override fun initData() {
        intent?.apply {
            title = getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE) ?: ""
            url = getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL) ?: ""
            titleHint = getBooleanExtra(Constant.KEY_FOR_WEB_PAGE_TITLE_HINT, false)
        }

        // A true titleHint hides the base title bar entirely; missing extras fall back to an empty
        // title, an empty URL and false.
        setTitleBarVisibility(if (titleHint) View.GONE else View.VISIBLE)
        // With an empty title the layout's own tv_title text is left unchanged.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).text = title
        }

        webViewUtils = WebViewUtils(this)

    }

    override fun onBackPressed() {
        // A caller that started this screen for a result receives RESULT_OK when the user leaves
        // with back.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        findViewById<WebView>(R.id.wv_h5_content).removeAllViews()
        findViewById<WebView>(R.id.wv_h5_content).destroy()
        destroyWebView()
        super.onDestroy()
    }

    /**
     * @Description: 销毁webView
     */
    private fun destroyWebView() {
        // 从父布局删除WebView
        findViewById<ConstraintLayout>(R.id.layout_web).removeView(findViewById<WebView>(R.id.wv_h5_content))
        // After detaching, history and cache are cleared and about:blank is loaded before timers
        // are paused and the view destroyed; pauseTimers affects every WebView in the process, not
        // only this one.
        if (findViewById<WebView>(R.id.wv_h5_content) != null) {
            findViewById<WebView>(R.id.wv_h5_content).clearHistory()
            findViewById<WebView>(R.id.wv_h5_content).clearCache(true)
            findViewById<WebView>(R.id.wv_h5_content).loadUrl("about:blank")
            findViewById<WebView>(R.id.wv_h5_content).pauseTimers()
            findViewById<WebView>(R.id.wv_h5_content).destroy()
        }
    }

    /**
     * @Description: 直接返回按钮重写
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes to the previous web page only when there is history and the error layout is
        // hidden; otherwise the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.wv_h5_content).canGoBack()) {
            if (findViewById<LinearLayout>(R.id.ll_web_loading_error).visibility != View.VISIBLE) {
                findViewById<WebView>(R.id.wv_h5_content).goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
