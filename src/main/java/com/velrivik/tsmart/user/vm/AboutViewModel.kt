/*
 * Fetches the user agreement and the privacy policy for the about screen, each through
 * TSmartApi.TSmartUser().getProtocolList, and routes each response into its own LiveData by
 * handing that LiveData to an HttpUICallback. Each fetch calls showLoading(true) first, and if
 * TSmartUser() returns null no request is made.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 关于
 * 1.获取用户协议
 * 2.获取隐私政策
 */
class AboutViewModel : BaseViewModel() {
    //用户协议
    val userProtocolLiveData: MutableLiveData<List<ProtocolDetailEntity>> = MutableLiveData()

    //隐私政策
    val privacyPolicyLiveData: MutableLiveData<List<ProtocolDetailEntity>> = MutableLiveData()
    
    fun getUserProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>>(userProtocolLiveData) {
        })
    }

    fun getPrivacyPolicy() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>>(privacyPolicyLiveData) {
        })
    }

}
