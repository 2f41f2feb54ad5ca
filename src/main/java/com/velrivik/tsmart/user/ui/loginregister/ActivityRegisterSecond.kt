/*
 * Runs the second registration step, where the user enters an SMS code for the account passed in
 * the intent. The screen shows which account the code went to and starts the SMS code view's
 * countdown. The view's resend callback asks the view model for a new register-type code, and its
 * completion callback sends the entered code to be checked. LiveData observers restart the
 * countdown after a send succeeds and open the third step with the account and code once the code
 * is confirmed. If the account extra is missing or empty, the screen closes.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.SmsCodeViewModel

class ActivityRegisterSecond: BaseActivity<SmsCodeViewModel>() {

    lateinit var account: String

    override fun getCenterLayoutId() = R.layout.user_activity_register_second

    override fun initData() {
        // A missing extra becomes an empty string, so the lateinit field is set before the
        // emptiness check even when the screen then finishes.
        account = intent.getStringExtra("account")?:""
        if (TextUtils.isEmpty(account)){
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_top_title_hint1).text= String.format(getString(R.string.user_login_ver_code_send),account)
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text=getString(R.string.user_login_input_ver_code)
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener( object : CustomSmsCode.OnSendSmsCodeListener{
            override fun onSendCode() {
                // The resend request uses the same register verification type as the check in
                // onComplete.
                vm.getSmsCode(account, VerificationCodeType.createRegisterType())
            }
        })
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback{
            override fun onComplete() {
                vm.checkVerificationCode(
                    account,
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode,
                    VerificationCodeType.createRegisterType()
                )
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        vm.isVerCodeCorrect.observe(this, Observer {
            if (it == true) {
                val intent = Intent(this@ActivityRegisterSecond, ActivityRegisterThird::class.java)
                intent.putExtra("account", account)
                intent.putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode)
                startActivity(intent)
            }
            // This runs for every check result, including false or null, so the countdown stops
            // whether or not the next screen opens.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
