/*
 * Shows the failure screen for a scan: initData takes a title, tips and an integer code from the
 * launching intent, lets the code replace the texts, then fills the title bar and two text views.
 * The re-scan button only finishes this screen, while back also asks the shared ActivityManager to
 * close ActivityScanQr.
 */
package com.velrivik.devicelist.ui.scan

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.widget.Button
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ActivityManager
import com.velrivik.tsmart.devicelist.R

@Route(path = RouterRuler.ROUTER_PATH_SCAN_FAIL_ACTIVITY)
class ActivityScanFail : BaseActivity<BaseViewModel>() {
    private var title: String = ""
    private var tips: String = ""
    private var code: Int = -1

    override fun getCenterLayoutId(): Int = R.layout.activity_scan_fail
    override fun initData() {
        // Falls back to the resource title when the caller sent no title extra.
        title = intent.getStringExtra("title") ?: this.getString(R.string.net_scan_result_title)
        tips = intent.getStringExtra("tips") ?: ""
        code = intent.getIntExtra("code", -1)
        var hint = ""
        // Each of the three codes below swaps in a fixed tip and hint from resources, so 200140
        // discards any passed tips; any other code, including -1 for a missing extra, keeps the
        // passed tips and leaves the hint empty.
        when (code) {
            200146 -> {
                tips = this.getString(R.string.net_scan_can_not_invite_self)
                hint = this.getString(R.string.net_scan_can_not_invite_self_hint)
            }
            200143 -> {
                tips = this.getString(R.string.net_scan_qr_joined)
                hint = this.getString(R.string.net_scan_qr_joined_hint)
            }
            200140 -> {
                tips = this.getString(R.string.net_scan_qr_invalid)
                hint = this.getString(R.string.net_scan_qr_invalid_hint)
            }
        }
        getTitleBar()?.setTitleText(title)
        this.findViewById<TextView>(R.id.tv_qr_error).text = tips
        this.findViewById<TextView>(R.id.tv_qr_error_hint).text = hint
    }

    override fun initUi() {
        getTitleBar()?.setLeftDrawable(R.drawable.selector_left_cancel_btn)
    }

    override fun initLiveData() {
        this.findViewById<Button>(R.id.btn_re_scan).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(ActivityScanQr::class.java)
    }
}
