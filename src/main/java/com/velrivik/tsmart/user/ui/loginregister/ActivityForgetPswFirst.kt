/*
 * Runs the first step of password recovery: the user confirms an account, passes a slider captcha,
 * and an SMS code is requested before the second screen opens. A tap on the get-code button asks
 * the view model to check the account. When isBtnClickable turns true, a captcha image pair is
 * fetched, decoded from Base64 and shown in the dialog. The slide offset goes back to the view
 * model, and a non-null check result requests the SMS code after a one-second pause. Once
 * hasSentSmsCode is true, the second screen opens with request code 100, and its password result
 * is passed back with the account to this activity's caller.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util

class ActivityForgetPswFirst : BaseActivity<GetSmsCodeVM>() {
    /**
     * Prefilled from the "account" extra, or empty when the extra is missing; later steps read the
     * input's current text rather than this field, so edits made by the user take effect.
     */
    lateinit var account: String
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_forget_psw_first
    }

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(account)

        // initLiveData reads this lateinit field to register its listener, so it relies on
        // initData having run first.
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_forget_psw_title)

        findViewById<TextView>(R.id.tv_top_title_hint1).visibility = View.GONE
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)

        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object :
            SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(offset: Int) {
                // The user's slide offset goes to the view model unchanged; the verdict comes back
                // through slideCheckLiveData.
                getVm().slideCodeCheck(offset)
            }

            override fun onCancel() {
                getVm().cancelSlideCheck()
            }
        })

        getVm().slideVerificationCodeLiveData.observe(this,
            object : Observer<SlideVerificationCodeEntity?> {
                override fun onChanged(entity: SlideVerificationCodeEntity?) {
                    if (entity != null) {
                        // Both images arrive as Base64 text; each is decoded to bytes and then to
                        // a bitmap over the full byte length, and milliY is passed to the dialog
                        // as received.
                        val srcImageByte = Base64Util.decode(entity.srcImage)
                        val srcBitmap = BitmapFactory.decodeByteArray(
                            srcImageByte,
                            0,
                            srcImageByte.size
                        )

                        val markImageByte = Base64Util.decode(entity.markImage)
                        val markBitmap = BitmapFactory.decodeByteArray(
                            markImageByte,
                            0,
                            markImageByte.size
                        )

                        mSwipeCaptchaDialog.show(srcBitmap, markBitmap, entity.milliY)
                    }
                }
            })

        getVm().slideCheckLiveData.observe(this,
            object : Observer<JsonObject?> {
                override fun onChanged(json: JsonObject?) {
                    // The dialog is told pass or fail before anything else; a null result counts
                    // as a failed check, and this observer does not dismiss the dialog in that
                    // case.
                    mSwipeCaptchaDialog.verification(json != null)
                    if (json != null) {
                        // The 1000 ms delay keeps the success state on screen before the dialog
                        // closes; the SMS request then uses the input's current text with the
                        // forget-password code type.
                        mHandler.postDelayed({
                            mSwipeCaptchaDialog.dismiss()
                            getVm().getSmsCode(
                                findViewById<InputLayoutView>(R.id.input_layout_account).text,
                                VerificationCodeType.createForgetPasswordType()
                            )
                        }, 1000)
                    }
                }
            })

        getVm().isBtnClickable.observe(this, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                // Only true starts a captcha; false or null do nothing here.
                if (t == true) {
                    getVm().slideGetImg()
                }
            }
        })
        getVm().hasSentSmsCode.observe(this,
            object : Observer<Boolean?> {
                override fun onChanged(aBoolean: Boolean?) {
                    // On success the second screen opens with request code 100, which
                    // onActivityResult matches; any other value, false or null, fetches a fresh
                    // captcha so the user can retry.
                    if (aBoolean == true) {
                        // 验证码发送成功
                        playToast(getString(R.string.user_ver_code_has_send))
                        val intent = Intent(
                            this@ActivityForgetPswFirst,
                            ActivityForgetPswSecond::class.java
                        )
                        intent.putExtra(
                            "account",
                            findViewById<InputLayoutView>(R.id.input_layout_account).text
                        )
                        startActivityForResult(intent, 100)
                    } else {
                        getVm().slideGetImg()
                    }
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                getVm().checkVerCodeBtnClickable(
                    findViewById<InputLayoutView>(R.id.input_layout_account).text
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return that carries data is forwarded; the account is taken from the
        // input, and the password extra is passed on even if it is null.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            val pwd = data.getStringExtra("password")
            val intent = Intent().putExtra(
                "account",
                findViewById<InputLayoutView>(R.id.input_layout_account).text
            ).putExtra("password", pwd)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized check covers destruction before initData ran; a dialog still showing
        // is dismissed so its window does not outlive the activity.
        if (::mSwipeCaptchaDialog.isInitialized) {
            if (mSwipeCaptchaDialog.isShowing)
                mSwipeCaptchaDialog.dismiss()
        }
    }
}
