/*
 * Collects a phone number or email for binding a third-party account, and puts a slide captcha in
 * front of the SMS code request. Tapping the get-code button asks the view model whether a code
 * may be requested for that account, and a true answer fetches captcha images for the dialog. The
 * user's swipe offset goes back to the view model. A passing check closes the dialog after one
 * second and requests the SMS code. When the code is sent, the account is passed on to
 * ActivityBindThirdAccountSecond; otherwise a fresh captcha is fetched. Back presses show a
 * confirmation popup instead of leaving directly.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.BasePopWindow
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.PopForCommonRemind
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util

class ActivityBindThirdAccountFirst : BaseActivity<GetSmsCodeVM>() {
    private var mPopForCommonRemind: PopForCommonRemind? = null
    private var mOnPopClickListener: BasePopWindow.OperationPopListener? = null
    /**
     * Built in initUi and given its listener in initLiveData, so initUi has to run first;
     * onDestroy checks isInitialized in case it was never built.
     */
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    /**
     * Resolves to the activity itself and serves as the popup's context.
     */
    private val mContext: ActivityBindThirdAccountFirst by lazy {
        this
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_first
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_bind_account)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_bind_account_hint)
        findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_please_input_phone_or_email))
    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        mPopForCommonRemind = PopForCommonRemind(mContext)
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initLiveData() {
        // The swipe offset x goes to the view model unchanged for checking, and cancelling tells
        // the view model to drop the pending check.
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(x: Int) {
                vm.slideCodeCheck(x)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        // Both captcha images arrive Base64-encoded and are decoded into bitmaps, then shown
        // together with it.milliY; a null entity is ignored.
        vm.slideVerificationCodeLiveData.observe(this, Observer { verificationCodeEntity ->
            verificationCodeEntity?.let {
                val b = Base64Util.decode(it.srcImage)
                val srcBm = BitmapFactory.decodeByteArray(b, 0, b.size)

                val b1 = Base64Util.decode(it.markImage)
                val themBm = BitmapFactory.decodeByteArray(b1, 0, b1.size)

                mSwipeCaptchaDialog.show(srcBm, themBm, it.milliY)
            }
        })
        vm.slideCheckLiveData.observe(this, Observer {
            // Any non-null value counts as a passed check; null marks the dialog as failed and
            // nothing else happens.
            mSwipeCaptchaDialog.verification(null != it)
            it?.let {
                // The one-second delay keeps the result visible before the dialog closes; the
                // account is read only when the delay ends, so edits made during it are used, and
                // the code is requested with the quick-login type.
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    val account = findViewById<InputLayoutView>(R.id.input_layout_account).text
                    val type = VerificationCodeType.createQuickLoginType()
                    vm.getSmsCode(account,type)
                }, 1000)
            }
        })
        // Only true starts a captcha; false or null leaves the screen unchanged.
        vm.isBtnClickable.observe(this, Observer {
            if (it != null && it) {
                vm.slideGetImg()
            }
        })
        // The current account text is passed under the "account" extra, and this screen stays in
        // the back stack; a false or null result fetches a new captcha so the user can retry.
        vm.hasSentSmsCode.observe(this, Observer {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))

                val intent = Intent(this, ActivityBindThirdAccountSecond::class.java)
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                startActivity(intent)
            } else {
                vm.slideGetImg()
            }
        })
        // Cancel closes the popup and finishes the screen; sure only runs the base behaviour, so
        // the user stays here.
        mOnPopClickListener = object : BasePopWindow.OperationPopListener() {
            override fun onCancel() {
                super.onCancel()
                mPopForCommonRemind?.dismissPop()
                finish()
            }

            override fun onSure(vararg params: Any?) {
                super.onSure(*params)
            }
        }
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                val account = findViewById<InputLayoutView>(R.id.input_layout_account).text
                vm.checkVerCodeBtnClickable(account)
            }
            else -> {
            }
        }
    }

    /**
     * super is not called, so back never leaves directly and the popup's cancel button is the only
     * way out through this path.
     */
    override fun onBackPressed() {
        mPopForCommonRemind?.setCancelText(getString(R.string.user_bind_third_account_dialog_cancel))
        mPopForCommonRemind?.setSureText(getString(R.string.user_bind_third_account_dialog_sure))
        mPopForCommonRemind?.initPopShow(mOnPopClickListener, arrayOf(getString(R.string.common_prompt), getString(R.string.user_bind_third_account_dialog_promt)))
    }

    /**
     * Any open captcha dialog or popup is dismissed so it does not outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::mSwipeCaptchaDialog.isInitialized) {
            if (mSwipeCaptchaDialog.isShowing) {
                mSwipeCaptchaDialog.dismiss()
            }
        }
        mPopForCommonRemind?.dismissPop()
    }


}
