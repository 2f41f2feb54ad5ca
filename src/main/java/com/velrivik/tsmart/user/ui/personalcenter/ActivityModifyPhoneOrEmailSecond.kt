/*
 * Takes the account from the first step, shows that a code was sent to it and starts the resend
 * countdown right away. The code view's resend listener and the resend text both request a new
 * code, and each reported send restarts the countdown. When the code view reports a complete
 * entry, the code is checked. A true check triggers the modification with the same code. A
 * non-null modification result returns RESULT_OK and closes this screen, and the first step
 * answers that result by closing as well.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.view.View

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.ModifyPhoneOrEmailVM
import kotlinx.android.synthetic.main.user_activity_modify_phone_or_email_second.*

/**
 * @description 输入验证码
 */
class ActivityModifyPhoneOrEmailSecond : BaseActivity<ModifyPhoneOrEmailVM>() {

    private var isPhone = true
    lateinit var account: String

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_second
    }

    override fun initData() {
        // The account is used both for resending and for the final change, so it is read here
        // before any listener can fire.
        account = intent.getStringExtra("account") ?: ""
        isPhone = intent.getBooleanExtra("isPhone", true)
        tv_top_title_hint1.text = String.format(getString(R.string.user_login_ver_code_send), account)
        custom_view_sms_code.startCount()
    }

    override fun initUi() {
        tv_top_title.text = getString(R.string.user_login_input_ver_code)
        custom_view_sms_code.setOnSendSmsCodeListener(object :CustomSmsCode.OnSendSmsCodeListener{
            override fun onSendCode() {
                vm.getSmsCode(
                    account,
                    VerificationCodeType.createModifyPhoneOrEmailType()
                )
            }
        })
        custom_view_sms_code.setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // The same entered code is read again when the check passes and is sent with the
                // change request.
                vm.checkVerificationCode(account, custom_view_sms_code.getPhoneCode(), VerificationCodeType.createModifyPhoneOrEmailType())
            }

        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this@ActivityModifyPhoneOrEmailSecond, Observer {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                custom_view_sms_code.startCount()
            }
        })
        vm.isVerCodeCorrect.observe(this@ActivityModifyPhoneOrEmailSecond, Observer {
            if (it != null && it) {
                vm.modifyPhoneOrEmail(account, custom_view_sms_code.getPhoneCode())
            }
        })
        vm.modifyLiveData.observe(this@ActivityModifyPhoneOrEmailSecond, Observer {
            if (it != null) {
                playToast(getString(R.string.user_modify_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_resend_sms_code -> {
                vm.getSmsCode(
                    account,
                    VerificationCodeType.createModifyPhoneOrEmailType()
                )


            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it does not keep running after the screen is gone.
        custom_view_sms_code.finishCount(true)
    }

}
