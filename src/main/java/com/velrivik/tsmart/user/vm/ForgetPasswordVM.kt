/*
 * Supports password reset: checkPassword validates the new password, and forgotPassword sends the
 * account, new password and verification code to TSmartApi.TSmartUser().forgotPassword, with the
 * result handed to resetPasswordLiveData.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * 忘记密码
 * 1.校验密码是否合规
 * 2.将新密码，账号，验证码提交到服务器重置密码
 */

class ForgetPasswordVM : BaseViewModel() {
    //密码是否合规
    var passwordRight: MutableLiveData<Boolean> = MutableLiveData()

    var resetPasswordLiveData: MutableLiveData<JsonObject?> = MutableLiveData()

    /**
     * 检查密码是否合规
     * @param password
     */
    fun checkPassword(password: String) {
        // An empty password gets its own toast and an invalid one another; only a valid password
        // posts, and it always posts true, so a failed check leaves passwordRight at its previous
        // value.
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        if (UserVerifyUtil.isPassword(password)) {
            passwordRight.postValue(true)
        } else {
            showToast(R.string.user_psw_format_error)
        }
    }

    /**
     * 提交到服务器重置密码
     * @param account 账号
     * @param newPassword 新密码
     * @param code 验证码
     */
    fun forgotPassword(account: String, newPassword: String, code: String) {
        showLoading(true)
        // The request is skipped entirely if TSmartUser() is null.
        TSmartApi.TSmartUser()?.forgotPassword(
            account,
            newPassword,
            code,
            object : HttpUICallback<JsonObject?>(resetPasswordLiveData) {}
        )
    }

}
