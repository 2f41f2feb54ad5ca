/*
 * Runs the first step of binding or changing a phone number or email: the user types an account,
 * the view model validates it, and a verification code is requested for it. When hasSentSmsCode
 * reports anything but true, a swipe captcha is fetched and shown, and passing it requests the
 * code. initData must run before initLiveData, because the captcha listener and observers use
 * mSwipeCaptchaDialog, which is lateinit. Once a code is sent, ActivityBindPhoneOrEmailSecond
 * opens with the account and isPhone. Its RESULT_OK is passed on as this screen's own result.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util

/**
 * 绑定手机号或者邮箱（或者修改）
 *
 */
class ActivityBindPhoneOrEmailFirst : BaseActivity<GetSmsCodeVM>() {

    /**
     * Read once from the "isPhone" extra, which defaults to true. It picks the texts and input
     * type, decides whether checkPhone or checkEmail runs on click, and is forwarded to the second
     * screen.
     */
    private var isPhone = true

    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    override fun getCenterLayoutId(): Int = R.layout.user_activity_modify_phone_or_email_first


    override fun initData() {
        isPhone = intent.getBooleanExtra("isPhone", true)
        if (isPhone) {
            findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_bind_phone_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_bind_phone_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_bind_input_phone))
            findViewById<InputLayoutView>(R.id.input_layout_account).setInputType(2)
        } else {
            findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_bind_email_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_bind_email_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_bind_input_email))
            findViewById<InputLayoutView>(R.id.input_layout_account).setInputType(4)
        }
        // The dialog is only created here; it opens later, when captcha images arrive.
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
    }

    override fun initLiveData() {

        // The swipe offset x goes to the view model for checking, and the outcome returns through
        // slideCheckLiveData.
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(x: Int) {
                vm.slideCodeCheck(x)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }

        })

        vm.slideVerificationCodeLiveData.observe(this, Observer
        {
            it?.let { vCode ->
                val srcByte: ByteArray = Base64Util.decode(vCode.srcImage)
                // Both captcha images arrive Base64 encoded and are decoded to bitmaps. The dialog
                // then opens with them and milliY. A null emission is ignored.
                val srcBitmap: Bitmap = BitmapFactory.decodeByteArray(
                    srcByte,
                    0,
                    srcByte.size
                )
                val targetByte: ByteArray = Base64Util.decode(vCode.markImage)
                val markBitmap: Bitmap = BitmapFactory.decodeByteArray(
                    targetByte,
                    0,
                    targetByte.size
                )
                mSwipeCaptchaDialog.show(srcBitmap, markBitmap, vCode.milliY)
            }
        })

        vm.slideCheckLiveData.observe(this, Observer {
            // Any non-null result counts as a passed check, and null shows the dialog's failed
            // state.
            mSwipeCaptchaDialog.verification(it != null)
            it?.let {
                // On success the dialog stays up for 1000 ms, then closes. The code is then
                // requested for whatever the input holds at that moment.
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).getText(), VerificationCodeType.createModifyPhoneOrEmailType())

                }, 1000)
            }
        })

        // When this emits true, the code is requested straight away without a captcha.
        vm.isBtnClickable.observe(this, Observer {
            if(it == true) {
                vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).getText(), VerificationCodeType.createModifyPhoneOrEmailType())
            }
        })
        vm.hasSentSmsCode.observe(this, Observer {
            if(it == true) {
                playToast(getString(R.string.user_ver_code_has_send))

                val intent = Intent(this, ActivityBindPhoneOrEmailSecond::class.java)
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).getText().toString())
                intent.putExtra("isPhone", isPhone)
                // Request code 101 is the one matched in onActivityResult.
                startActivityForResult(intent, 101)
            } else {
                // Any value other than true, null included, starts the captcha path by asking the
                // view model for new captcha images.
                vm.slideGetImg()
            }
        })


    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
             // This only asks the view model to validate the typed text. No code is requested
             // directly from this click.
             if(isPhone) {
                 vm.checkPhone(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
             } else {
                 vm.checkEmail(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
             }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This screen finishes only when the second step returns RESULT_OK. If the second step is
        // cancelled, the user stays here and can try again.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized guard covers a destroy before initData created the dialog. A dialog
        // that is still showing is dismissed so it does not outlive the activity.
        if(this::mSwipeCaptchaDialog.isInitialized) {
            if(mSwipeCaptchaDialog.isShowing) {
                mSwipeCaptchaDialog.dismiss()
            }
        }
    }


}
