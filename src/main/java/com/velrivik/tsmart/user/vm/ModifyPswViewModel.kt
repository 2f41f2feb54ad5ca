/*
 * Validates a new password and submits a code-based password change, exposing the outcome through
 * LiveData.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * <b>Package:</b> com.velrivik.tsmart.user.vm<br>
 * <b>@Decription:</b> 修改密码vm
 */

class ModifyPswViewModel : SmsCodeViewModel() {
    var canClickSureBtn = MutableLiveData<Boolean>()
    var resetPasswordLiveData = MutableLiveData<JsonObject?>()

    /**
     * Only ever posts true. An empty or badly formatted password shows a toast and leaves
     * canClickSureBtn unchanged.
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

    fun modifyPwdByCode(account:String,newPassword: String, code: String){
        showLoading(true)
        // The API takes the code before the new password, the reverse of this method's parameter
        // order.
        TSmartApi.TSmartUser()?.modifyPwdByCode(account,code,newPassword,object : HttpUICallback<JsonObject?>(resetPasswordLiveData){})
    }
}
