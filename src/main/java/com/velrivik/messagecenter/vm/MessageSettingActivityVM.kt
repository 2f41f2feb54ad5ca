/*
 * Reads the user's message switch states into a map of names to integers and changes the family
 * message switch, publishing each response through the LiveData given to its callback.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 消息设置
 */
class MessageSettingActivityVM : BaseViewModel() {
    val getMessageSwitchStatusLiveData = MutableLiveData<Map<String, Int>>()
    val familySwitchLiveData = MutableLiveData<JsonObject>()

    fun getMessageSwitchStatus() {
        TSmartApi.TSmartMessage().getMessageSwitch(object : HttpUICallback<Map<String, Int>>(getMessageSwitchStatusLiveData) {})
    }

    /**
     * 家庭消息接受状态修改
     * status=0拒收，status=1接收
     */
    fun familySwitch(status: Boolean) {
        showLoading(true)
        val familyId = 2 //接收家庭消息功能写死
        // The Boolean is inverted on the way out: false sends 1 and true sends 0, with familyId
        // fixed at 2.
        TSmartApi.TSmartMessage().setMessageSwitch(
            familyId,
            if (!status) 1 else 0,
            object : HttpUICallback<JsonObject>(familySwitchLiveData) {})
    }
}
