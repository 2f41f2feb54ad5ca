/*
 * Sends a request to change the account to a new phone number or email using a verification code,
 * and publishes the server reply in modifyLiveData.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.interfaces.TSmartApi

class ModifyPhoneOrEmailVM : SmsCodeViewModel() {
    var modifyLiveData = MutableLiveData<JsonObject?>()

    fun modifyPhoneOrEmail(account: String, code: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.modifyAccount(account, code, object : HttpUICallback<JsonObject?>(modifyLiveData) {})
    }
}
