/*
 * Collects a contact and a feedback text and submits them through FeedBackVM in two steps. A
 * submit click passes the trimmed inputs to checkButtonClickable. Only when canButtonClick then
 * emits true is feedBack called, with the feedback type, deviceId and both inputs read again from
 * the views. The contact field is prefilled from the logged-in user. A non-null feedbackResult
 * shows a success toast and closes the screen.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.FeedBackVM

/**
 * 意见反馈：App反馈，或从设备的“更多”页进入时的设备反馈（isDevice、deviceId）
 */
@Route(path = RouterRuler.ROUTER_PATH_FEEDBACK_ACTIVITY)
class ActivityFeedback : BaseActivity<FeedBackVM>() {
    companion object {
        // 反馈类型：1 App，2 设备
        const val TYPE_APP = 1
        const val TYPE_DEVICE = 2
    }

    private var isDevice = false
    /**
     * Stays an empty string when the Intent has no deviceId; that value is still passed to
     * feedBack for app feedback.
     */
    private var deviceId = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_feedback
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_feedback_title))
        findViewById<InputLayoutView>(R.id.input_feedback_contact).setHint(getString(R.string.user_feedback_username_empty))
        findViewById<View>(R.id.btn_feedback_submit).setOnClickListener(this)
    }

    override fun initData() {
        isDevice = intent.getBooleanExtra("isDevice", false)
        deviceId = intent.getStringExtra("deviceId") ?: ""
        val user = TSmartApi.TSmartUser()?.loginUser()
        val contact = if (TextUtils.isEmpty(user?.phone)) user?.email else user?.phone
        findViewById<InputLayoutView>(R.id.input_feedback_contact).text = contact ?: ""
    }

    override fun initLiveData() {
        vm.canButtonClick.observe(this, Observer {
            if (it == true) {
                // isDevice picks type 2, otherwise 1. The views are read again here rather than
                // reusing the values given to checkButtonClickable.
                vm.feedBack(if (isDevice) TYPE_DEVICE else TYPE_APP, deviceId, contact(), content())
            }
        })
        vm.feedbackResult.observe(this, Observer {
            if (it != null) {
                playToast(R.string.user_feedback_success)
                finish()
            }
        })
    }

    private fun contact() = findViewById<InputLayoutView>(R.id.input_feedback_contact).text.trim()

    private fun content() = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_feedback_submit) vm.checkButtonClickable(contact(), content())
    }
}
