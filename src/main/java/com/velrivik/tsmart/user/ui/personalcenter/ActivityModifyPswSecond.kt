/*
 * Second step of changing the password: it takes the account and the verified code from the
 * intent, lets the user enter a new password and submits all three. A tap on the sure button only
 * asks the view model to check the input. The submit happens when canClickSureBtn emits true. A
 * non-null resetPasswordLiveData then returns RESULT_OK with the entered password, and the first
 * step turns that into its own result.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.ModifyPswViewModel

/**
 * 修改密码第二步:输入新密码并通过验证码提交修改
 * 修改成功后把新密码返回给上个界面
 */
class ActivityModifyPswSecond : BaseActivity<ModifyPswViewModel>() {

    // 获取验证码的号码
    lateinit var account: String
    /**
     * initData fills both fields from the extras and uses empty strings when they are missing, so
     * reading them before initData throws.
     */
    lateinit var code: String


    override fun getCenterLayoutId(): Int = R.layout.user_activity_forget_psw_third

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text =
            getString(R.string.user_login_reset_psw_sub_title)
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        vm.canClickSureBtn.observe(this, Observer {
            if (it == true) {
                // The password is read again at submit time, so the value sent is the one
                // currently in the field.
                vm.modifyPwdByCode(
                    account,
                    findViewById<InputLayoutView>(R.id.input_layout_password).text,
                    code
                )
            }
        })
        vm.resetPasswordLiveData.observe(this, Observer {
            if (it != null) {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "password",
                        findViewById<InputLayoutView>(R.id.input_layout_password).text
                    )
                )
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_sure -> {
                // 点击立刻检测
                vm.checkBtnClickable(
                    findViewById<InputLayoutView>(R.id.input_layout_password).text
                )
            }
        }
    }
}
