/*
 * Sends and checks verification codes for an account through TSmartApi.TSmartUser() and reports
 * the results through LiveData, for subclasses such as the second login step to reuse. Each
 * request shows loading first. Each callback gets a LiveData when it is built, and its overrides
 * post extra results: hasSentSmsCode after a send and isVerCodeCorrect after a check succeeds.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SingleToast
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * @Description: 验证码相关
 */
open class SmsCodeViewModel : BaseViewModel() {

    /**
     * Set to true when the send succeeds and to false when it fails with 200147 or 200149; other
     * failures leave it unchanged.
     */
    val hasSentSmsCode = MutableLiveData<Boolean>()
    var sendVerificationCodeLiveData = MutableLiveData<JsonObject>()//发送验证码
    var checkVerificationCodeLiveData = MutableLiveData<JsonObject>()//验证验证码
    var isVerCodeCorrect = MutableLiveData<Boolean>()//验证码是否正确

    /**
     * 获取验证码
     */
    fun getSmsCode(account: String, type: VerificationCodeType) {
        showLoading(true)
        // The safe call skips the request entirely when TSmartUser() returns null.
        TSmartApi.TSmartUser()?.sendVerificationCode(account, type, object : HttpUICallback<JsonObject>(sendVerificationCodeLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, output: JsonObject) {
                super.onSuccess(iHttpBaseTask, output)
                hasSentSmsCode.postValue(true)//发送成功
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, errorMsg: String) {
                // Only 200147 and 200149 are handled here: loading is hidden, the server message
                // is shown as a toast and false is posted. Every other code goes to the base
                // handler.
                when(errorCode){
                    200147,
                    200149->{
                        showLoading(false)
                        SingleToast.show(BaseApplication.baseApp, errorMsg) //验证码发送失败
                        hasSentSmsCode.postValue(false)
                    }
                    else-> super.onFailure(iHttpBaseTask, errorCode, errorMsg)
                }
            }
        })

    }

    fun checkVerificationCode(account: String, code: String, type: VerificationCodeType) {
        showLoading(true)
        TSmartApi.TSmartUser()?.checkVerificationCode(account, code, type, object : HttpUICallback<JsonObject>(checkVerificationCodeLiveData) {
            // Does not call the base onSuccess; it hides loading and posts true, and this method
            // never posts false.
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, output: JsonObject) {
                showLoading(false)
                isVerCodeCorrect.postValue(true)
            }
        })
    }
}
