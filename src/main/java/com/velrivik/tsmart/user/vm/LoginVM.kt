/*
 * Backs a login screen by validating the entered account and password, sending the login request
 * and fetching protocol lists. Each result reaches the screen through its own LiveData.
 * checkCanLogin runs before login and posts to canLogin only after the agreement box, both fields
 * and their formats have been checked. login and the two protocol fetches each show the loading
 * state and hand their LiveData to an HttpUICallback for the server reply.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class LoginVM : SmsCodeViewModel() {
    var loginLiveData = MutableLiveData<TBUser?>()
    val canLogin = MutableLiveData<Boolean>()
    val thirdLoginFailResult = MutableLiveData<String>()
    val userProtocolLiveData = MutableLiveData<List<ProtocolDetailEntity>?>()
    val privacyPolicyLiveData = MutableLiveData<List<ProtocolDetailEntity>?>()

    /**
     * The checks run in the order agreement, account, password. Each failing check shows its toast
     * and returns without posting, so canLogin keeps its previous value. For example, an unchecked
     * box with empty fields shows only the agreement hint.
     */
    fun checkCanLogin(account: String, password: String, isChecked: Boolean) {
        if (!isChecked) {
            showToast(R.string.user_login_pop_hint)
            return
        }
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }

        val accountFormatRight =
            !TextUtils.isEmpty(account) && (UserVerifyUtil.isMobileNumber(account) || UserVerifyUtil.isEmail(
                account
            ))
        val pswFormatRight = !TextUtils.isEmpty(password) && UserVerifyUtil.isPassword(password)
        // Posts true only when the account is a mobile number or an email and the password passes
        // UserVerifyUtil.isPassword. postValue lets this run off the main thread.
        val result = accountFormatRight && pswFormatRight
        canLogin.postValue(result)
    }

    /**
     * 登录
     * @param account String   账号
     * @param password String  密码
     */
    fun login(account: String, password: String) {
        showLoading(true)
        // If TSmartUser() returns null, the request is skipped after the loading state has already
        // been shown.
        TSmartApi.TSmartUser()?.appLogin(account, password,
            object : HttpUICallback<TBUser?>(loginLiveData) {})
    }

    fun getUserProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>?>(userProtocolLiveData) {})
    }

    fun getPrivacyPolicy() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>?>(privacyPolicyLiveData) {})
    }
}
