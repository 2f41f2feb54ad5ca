/*
 * Handles the second step of password recovery: the user enters the SMS code sent to the account
 * given in the "account" extra. The CustomSmsCode view drives this screen. Its resend listener
 * asks the view model for a new code, and its completion callback submits the entered code for
 * checking. A correct code opens the third screen with the account and code under request code
 * 100. That screen's password result is then relayed back to the first screen.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.LoginVM

class ActivityForgetPswSecond : BaseActivity<LoginVM>() {
    /**
     * Read once from the extra and empty when missing; used for the hint text, for resending and
     * for the code check.
     */
    lateinit var account: String
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_forget_psw_second
    }

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(
                getString(R.string.user_login_ver_code_send),
                account
            )

        // The countdown starts at once because the first screen has just sent a code.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .startCount()
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_input_ver_code)

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
                override fun onSendCode() {
                    // Resend uses the same forget-password code type as the first request; the
                    // countdown restarts only when hasSentSmsCode reports true.
                    vm.getSmsCode(
                        account,
                        VerificationCodeType.createForgetPasswordType()
                    )
                }
            })
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(
            object : CustomSmsCode.onCompleteCallback {
                override fun onComplete() {
                    // phoneCode is read at the moment the view reports the entry complete, so the
                    // code checked is what the user typed by then.
                    vm.checkVerificationCode(
                        account,
                        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode,
                        VerificationCodeType.createForgetPasswordType()
                    )
                }
            })
    }

    override fun initLiveData() {
        getVm().hasSentSmsCode.observe(this,
            object : Observer<Boolean?> {
                override fun onChanged(aBoolean: Boolean?) {
                    if (aBoolean == true) {
                        // 验证码发送成功
                        playToast(getString(R.string.user_ver_code_has_send))
                        findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
                            .startCount()
                    }
                }
            })
        getVm().isVerCodeCorrect.observe(this,
            object : Observer<Boolean?> {
                override fun onChanged(aBoolean: Boolean?) {
                    if (aBoolean == true) {
                        val intent =
                            Intent(this@ActivityForgetPswSecond, ActivityForgetPswThird::class.java)
                        intent.putExtra("account", account)
                        intent.putExtra(
                            "code",
                            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode
                        )
                        startActivityForResult(intent, 100)
                    }
                    // Runs for every emitted value, correct or not, so the countdown stops
                    // whenever a check result arrives.
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
                        .finishCount(true)
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.getId()) {
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 &&
            resultCode == RESULT_OK &&
            data != null
        ) {
            val pwd = data.getStringExtra("password")
            // Only the password is relayed; the first screen adds the account from its own input.
            val intent = Intent().putExtra("password", pwd)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .finishCount(true)
    }
}
