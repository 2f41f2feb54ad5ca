/*
 * Runs the second step of binding a third-party account: the user types the SMS code sent to the
 * account passed in by the caller. The CustomSmsCode view drives the flow. Its send listener asks
 * the view model for a code, and its completion listener asks it to check the typed code. LiveData
 * observers react to the results: a confirmed send starts the countdown, a checked code ends it, a
 * failed bind check shows a dialog, and a bound user leads to the home screen after 2000 ms. The
 * listeners and observers rely on account and mDialogCommonEntity, which initData sets.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.BindThirdAccountVM

class ActivityBindThirdAccountSecond : com.velrivik.base.BaseActivity<BindThirdAccountVM>() {

    /**
     * Built once in initData. Only htmlMsg changes, and it is set each time the bind check reports
     * false.
     */
    private lateinit var mDialogCommonEntity: com.velrivik.base.view.DialogCommonEntity
    private lateinit var account: String

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_second
    }

    override fun initData() {
        // A missing extra becomes an empty string, which is then shown in the hint and sent to the
        // view model.
        account = intent.getStringExtra("account") ?: ""
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            String.format(getString(R.string.user_login_ver_code_send), account)
        mDialogCommonEntity = com.velrivik.base.view.DialogCommonEntity().apply {
            title = getString(R.string.user_bind_third_account_title)
            titleColor = ContextCompat.getColor(this@ActivityBindThirdAccountSecond, R.color.color_text_normal)
            msgGravity = Gravity.CENTER
            msgColor = ContextCompat.getColor(this@ActivityBindThirdAccountSecond, R.color.color_text_hint)
            leftBtnText = getString(R.string.common_string_cancel)
            leftTextColorRes = R.color.color_text_hint
            rightBtnText = getString(R.string.user_bind_third_account_ok)
            rightTextColorRes = R.color.color_text_garnet

            // Both buttons only dismiss the dialog. Nothing else happens when the user confirms.
            leftClick = View.OnClickListener {
                com.velrivik.base.utils.DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                com.velrivik.base.utils.DialogUtil.dismissDialog()
            }
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        findViewById<com.velrivik.tsmart.user.view.CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener(object :
            com.velrivik.tsmart.user.view.CustomSmsCode.OnSendSmsCodeListener {
            override fun onSendCode() {
                // The same quick-login type is used for sending and for checking, so the check
                // matches the code that was sent.
                vm.getSmsCode(account, VerificationCodeType.createQuickLoginType())
            }
        })
        findViewById<com.velrivik.tsmart.user.view.CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback(object :
            com.velrivik.tsmart.user.view.CustomSmsCode.onCompleteCallback {
            override fun onComplete() {
                // The code is read from the view when it reports completion, not cached earlier.
                vm.checkVerificationCode(
                    account,
                    findViewById<com.velrivik.tsmart.user.view.CustomSmsCode>(R.id.custom_view_sms_code).phoneCode,
                    VerificationCodeType.createQuickLoginType()
                )
            }
        })
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            // A null value leaves the observer early. A false value does nothing, so the countdown
            // starts only after a confirmed send.
            if (it ?: return@Observer) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<com.velrivik.tsmart.user.view.CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        vm.isVerCodeCorrect.observe(this, Observer {
            // Any emission stops the countdown, whatever its value.
            findViewById<com.velrivik.tsmart.user.view.CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })

        vm.thirdBindAccountCheckLiveData.observe(this, Observer {
            // Payloads without a result key are ignored, so asBoolean below is only read when the
            // key is present.
            if (it == null || !it.has("result")) {
                return@Observer
            }
            // Stays empty when the payload has no thirdName, and the message is then formatted
            // with an empty name.
            var thirdName = ""
            val result = it["result"].asBoolean
            if (!result) {
                if (it.has("thirdName")) {
                    thirdName = it["thirdName"].asString
                }
                // The message template takes account then thirdName. On API 24 and up the
                // two-argument fromHtml with legacy mode is used. Older versions use the
                // single-argument overload, which takes no mode flag.
                mDialogCommonEntity.htmlMsg =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        String.format(
                            getString(R.string.user_bind_third_account_msg),
                            account,
                            thirdName
                        ),
                        Html.FROM_HTML_MODE_LEGACY
                    ) else Html.fromHtml(
                        String.format(
                            getString(R.string.user_bind_third_account_msg),
                            account,
                        thirdName))
                com.velrivik.base.utils.DialogUtil.showCommonTipDialog(this,
                    mDialogCommonEntity)
            }
        })
        vm.thirdPartyBindAndLoginCoverLiveData.observe(this, Observer { tbUser ->
            tbUser?.let {
                // Only a non-null user triggers this. After 2000 ms it closes this screen, the
                // first bind step and the login screen, then opens home.
                mHandler.postDelayed({
                    com.velrivik.base.utils.ActivityManager.getManager().CloseActivity(javaClass)
                    com.velrivik.base.utils.ActivityManager.getManager()
                        .CloseActivity(ActivityBindThirdAccountFirst::class.java)
                    com.velrivik.base.utils.ActivityManager.getManager()
                        .CloseActivity(com.velrivik.tsmart.user.ui.loginregister.ActivityLogin::class.java)
                    com.velrivik.base.utils.RouterRuler.getInstance().startHomeActivity(this@ActivityBindThirdAccountSecond)
                }, 2000)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any open dialog and ends the code view's countdown as the activity goes away.
        com.velrivik.base.utils.DialogUtil.dismissDialog()
        findViewById<com.velrivik.tsmart.user.view.CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
