/*
 * Shows the binding-failure screen for a product: a failure image, a tip, a retry button and an
 * underlined help link. productId and an optional tip come from the intent. The view model is then
 * asked for failure info, and its bindFailInfo result hides the progress bar, loads the intro
 * image as a GIF or a static image, and fills in the tip and button text. Tapping the help link
 * asks the view model for a help URL, which opens in CommonWebPageActivity. Leaving by the back
 * key or the retry button also closes the earlier setup screens held by ActivityManager.
 */
package com.velrivik.setupnet.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.ActivityManager
import com.velrivik.setupnet.ui.bluetooth.ActivityBleNetConnecting
import com.velrivik.setupnet.ui.bluetooth.BleSecondActivity
import com.velrivik.setupnet.vm.NetBindFailVM
import com.velrivik.tsmart.setupnet.R
import java.io.File

/**
 * @description 绑定失败界面
 */
@Route(path = RouterRuler.ROUTER_PATH_NET_BIND_FAIL_ACTIVITY)
class ActivityNetBindFail : BaseActivity<NetBindFailVM>() {

    /**
     * Set in initData; an empty string when the intent carries no productId.
     */
    private lateinit var productId: String
    private var mTip: String? = null
    override fun getCenterLayoutId(): Int = R.layout.net_activity_bind_fail

    override fun initData() {
        productId = intent.getStringExtra("productId") ?: ""
        mTip = intent.getStringExtra("tip") ?: ""
        this.findViewById<TextView>(R.id.tv_net_bind_fail_1).text = this.mTip
        vm.getBindFailInfo(productId)
        // A tip from the intent takes priority; the server's tips fill the view only when mTip is
        // empty.
        if (!TextUtils.isEmpty(this.mTip)) {
            this.findViewById<TextView>(R.id.tv_net_bind_fail_1).text = this.mTip
        }
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftDrawable(0)
        // The progress bar stays visible until bindFailInfo emits.
        findViewById<ProgressBar>(R.id.pb_net_bind_fail).visibility = View.VISIBLE
        val content = SpannableStringBuilder(getString(R.string.net_bind_fail_help))
        val underlineSpan = UnderlineSpan()
        // Both spans cover the whole help text, so every character is underlined and clickable.
        content.setSpan(underlineSpan, 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                vm.getNetHelpUrl(productId = productId)
            }
        }
        content.setSpan(clickSpan, 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_net_bind_fail_help).text = content
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        findViewById<TextView>(R.id.tv_net_bind_fail_help).movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun initLiveData() {
        // The cast relies on the base activity being a View.OnClickListener; taps land in onClick
        // below.
        findViewById<Button>(R.id.btn_rebind).setOnClickListener(this as View.OnClickListener)
        vm.getHelpLiveData.observe(this, Observer {
            // A null URL is ignored, so no page opens.
            if (it != null)
                toH5Page(it, R.string.net_bind_fail_help_titlebar_title)
        })

        vm.bindFailInfo.observe(this, Observer {
            // The progress bar is hidden whether or not info arrived.
            findViewById<ProgressBar>(R.id.pb_net_bind_fail).visibility = View.GONE
            if (it != null) {
                val failImage = R.drawable.add_loadingfailed_image1
                // The image is downloaded as a file first so its type can be checked before
                // choosing how to load it.
                Glide.with(this).downloadOnly().load(it.intro)
                    .apply(RequestOptions.errorOf(failImage))
                    .apply(RequestOptions.placeholderOf(failImage)).into(object :
                        SimpleTarget<File>() {
                        override fun onResourceReady(
                            resource: File,
                            transition: Transition<in File>?
                        ) {
                            val path = resource.path
                            val bt = BitmapFactory.Options()
                            // With inJustDecodeBounds, only the header is read, which fills
                            // outMimeType without allocating a bitmap.
                            bt.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(path, bt)
                            val type = bt.outMimeType
                            // A MIME type such as "image/gif" selects the animated load; any other
                            // type, or an unknown one, loads as a static image.
                            if (type != null && type.contains("gif")) {
                                Glide.with(this@ActivityNetBindFail).asGif().load(resource)
                                    .apply(RequestOptions.errorOf(failImage))
                                    .apply(RequestOptions.placeholderOf(failImage))
                                    .into(findViewById<ImageView>(R.id.iv_net_bind_fail))
                            } else {
                                Glide.with(this@ActivityNetBindFail).load(resource)
                                    .apply(RequestOptions.errorOf(failImage))
                                    .apply(RequestOptions.placeholderOf(failImage))
                                    .into(findViewById<ImageView>(R.id.iv_net_bind_fail))
                            }
                        }
                    })

                // Server tips are applied only when no intent tip was given, and a null tips value
                // leaves the current text in place.
                if (TextUtils.isEmpty(mTip)) {
                    if (it.tips != null)
                        findViewById<TextView>(R.id.tv_net_bind_fail_1).text = it.tips
                }

                // A null btnText keeps the layout's default label.
                if (it.btnText != null)
                    findViewById<Button>(R.id.btn_rebind).text = it.btnText
            }
        })
    }

    /**
     * Opens the shared web page activity with the given URL and a localized title.
     */
    private fun toH5Page(url: String, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }

    /**
     * The retry button acts the same as going back.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_rebind)
            onBackPressed()
    }

    /**
     * super finishes this screen, then each listed setup activity is closed through
     * ActivityManager.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(ActivityNetConnecting::class.java)
        ActivityManager.getManager().CloseActivity(ActivityBleNetConnecting::class.java)
        ActivityManager.getManager().CloseActivity(BleSecondActivity::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSetupWifiFail::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSecond::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetFirst::class.java)
    }
}
