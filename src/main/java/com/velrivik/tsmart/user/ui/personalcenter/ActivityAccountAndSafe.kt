/*
 * Shows the logged-in user's bound phone and email and opens screens to bind or change them,
 * change the password, or delete the account. Phone and email are cached from TSmartApi's login
 * user into two fields. Those fields decide whether a tap opens the bind flow or the modify flow.
 * Sub-screens report back through onActivityResult by request code, and a RESULT_OK from bind or
 * modify makes updateAccountInfo re-read the user. Third-party account info is loaded through the
 * view model at start, after every bindResult emission, and after an OK unbind result.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

class ActivityAccountAndSafe : BaseActivity<AccountAndSafeVM>() {
    /**
     * Null or empty means not bound; that shows the placeholder text and routes taps to the bind
     * screen instead of the modify screen.
     */
    var phoneNumber: String? = ""
    var emailNumber: String? = ""

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_account_and_safe
    }

    companion object {
        /**
         * These codes are matched in onActivityResult to pick the follow-up action for each
         * returning screen.
         */
        const val REQUEST_CODE_FORGET_PSW: Int = 100
        const val REQUEST_CODE_BIND_ACCOUNT: Int = 101
        const val REQUEST_CODE_MODIFY_ACCOUNT: Int = 102
        const val REQUEST_CODE_UNBIND_THIRD: Int = 103
        const val QQ_REQUEST_LOGIN: Int = 11101
    }

    override fun initData() {
        // If TSmartUser() or loginUser() returns null, the field becomes null and the not-bound
        // text is shown.
        phoneNumber = TSmartApi.TSmartUser()?.loginUser()?.phone
        emailNumber = TSmartApi.TSmartUser()?.loginUser()?.email
        if(TextUtils.isEmpty(phoneNumber)) {
            findViewById<TextView>(R.id.tv_account_phone_num).text = resources.getString(R.string.user_personal_not_bind_yet)
        }else{
            findViewById<TextView>(R.id.tv_account_phone_num).text = phoneNumber
        }

        if(TextUtils.isEmpty(emailNumber)) {
            findViewById<TextView>(R.id.tv_account_email_num).text = resources.getString(R.string.user_personal_not_bind_yet)
        }else{
            findViewById<TextView>(R.id.tv_account_email_num).text = emailNumber
        }
        // The third-party info request starts after the local phone and email are displayed.
        vm.getThirdAccountInfo()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.user_personal_account_and_safe_title))
        findViewById<TextView>(R.id.tv_account_phone_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_email_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_modify_psw_bg).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_account_delete_account_bg).setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.thirdLoginFailResult.observe(this, Observer {
            playToast(it)
        })
        vm.bindResult.observe(this, Observer {
            // Any emission triggers a refetch, whatever its value.
            vm.getThirdAccountInfo()
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.tv_account_phone_bg -> {
                // Bound phone goes to the modify flow with code 102; unbound goes to the bind flow
                // with code 101. "isPhone" tells the target which field it handles.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    val intent: Intent = Intent(this, ActivityModifyPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", true)
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT)
                }else{
                    val intent: Intent = Intent(this, ActivityBindPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", true)
                    startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT)
                }
            }

            R.id.tv_account_email_bg -> {
                if (!TextUtils.isEmpty(emailNumber)) {
                    val intent: Intent = Intent(this, ActivityModifyPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", false)
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT)
                }else{
                    val intent: Intent = Intent(this, ActivityBindPhoneOrEmailFirst::class.java)
                    intent.putExtra("isPhone", false)
                    startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT)
                }
            }

            R.id.tv_account_modify_psw_bg -> {
                // The screen opens only if at least one of phone or email is bound. For example,
                // phone null with email set still opens it; with both empty the tap does nothing.
                if (!TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(emailNumber)) {
                    var intent: Intent
                    intent = Intent(this, ActivityModifyPsw::class.java)
                    intent.putExtra("phone", phoneNumber)
                    intent.putExtra("email", emailNumber)
                    startActivityForResult(intent, REQUEST_CODE_FORGET_PSW)

                }
            }
            R.id.tv_account_delete_account_bg -> {
                // Started without a request code, so the outcome of deletion never triggers a
                // refresh here.
                startActivity(Intent(this, ActivityConfirmDeleteAccount::class.java))
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; cancelled or failed results for any code are ignored.
        if (requestCode == REQUEST_CODE_FORGET_PSW && resultCode == Activity.RESULT_OK) {
             playToast(getString(R.string.user_modify_password_success))
        } else if (requestCode == REQUEST_CODE_BIND_ACCOUNT && resultCode == Activity.RESULT_OK) {
            updateAccountInfo()
        } else if (requestCode == REQUEST_CODE_MODIFY_ACCOUNT && resultCode == Activity.RESULT_OK) {
            updateAccountInfo()
        } else if( requestCode == REQUEST_CODE_UNBIND_THIRD && resultCode == Activity.RESULT_OK){
            vm.getThirdAccountInfo()
        }

    }

    /**
     * Refreshes the cached fields so later taps pick bind or modify from the new state.
     */
    private fun updateAccountInfo() {
        phoneNumber = TSmartApi.TSmartUser()?.loginUser()?.phone
        emailNumber = TSmartApi.TSmartUser()?.loginUser()?.email
        // Values are written as they are, without the not-bound placeholder substitution done in
        // initData.
        findViewById<TextView>(R.id.tv_account_phone_num).text =  TSmartApi.TSmartUser()?.loginUser()?.phone
        findViewById<TextView>(R.id.tv_account_email_num).text = TSmartApi.TSmartUser()?.loginUser()?.email
    }
}
