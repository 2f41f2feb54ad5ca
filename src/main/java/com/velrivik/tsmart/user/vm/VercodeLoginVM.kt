/*
 * Validates an account before quick login and fetches the user protocol and privacy policy lists.
 * quickLoginCheck rejects empty or malformed input with a toast before any request is sent. It
 * then reports through quickLoginCheckLiveData: 0 on success and 200110 on that failure. Both
 * protocol methods make the same getProtocolList call and differ only in which LiveData receives
 * the list.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * @Description: 验证码登录ViewModel
 */
class VercodeLoginVM : GetSmsCodeVM() {

    /**
     * This class posts only 0 after a successful check, or the error code 200110.
     */
    val quickLoginCheckLiveData = MutableLiveData<Int>()
    val userProtocolLiveData = MutableLiveData<List<ProtocolDetailEntity>>()
    val privacyPolicyLiveData = MutableLiveData<List<ProtocolDetailEntity>>()

    /**
     * 验证登录
     */
    fun quickLoginCheck(userName: String) {
        if (TextUtils.isEmpty(userName)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        // The account must pass UserVerifyUtil.isMobileNumber or isEmail. A string that is neither
        // shows the format error toast, and no request is sent.
        if (!TextUtils.isEmpty(userName) && !UserVerifyUtil.isMobileNumber(userName) && !UserVerifyUtil.isEmail(userName)) {
            showToast(R.string.user_login_account_format_error)
            return
        }
        showLoading(true)
        TSmartApi.TSmartUser().quickLoginCheck(userName, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, output: JsonObject) {
                quickLoginCheckLiveData.postValue(0)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, errorMsg: String) {
                // 200110 passes the code to observers. 200149 hides loading, shows the server
                // message as a toast and posts false to hasSentSmsCode. Other codes go to the base
                // handler.
                when(errorCode){
                    200110->{
                        showLoading(false)
                        quickLoginCheckLiveData.postValue(errorCode)
                    }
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

    /**
     * 获取用户协议
     */
    fun getUserProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(userProtocolLiveData) {})
    }

    /**
     * 获取隐私政策
     */
    fun getPrivacyPolicy() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object : HttpUICallback<List<ProtocolDetailEntity>>(privacyPolicyLiveData) {})
    }
}
