/*
 * Drives the account-and-safety screen: it lists the third-party accounts bound to the user and
 * requests deletion of the account, each via TSmartApi.TSmartUser() with an HttpUICallback bound
 * to the matching LiveData.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 账号与安全：查询第三方账户
 */
class AccountAndSafeVM : BaseViewModel() {

    //删除账号
    var deleteResult: MutableLiveData<JsonObject?> = MutableLiveData()

    //第三方绑定的账号
    var thirdAccountResult: MutableLiveData<List<ThirdUserInfo>?> = MutableLiveData()

    //第三方账号解绑
    var unbindResult: MutableLiveData<Boolean> = MutableLiveData()

    //第三方账号新绑定
    var bindResult: MutableLiveData<Boolean> = MutableLiveData()

    //第三方登录失败，由上下文提示失败原因
    val thirdLoginFailResult: MutableLiveData<String> = MutableLiveData()

    fun getThirdAccountInfo() {
        showLoading(true)
        TSmartApi.TSmartUser()?.thirdPartyAccountInfo(object :
            HttpUICallback<List<ThirdUserInfo>?>(thirdAccountResult) {
        })
    }

    fun deleteAccount() {
        showLoading(true)
        // The delete request takes no arguments, so it acts on whatever account TSmartUser()
        // holds; when TSmartUser() is null the call is skipped and nothing reaches deleteResult.
        TSmartApi.TSmartUser()?.delete(object :
            HttpUICallback<JsonObject?>(deleteResult) {
        })
    }

}
