/*
 * Runs the second step of binding. It shows which account the code went to, starts the resend
 * countdown at once and checks the code the user types. A correct code triggers
 * modifyPhoneOrEmail. A non-null bindLiveData value then closes the screen with RESULT_OK, which
 * ActivityBindPhoneOrEmailFirst passes on to its own caller. Resends reuse the stored account and
 * the same code type.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.BindPhoneOrEmailVM

/**
 * 绑定手机号或者邮箱（或者修改）
 *
 */
class ActivityBindPhoneOrEmailSecond : BaseActivity<BindPhoneOrEmailVM>() {

    lateinit var account: String
    private var isPhone = false

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_phone_or_email_second


    override fun initData() {
        // A missing extra falls back to an empty string, so later calls never receive null.
        account = intent.getStringExtra("account")?:""
        isPhone = intent.getBooleanExtra("isPhone", true)

        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(
            getString(R.string.user_login_ver_code_send), account)
        // The countdown starts immediately because the first screen has already sent a code.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount() // 开始计时
    }

    override fun initUi() {

        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_input_ver_code)


        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // A resend goes to the stored account. The countdown restarts only when
                // hasSentSmsCode later reports true.
                vm.getSmsCode(account, VerificationCodeType.createModifyPhoneOrEmailType())
            }

        })

        // 监听是否校验完成
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object :
            CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // The typed code is read from phoneCode at the moment entry completes.
                vm.checkVerificationCode(
                    account,
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode,
                    VerificationCodeType.createModifyPhoneOrEmailType())
            }
        })
    }

    override fun initLiveData() {

        vm.hasSentSmsCode.observe(this, Observer {
            if(it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount() // 开始计时
            }
        })


        vm.isVerCodeCorrect.observe(this, Observer {
            // 验证码正确
            if(it == true) {
                // The same code that just passed the check is sent with the binding request.
                vm.modifyPhoneOrEmail(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).phoneCode)
            }
            // The countdown is stopped whether or not the code was correct.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })

        vm.bindLiveData.observe(this, Observer {
            it?.let {
                playToast(getString(R.string.user_bind_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is stopped so it does not keep running after the screen is gone.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }


}
