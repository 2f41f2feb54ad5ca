/*
 * Completes registration. The account and code come from the intent. The entered password is
 * checked, the account is registered, and then the user is logged in with the same credentials.
 * After that, all three registration screens are closed and the home screen opens. Each step waits
 * for the previous RegisterVM LiveData result.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.InputLayoutView
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.RegisterVM

class ActivityRegisterThird : BaseActivity<RegisterVM>() {

    lateinit var account: String
    lateinit var code: String

    override fun getCenterLayoutId() = R.layout.user_activity_register_third

    /**
     * If either extra is missing or empty, the activity finishes and the fields stay unassigned,
     * so any later read of account or code would throw.
     */
    override fun initData() {
        val account = intent.getStringExtra("account") ?: ""
        val code = intent.getStringExtra("code") ?: ""
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            finish()
            return
        }
        this.account = account
        this.code = code
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_register_set_psw_sub_title)
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this@ActivityRegisterThird)
    }

    override fun initLiveData() {
        // The sure button calls checkBtnClickable. Only a true result here starts registration
        // with the stored account and code.
        vm.canClickSureBtn.observe(this, Observer {
            if (it == true) {
                vm.register(account, findViewById<InputLayoutView>(R.id.input_layout_password).text, code)
            }
        })

        // A non-null result means registration succeeded. Login uses the password read from the
        // field again.
        vm.registerLiveData.observe(this, Observer {
            it?.run {
                playToast(getString(R.string.user_register_success))
                vm.login(account, findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        })

        // Each registration screen is closed by class, including this one, before the home screen
        // is started.
        vm.loginLiveData.observe(this, Observer {
            it?.run {
                ActivityManager.getManager().CloseActivity(ActivityRegisterThird::class.java)
                ActivityManager.getManager().CloseActivity(ActivityRegisterSecond::class.java)
                ActivityManager.getManager().CloseActivity(ActivityRegisterFirst::class.java)
                RouterRuler.getInstance().startHomeActivity(this@ActivityRegisterThird)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_sure -> {
                vm.checkBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        }
    }
}
