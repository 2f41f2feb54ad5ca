/*
 * Backs a registration screen. It checks the password, submits the registration with the
 * verification code, and can then log the user in, with each outcome posted to its own LiveData.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

class RegisterVM : BaseViewModel() {
    var canClickSureBtn = MutableLiveData<Boolean>()
    var registerLiveData = MutableLiveData<JsonObject?>()
    var loginLiveData = MutableLiveData<TBUser?>()

    /**
     * Only ever posts true. An empty or invalid password shows a toast and returns, leaving
     * canClickSureBtn as it was.
     */
    fun checkBtnClickable(password: String){
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        // 判断密码格式
        if (!UserVerifyUtil.isPassword(password)){
            showToast(R.string.user_psw_format_error)
            return
        }
        canClickSureBtn.postValue(true)
    }

    fun register(account: String, password: String, code: String) {
        showLoading(true)
        // The password here is not re-checked; only checkBtnClickable validates its format.
        TSmartApi.TSmartUser()?.register(account, password, code, object :
            HttpUICallback<JsonObject?>(registerLiveData) {})
    }

    /**
     * 登录
     * @param account String   账号
     * @param password String  密码
     */
    fun login(account: String, password: String) {
        showLoading(true)
        // Sends the same appLogin call that LoginVM uses, but delivers the reply to this class's
        // own loginLiveData.
        TSmartApi.TSmartUser()?.appLogin(account, password,
                object : HttpUICallback<TBUser?>(loginLiveData) {})
    }

}
