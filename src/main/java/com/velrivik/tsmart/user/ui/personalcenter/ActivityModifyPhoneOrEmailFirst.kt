/*
 * Collects a new phone number or email address and gets a verification code sent to it before
 * moving to the second step. A tap on the get-code button asks the view model to check the input.
 * When it reports the button as clickable, a code is requested. If that request does not report
 * success, a slide captcha image is fetched and shown in a dialog. A swipe in the dialog is
 * checked by the view model, and a passed check requests the code again. Once a code is sent, the
 * second screen opens for a result, and its success closes this screen too.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.InputType
import android.view.View

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util
import kotlinx.android.synthetic.main.user_activity_modify_phone_or_email_first.*

/**
 * @description 修改手机号或者邮箱第一步，输入新的手机或者邮箱
 */
class ActivityModifyPhoneOrEmailFirst : BaseActivity<GetSmsCodeVM>() {

    // initLiveData attaches its listener, so initData must have created it first; onDestroy guards
    // with isInitialized in case it was never set.
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    private var isPhone: Boolean = true//true修改手机号，false修改邮箱

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_modify_phone_or_email_first
    }

    override fun initData() {
        // Defaults to phone mode when the caller passes no flag; the same flag is forwarded to the
        // second step.
        isPhone = intent.getBooleanExtra("isPhone", true)
        if (isPhone) {
            tv_top_title.text = getString(R.string.user_modify_phone_title)
            tv_top_title_hint1.text = getString(R.string.user_modify_phone_title_hint)
            input_layout_account.setHint(getString(R.string.user_modify_phone_input_new_phone))
            input_layout_account.setInputType(InputType.TYPE_CLASS_NUMBER)
        } else {
            tv_top_title.text = getString(R.string.user_modify_email_title)
            tv_top_title_hint1.text = getString(R.string.user_modify_email_title_hint)
            input_layout_account.setHint(getString(R.string.user_modify_email_input_new_email))
            input_layout_account.setInputType(4)
        }
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)

    }

    override fun initUi() {
        btn_get_code.setOnClickListener(this)
    }

    override fun initLiveData() {
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(position: Int) {
                vm.slideCodeCheck(position)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })
        // Both captcha images arrive as Base64 text; each is decoded to bytes and then to a
        // bitmap, and milliY is handed to the dialog with them.
        vm.slideVerificationCodeLiveData.observe(this@ActivityModifyPhoneOrEmailFirst, Observer {
            it?.let {
                val srcImage = Base64Util.decode(it.srcImage)
                val src = BitmapFactory.decodeByteArray(srcImage, 0, srcImage.size)
                val markImage = Base64Util.decode(it.markImage)
                val mark = BitmapFactory.decodeByteArray(markImage, 0, markImage.size)

                //显示滑块弹框
                mSwipeCaptchaDialog.show(src, mark, it.milliY)
            }
        })
        vm.slideCheckLiveData.observe(this@ActivityModifyPhoneOrEmailFirst, Observer {
            // A non-null result marks the swipe as passed and null as failed; only on a pass is
            // the dialog dismissed and the code requested again, after a 1000 ms delay.
            mSwipeCaptchaDialog.verification(it != null)
            it?.let {
                mHandler.postDelayed({
                    mSwipeCaptchaDialog.dismiss()
                    vm.getSmsCode(
                            input_layout_account.text,
                            VerificationCodeType.createModifyPhoneOrEmailType()
                    )
                }, 1000)

            }
        })
        // Only a true value requests the code; null or false leaves the screen waiting for another
        // tap.
        vm.isBtnClickable.observe(this@ActivityModifyPhoneOrEmailFirst, Observer {
            if (it != null && it) {
                vm.getSmsCode(
                        input_layout_account.text,
                        VerificationCodeType.createModifyPhoneOrEmailType()
                )
            }
        })
        // A null or false value falls back to fetching a captcha image, which starts the
        // slide-check path above.
        vm.hasSentSmsCode.observe(this@ActivityModifyPhoneOrEmailFirst, Observer {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this@ActivityModifyPhoneOrEmailFirst, ActivityModifyPhoneOrEmailSecond::class.java)
                intent.putExtra("account", input_layout_account.text.toString())
                intent.putExtra("isPhone", isPhone)
                // Request code 102 is matched in onActivityResult so this screen closes when the
                // second step reports success.
                startActivityForResult(intent, 102)
            } else {
                vm.slideGetImg()
            }
        })


    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                // The mode read in initData picks which check runs on the typed text.
                if (isPhone)
                    vm.checkPhone(input_layout_account.text)
                else
                    vm.checkEmail(input_layout_account.text)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mSwipeCaptchaDialog.isInitialized) {
            // Dismissing a dialog that is still showing keeps it from outliving the activity
            // window.
            if (mSwipeCaptchaDialog.isShowing)
                mSwipeCaptchaDialog.dismiss()
        }
    }
}
