/*
 * Shows a privacy consent popup half a second after the screen opens, with links to the bundled
 * user agreement and privacy policy pages. Agreeing stores consent, reruns the application's cloud
 * initialisation so the SDK sees the new flag, and opens login. Disagreeing stores refusal and
 * closes the screen. The popup, its listener and both link spans are built in showProtocolPrivate,
 * and the links open through toH5Page.
 */
package com.velrivik.tsmart.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.tsmart.app.MyApp
import com.velrivik.tsmart.app.R
import com.velrivik.tsmart.app.vm.AdViewModel

class AdActivity : BaseActivity<AdViewModel>() {
    private lateinit var mPopForCommonRemind: PopForCommonRemind
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero resources turn off the enter animation.
        overridePendingTransition(0, 0)
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_ad
    }

    override fun initUi() {
        hintViewTop()
        fullScreenMode()
        // The popup is built and shown 500 ms later on the base class handler, not during initUi
        // itself.
        mHandler.postDelayed({
            showProtocolPrivate()
        }, 500)
    }

    private fun showProtocolPrivate() {
        mPopForCommonRemind = PopForCommonRemind(this)
        mPopForCommonRemind.isOutsideTouchable = false
        mPopForCommonRemind.setSureColor(ContextCompat.getColor(this, R.color.color_text_garnet))
        mPopForCommonRemind.setSureText(getString(R.string.user_agree))
        mPopForCommonRemind.setCancelText(getString(R.string.user_disagree_quit))
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onSure(vararg objects: Any) {
                super.onSure(*objects)
                // Consent is saved before initCloud, because initCloud reads
                // SPHelper.isAgreePrivacy when it initialises the SDK.
                SPHelper.setAgreePrivacy(true)
                if (SPHelper.isAgreePrivacy()) {
                    MyApp.myApp.initCloud()
                }
                mPopForCommonRemind.dismissPopWindow()
                // Login is started with no extras, unlike the account-kick path in MyApp, which
                // passes a bundle.
                RouterRuler.getInstance().startLoginActivity(this@AdActivity, null)
            }

            override fun onCancel() {
                super.onCancel()
                SPHelper.setAgreePrivacy(false)
                mPopForCommonRemind.dismissPopWindow()
                // Refusing closes this screen without starting any other.
                finish()
            }
        }
        val protocolSpan = object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content_first), false) {
            override fun onClick(widget: View) {
                toH5Page(
                    "file:///android_asset/user_agreement.html",
                    R.string.user_login_top_title_hint_protocol_h5_title
                )
            }
        }
        val privacySpan = object : NoUnderLineSpan(getString(R.string.user_login_protocol_and_private_content_first), false) {
            override fun onClick(widget: View) {
                toH5Page(
                    "file:///android_asset/privacy_policy.html",
                    R.string.user_login_top_title_hint_privacy_h5_title
                )
            }
        }
        // linkTexts and clickSpans are paired by index: the first link text goes with
        // protocolSpan, the second with privacySpan.
        val linkTexts = arrayOf(getString(R.string.user_login_top_title_hint_protocol), getString(R.string.user_login_top_title_hint_privacy))
        val clickSpans = arrayOf<NoUnderLineSpan>(protocolSpan, privacySpan)
        // The garnet color, the content string, the link texts and the spans are handed to
        // TextViewUtils, and its result becomes the popup body.
        val spannable = TextViewUtils.matcherSearchTitle(ContextCompat.getColor(this, R.color.color_text_garnet), getString(R.string.user_login_protocol_and_private_content_first), true, linkTexts, clickSpans)

        mPopForCommonRemind.initPopShow(
            mOnPopClickListener,
            getString(R.string.user_login_protocol_and_private_title_first),
            spannable
        )
    }

    override fun initData() {
    }

    override fun initLiveData() {
    }

    /**
     * Opens a local asset page in the shared web page activity, passing the resolved title string
     * and the URL under the Constant keys.
     */
    private fun toH5Page(url: String, title: Int) {
        val h5 = Intent(this@AdActivity, CommonWebPageActivity::class.java)
        h5.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        h5.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(h5)
    }

    private fun toPdfPage(pdfTitle: String, pdfPath: String) {
        val h5 = Intent(this@AdActivity, CommonPdfActivity::class.java)
        h5.putExtra("title", pdfTitle)
        h5.putExtra("path", pdfPath)
        startActivity(h5)
    }
}
