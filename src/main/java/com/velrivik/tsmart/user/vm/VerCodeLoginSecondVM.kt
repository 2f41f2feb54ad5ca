/*
 * Second step of verification-code login. It inherits code sending and checking from
 * SmsCodeViewModel and adds quick login with account and password. On success, the base callback
 * receives the user along with loginLiveData, then loading is hidden and loginResult becomes true.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * @Description: 验证码登录第二步
 */
class VerCodeLoginSecondVM : SmsCodeViewModel(){

    var loginLiveData = MutableLiveData<TBUser>()//登录
    var loginResult = MutableLiveData<Boolean>()//登录


    /**
     * 快捷登录
     */
    fun quickLogin(account: String, password: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.appQuickLogin(account, password, object : HttpUICallback<TBUser>(loginLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, output: TBUser) {
                super.onSuccess(iHttpBaseTask, output)
                showLoading(false)
                loginResult.postValue(true)
            }
        })
    }
}
