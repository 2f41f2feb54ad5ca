/*
 * Handles the slide-captcha step before a verification code is sent and checks the account entered
 * for it. slideGetImg fetches the captcha into slideVerificationCodeLiveData. slideCodeCheck
 * submits the slide distance, which also requests the code, and keeps the task so cancelSlideCheck
 * can abort it. The check methods validate an account as a phone number, an email or either, and
 * report through toasts and isBtnClickable.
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
import com.velrivik.lib.httplib.http.impl.HttpTask
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * 获取验证码
 * 1.检查手机号是否合规
 */

open class GetSmsCodeVM : SmsCodeViewModel() {
    /**
     * Holds only the latest slide-check task; each new slideCodeCheck overwrites it, and it
     * becomes null when TSmartUser() is null.
     */
    private var mSlideCheckHttpTask: HttpTask? = null

    //获取滑动验证码
    var slideVerificationCodeLiveData: MutableLiveData<SlideVerificationCodeEntity?> =
        MutableLiveData()

    //检查滑动验证码（同时获取验证码）
    var slideCheckLiveData: MutableLiveData<JsonObject?> =
        MutableLiveData()
    var isBtnClickable: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 获取滑动验证码
     */
    fun slideGetImg() {
        showLoading(true)
        TSmartApi.TSmartUser()?.slideGetImg(
            object : HttpUICallback<SlideVerificationCodeEntity?>(
                slideVerificationCodeLiveData
            ) {
            })
    }

    /**
     * 检测滑动验证码(同时获取验证码)
     * @param x 滑动的距离
     */
    fun slideCodeCheck(x: Int) {
        // Unlike slideGetImg, this call does not request a loading indicator.
        mSlideCheckHttpTask = TSmartApi.TSmartUser()?.slideCodeCheck(x,
            object :
                HttpUICallback<JsonObject?>(slideCheckLiveData) {

                override fun onFailure(
                    task: IHttpBaseTask?,
                    errorCode: Int,
                    errorMsg: String
                ) { //错误码200149时直接提示错误信息，其他失败通知界面
                    // Code 200149 shows the server's message as a toast and posts false to the
                    // inherited hasSentSmsCode; every other failure posts null to
                    // slideCheckLiveData, so its observers must treat null as a failed check.
                    if (errorCode == 200149) {
                        SingleToast.show(BaseApplication.baseApp, errorMsg)
                        hasSentSmsCode.postValue(false)
                    } else {
                        slideCheckLiveData.postValue(null)
                    }
                }
            })
    }

    /**
     * 取消检测滑动验证码
     */
    fun cancelSlideCheck() {
        mSlideCheckHttpTask?.cancelAction()
    }

    /**
     * 验证码获取的时候判断账号是否合法
     * 账号不能为空、手机号或邮箱不为格式
     * @param account 是手机号或邮箱
     */
    fun checkVerCodeBtnClickable(account: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }

        val flag =
            (!TextUtils.isEmpty(account) &&
                    (UserVerifyUtil.isMobileNumber(account) || UserVerifyUtil.isEmail(account)
                            )
                    )
        // Unlike checkPhone and checkEmail, an invalid format still posts false here, so the
        // button can be disabled again; an empty account returns without posting.
        if (!flag) {
            showToast(R.string.user_login_account_format_error)
        }
        isBtnClickable.postValue(flag)
    }

    fun checkPhone(account: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }

        // checkPhone accepts only mobile numbers and checkEmail only emails; both post only true,
        // leaving isBtnClickable unchanged after a failure.
        val flag =
            (!TextUtils.isEmpty(account) && UserVerifyUtil.isMobileNumber(account)
                    )
        if (!flag) {
            showToast(R.string.user_login_phone_format_error)
            return
        }
        isBtnClickable.postValue(flag)
    }

    fun checkEmail(account: String) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }

        val flag =
            (!TextUtils.isEmpty(account) && UserVerifyUtil.isEmail(account)
                    )
        if (!flag) {
            showToast(R.string.user_login_email_format_error)
            return
        }
        isBtnClickable.postValue(flag)
    }
}
