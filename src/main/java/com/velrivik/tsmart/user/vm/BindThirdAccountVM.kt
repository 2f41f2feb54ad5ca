package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.tsmart.cloud.entity.TBUser

/**
 * 第三方用户登录
 */
class BindThirdAccountVM : SmsCodeViewModel() {
    //账号校验
    val thirdBindAccountCheckLiveData: MutableLiveData<JsonObject?> = MutableLiveData()

    //第三方绑定并登录覆盖
    val thirdPartyBindAndLoginCoverLiveData: MutableLiveData<TBUser?> = MutableLiveData()
}
