/*
 * Shows the About screen. Its two text links open bundled HTML pages from the app assets in the
 * shared web page activity, each with its own localized title. The click listeners are attached in
 * initLiveData. Clicks reach onClick, which matches the view id and passes the asset URL and title
 * resource to toH5Page.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonPdfActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AboutViewModel

class ActivityAbout : BaseActivity<AboutViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_about
    }

    override fun initData() {
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_about)
    }

    override fun initLiveData() {
        // The activity is the listener for both links, so every click goes through the onClick
        // override below.
        findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Base class click handling runs first; ids not matched below fall through with no action.
        super.onClick(v)

        when (v.id) {
            R.id.tv_user_protocol->{
                toH5Page("file:///android_asset/user_agreement.html",R.string.user_login_top_title_hint_protocol_h5_title)
            }

            R.id.tv_privacy_policy->{
                toH5Page("file:///android_asset/privacy_policy.html",R.string.user_login_top_title_hint_privacy_h5_title)
            }
        }

    }

    private fun toPdfPage(title: String, path: String) {
        val intent = Intent(this, CommonPdfActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("path", path)
        startActivity(intent)
    }
    /**
     * title is a string resource id resolved here; url is passed unchanged under the Constant keys
     * the web page activity is opened with.
     */
    private fun toH5Page(url: String,title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
}
