/*
 * Checks a password typed for binding, then submits either a bind or a modify request for a phone
 * number or email, extending SmsCodeViewModel for the verification-code flow. Both requests report
 * to the same bindLiveData, so observers cannot tell which call produced a result.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 绑定手机或邮箱
 * 1.检查密码是否合规
 * 2.绑定手机或邮箱
 */

class BindPhoneOrEmailVM : SmsCodeViewModel() {
    var canClickSureBtn: MutableLiveData<Boolean> = MutableLiveData()
    var bindLiveData: MutableLiveData<JsonObject?> = MutableLiveData()

    /**
     * 检查密码是否合规
     * @param password
     */
    fun checkBtnClickable(password: String) {
        // Posts false as well as true, so the button state follows each edit; an empty string
        // yields false before isPassword runs.
        val b = !TextUtils.isEmpty(password) && UserVerifyUtil.isPassword(password)
        canClickSureBtn.postValue(b)
    }


    /**
     * 绑定
     */
    fun bindPhoneOrEmail(account: String, password: String, code: String) {
        showLoading(true)
        // The arguments go in as password, account, code, which differs from this method's own
        // parameter order.
        TSmartApi.TSmartUser()?.bindPhoneOrEmail(
            password,
            account,
            code,
            object : HttpUICallback<JsonObject?>(bindLiveData) {
            })
    }

    /**
     * 修改
     */
    fun modifyPhoneOrEmail(account: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyAccount(
            account,
            code,
            object : HttpUICallback<JsonObject?>(bindLiveData) {
            })
    }

}
