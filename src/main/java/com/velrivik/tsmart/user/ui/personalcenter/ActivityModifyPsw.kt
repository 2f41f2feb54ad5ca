/*
 * First step of changing the password: the user picks the phone or the email account, requests a
 * verification code for it and has the code checked. initData reads both accounts from the intent
 * and chooses the mode. initUi wires the code widget's send and complete callbacks to the view
 * model, and initLiveData reacts to the results. mIsModifyByPhone is the shared state that
 * getAccount and the hint texts both read, so every request goes to the account shown on screen. A
 * correct code opens ActivityModifyPswSecond, and a RESULT_OK from it for request 100 is passed
 * back before this screen closes.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.view.CustomSmsCode
import com.velrivik.tsmart.user.vm.ModifyPswViewModel

/**
 * 修改密码第一步:通过手机或邮箱获取验证码并校验
 * 校验通过后进入设置新密码界面,修改成功后返回之前的界面
 * ps:只有邮箱时默认使用邮箱修改,否则默认使用手机修改
 */
class ActivityModifyPsw : BaseActivity<ModifyPswViewModel>() {

    // 是否是使用手机修改
    private var mIsModifyByPhone = true

    // 传递进来的手机号和邮箱
    private var phoneNumber = ""
    /**
     * Both fields default to empty strings, and an empty one means that channel is not bound,
     * which onClick checks before switching.
     */
    private var emailNumber = ""

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_psw

    override fun initData() {
        // Missing extras become empty strings, so the later isEmpty checks and String.format never
        // see null.
        phoneNumber = intent.getStringExtra("phone") ?: ""
        emailNumber = intent.getStringExtra("email") ?: ""
        // 没有手机号只有邮箱时使用邮箱修改
        if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(emailNumber).not())
            // Phone stays the default whenever a phone number is present, even if an email is also
            // set. With phone empty and email set the mode flips to email, while with both empty
            // it stays on phone with an empty account.
            mIsModifyByPhone = false
        // This must run after the mode is chosen so that hint1 shows the account in use.
        updateClickableText()
    }

    // 更新当前显示的手机或者邮箱的内容
    private fun updateClickableText() {
        // hint1 shows the active account through the format string, and hint2 offers the other
        // channel as the tappable switch link.
        if (mIsModifyByPhone) {
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                    String.format(
                            getString(R.string.user_personal_current_account),
                            phoneNumber
                    )
            findViewById<TextView>(R.id.tv_top_title_hint2).text =
                    getString(R.string.user_personal_get_by_email)
        } else {
            findViewById<TextView>(R.id.tv_top_title_hint1).text =
                    String.format(
                            getString(R.string.user_personal_current_account),
                            emailNumber
                    )
            findViewById<TextView>(R.id.tv_top_title_hint2).text =
                    getString(R.string.user_personal_get_by_phone)
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
                getString(R.string.user_personal_modify_psw_title)
        // The underline and anti-alias flags make hint2 look like a link, and its click is handled
        // in onClick.
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.isAntiAlias = true
        findViewById<TextView>(R.id.tv_top_title_hint2).setOnClickListener(this)

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .setOnSendSmsCodeListener(object : CustomSmsCode.OnSendSmsCodeListener {
                override fun onSendCode() {
                    // getAccount is read at send time, so switching channels between sends changes
                    // where the code goes.
                    vm.getSmsCode(getAccount(), VerificationCodeType.createModifyPasswordType())
                }
            })
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code)
            .setOnCompleteCallback(object : CustomSmsCode.onCompleteCallback {
                override fun onComplete() {
                    // Once the code is fully entered, it is checked against the same account and
                    // the same modify-password code type that were used to send it.
                    vm.checkVerificationCode(
                        getAccount(),
                        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(),
                        VerificationCodeType.createModifyPasswordType()
                    )
                }
            })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                // The countdown starts only after the view model reports the code as sent, not
                // when the user taps.
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })
        vm.isVerCodeCorrect.observe(this, Observer {
            if (it == true) {
                val intent = Intent(
                    this,
                    ActivityModifyPswSecond::class.java
                )

                // The code is forwarded because the second step submits it together with the new
                // password.
                intent.putExtra("account", getAccount())
                intent.putExtra(
                    "code",
                    findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode()
                )
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100)
            }
            // This runs for every verification result, correct or not, so the countdown is stopped
            // after each check.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    /**
     * This is the single source of the account for sending, checking and forwarding, so all three
     * stay on the same channel.
     */
    private fun getAccount(): String {
        return if (mIsModifyByPhone) phoneNumber else emailNumber
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_top_title_hint2 -> {
                // A switch is refused with a toast when the other channel is empty. Otherwise a
                // running countdown is ended with finishCount(false) before the mode flips and the
                // hints are redrawn.
                if (mIsModifyByPhone) {
                    if (emailNumber.isEmpty())
                        playToast(R.string.user_personal_email_not_bind)
                    else {
                        if (findViewById<CustomSmsCode>(R.id.custom_view_sms_code).isCountDown())
                            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(false)
                        mIsModifyByPhone = !mIsModifyByPhone
                        updateClickableText()
                    }
                } else if (mIsModifyByPhone.not()) {
                    if (phoneNumber.isEmpty())
                        playToast(R.string.user_personal_phone_not_bind)
                    else {
                        if (findViewById<CustomSmsCode>(R.id.custom_view_sms_code).isCountDown())
                            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(false)
                        mIsModifyByPhone = !mIsModifyByPhone
                        updateClickableText()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful second step closes this screen as well, so a cancel returns the user
        // here to try again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is ended when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
