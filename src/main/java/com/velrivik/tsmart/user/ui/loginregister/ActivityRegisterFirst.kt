/*
 * Runs the first registration step: the entered account is checked, a slide captcha built from two
 * Base64 images is shown, and a passing swipe leads to an SMS code request. When the code is sent,
 * the flow moves to ActivityRegisterSecond with the account. Control passes through GetSmsCodeVM
 * LiveData, so each stage starts only when the previous stage's result arrives. The captcha dialog
 * is lateinit, so it must be assigned in initData before the listener and observers use it.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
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

class ActivityRegisterFirst: BaseActivity<GetSmsCodeVM>() {

    /**
     * This may never be assigned if the activity is torn down early, which is why onDestroy checks
     * isInitialized.
     */
    internal lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog

    override fun getCenterLayoutId() = R.layout.user_activity_register_first

    override fun initData() {
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        val tvTitle=findViewById<TextView>(R.id.tv_top_title)
        tvTitle.text=getString(R.string.user_register_title)
        val tvSubTitle=findViewById<TextView>(R.id.tv_top_title_hint1)
        tvSubTitle.text=getString(R.string.user_register_sub_title)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this@ActivityRegisterFirst)

        // Each swipe sends its distance to the VM for checking, and cancelling tells the VM to
        // drop the pending check.
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object : SwipeCaptchaDialog.OnSwipeCaptchaListener{
            override fun onSwipe(currentDistance: Int) {
                vm.slideCodeCheck(currentDistance)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })

        // Null values are ignored. Both images are decoded from Base64 to bitmaps and shown with
        // milliY.
        vm.slideVerificationCodeLiveData.observe(this, Observer {
            it?.run {
                val srcImgByte = Base64Util.decode(srcImage)
                val srcImgBitmap = BitmapFactory.decodeByteArray(srcImgByte,0,srcImgByte.size)
                val markImgByte = Base64Util.decode(markImage)
                val markImgBitmap = BitmapFactory.decodeByteArray(markImgByte,0,markImgByte.size)
                mSwipeCaptchaDialog.show(srcImgBitmap, markImgBitmap, milliY)
            }
        })

        vm.slideCheckLiveData.observe(this, Observer {
            // The dialog is told the outcome both on a pass (non-null) and on a fail (null), but
            // only a pass goes on.
            mSwipeCaptchaDialog.verification(it != null)
            it?.run {
                // The 1000 ms delay keeps the verified dialog visible before it closes. The
                // account is read from the field again when the SMS request is sent.
                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        mSwipeCaptchaDialog.dismiss()
                        vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text
                         , VerificationCodeType.createRegisterType())
                    }
                }, 1000)
            }
        })

        vm.isBtnClickable.observe(this, Observer {
            if (it == true) {
                vm.slideGetImg()
            }
        })

        // On false, a new captcha is fetched so the user can try again.
        vm.hasSentSmsCode.observe(this, Observer {
            if (it == true) {
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this@ActivityRegisterFirst, ActivityRegisterSecond::class.java)
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text.toString())
                startActivity(intent)
            } else {
                vm.slideGetImg()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code -> {
                vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).text)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mSwipeCaptchaDialog.isInitialized) {
            mSwipeCaptchaDialog.run {
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }
}
