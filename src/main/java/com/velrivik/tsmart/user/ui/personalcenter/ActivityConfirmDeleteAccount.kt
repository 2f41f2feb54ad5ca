/*
 * Shows the last confirmation before deleting the account. Tapping the confirm view calls
 * deleteAccount on the view model. When deleteResult emits a non-null value, stored login data is
 * cleared, every tracked activity is closed and the login screen opens.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

/**
 * 确认删除账号
 */
class ActivityConfirmDeleteAccount : BaseActivity<AccountAndSafeVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_confirm_delete_account
    }

    override fun initData() {

    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_personal_delete_account_title))
    }

    override fun initLiveData() {
        // The listener is registered here, and taps are routed through onClick below.
        findViewById<TextView>(R.id.tv_confirm_delete_account).setOnClickListener(this)
        vm.deleteResult.observe(this, Observer {
            // Any non-null result counts as success. A null emission is ignored.
            if (it != null) {
                playToast(R.string.user_personal_delete_account_success)
                // If TSmartUser() returns null, clearing is skipped but the screen still closes
                // and the login screen opens.
                TSmartApi.TSmartUser()?.clearLoginData()
                // All tracked activities are closed before login starts, so none of the earlier
                // screens remain behind it.
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance().startLoginActivity(this, null)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_confirm_delete_account -> {
                vm.deleteAccount()
            }
        }
    }
}
