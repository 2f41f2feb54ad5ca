/*
 * Handles the final step of password recovery: the user enters a new password, which is validated
 * and then sent with the account and SMS code from the extras. A button tap calls checkPassword,
 * and a true passwordRight triggers forgotPassword. A non-null resetPasswordLiveData returns the
 * new password to the second screen and closes this one.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.ForgetPasswordVM

class ActivityForgetPswThird : BaseActivity<ForgetPasswordVM>() {
    lateinit var account: String
    lateinit var code: String
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_forget_psw_third
    }

    override fun initData() {
        // Both extras fall back to empty strings when missing; code is the SMS code accepted on
        // the previous screen.
        account = intent.getStringExtra("account") ?: ""
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)

        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)

    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        getVm().passwordRight.observe(this,
            object : Observer<Boolean?> {
                override fun onChanged(aBoolean: Boolean?) {
                    if (aBoolean == true) {
                        // The password is read from the input again here, not captured at the
                        // click, so the text sent is whatever the field holds when validation
                        // reports back.
                        getVm().forgotPassword(
                            account,
                            findViewById<InputLayoutView>(R.id.input_layout_password).text,
                            code
                        )
                    }
                }
            })

        getVm().resetPasswordLiveData.observe(this,
            object : Observer<JsonObject?> {
                override fun onChanged(json: JsonObject?) {
                    // A null result leaves the screen open with no message from this observer; on
                    // success the input's password is returned as the "password" extra, so the
                    // earlier screens can hand it to their caller.
                    if (json != null) {
                        playToast(getString(R.string.user_reset_password_success))
                        val intent = Intent()
                        intent.putExtra(
                            "password",
                            findViewById<InputLayoutView>(R.id.input_layout_password).text
                        )
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            })

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.getId()) {
            R.id.btn_sure -> {
                // Only validation happens on the tap; the reset request is sent from the
                // passwordRight observer.
                getVm().checkPassword(
                    findViewById<InputLayoutView>(R.id.input_layout_password).text
                )
            }
        }
    }
}
