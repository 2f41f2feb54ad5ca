/*
 * Validates the contact and content of a feedback form, then sends it through
 * TSmartApi.TSmartOther().appUserFeedback, with the outcome handed to feedbackResult via
 * HttpUICallback.
 */
package com.velrivik.tsmart.user.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R

/**
 * 意见反馈
 */
class FeedBackVM : BaseViewModel() {
    var feedbackResult: MutableLiveData<JsonObject?> = MutableLiveData()

    var canButtonClick: MutableLiveData<Boolean?> = MutableLiveData()

    fun checkButtonClickable(account: String, content: String) {
        // Each failing check shows a toast and returns without posting, so canButtonClick only
        // ever receives true and keeps its earlier value after a failure.
        if (account.isEmpty()) {
            showToast(R.string.user_feedback_username_empty)
            return
        }
        if (content.isEmpty()) {
            showToast(R.string.user_feedback_content_empty)
            return
        }

        // The account is already non-empty at this point, so it only has to be a mobile number or
        // an email; for example, "abc" fails both and just triggers the format toast.
        val flag =
            (!TextUtils.isEmpty(account) &&
                    (UserVerifyUtil.isMobileNumber(account) || UserVerifyUtil.isEmail(account)
                            )
                    )
        if (!flag) {
            showToast(R.string.user_feedback_username_format_error)
            return
        }
        canButtonClick.postValue(flag)
    }

    /**
     * 意见反馈
     * @param type 反馈类型
     * @param deviceId 设备ID
     */
    fun feedBack(type: Int, deviceId: String, contact: String, content: String) {
        showLoading(true)

        TSmartApi.TSmartOther()
            ?.appUserFeedback(
                type, deviceId, contact, content, object :
                    HttpUICallback<JsonObject?>(feedbackResult) {
                })
    }

}
