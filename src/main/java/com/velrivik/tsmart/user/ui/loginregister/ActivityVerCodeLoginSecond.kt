/*
 * Runs the second step of a code-based login by asking for the SMS code sent to the account passed
 * in the "account" extra. The countdown starts as soon as data loads. A resend request calls
 * vm.getSmsCode with the quick-login type, and a completed code entry calls vm.quickLogin. Two
 * LiveData observers react to those calls. A successful resend restarts the countdown. A
 * successful login opens the home screen, and any login result stops the countdown.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.VerCodeLoginSecondVM

class ActivityVerCodeLoginSecond : BaseActivity<VerCodeLoginSecondVM>() {
    /**
     * Read once from the intent in initData; a missing extra becomes an empty string. Both the
     * resend and login calls use it.
     */
    lateinit var account: String

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)
        // The countdown runs from the moment the screen opens, before any resend is requested.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_ver_code_login_second
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object :
            CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // 发送验证码
                vm.getSmsCode(account, VerificationCodeType.createQuickLoginType())
            }
        })
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object :
            CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // phoneCode is read from the view at completion time, so it holds whatever code
                // the user has just finished entering.
                vm.quickLogin(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode)
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            // Only true restarts the countdown; false or null leaves the view as it is.
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })
        vm.loginResult.observe(this, Observer {
            if (it == true) {
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
            // This runs for every login result, failure included, so the countdown stops whether
            // or not the login succeeded.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is also stopped when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
