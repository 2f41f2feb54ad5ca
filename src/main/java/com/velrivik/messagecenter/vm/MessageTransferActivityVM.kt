/*
 * Answers a family invitation from the message jump screen: it shows loading, sends the invite id
 * and status to the family API, and on success also broadcasts a family-list-change event.
 */
package com.velrivik.messagecenter.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.XgEvent
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus

/**
 * 消息转跳界面
 */
class MessageTransferActivityVM : BaseViewModel() {
    val familyInviteAccept = MutableLiveData<JsonObject>()

    /**
     * 家庭邀请处理
     * @param inviteId 被邀请人id
     * @param status 订阅状态，0拒绝，1接受
     */
    fun familyInviteAccept(inviteId: String, status: Int) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.familyInviteAccept(inviteId,
                status, object : HttpUICallback<JsonObject>(familyInviteAccept) {
            // After the base callback handles the response, an XgEvent with this action is posted
            // on the default EventBus, so subscribers to that action learn that the family list
            // changed.
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(iHttpBaseTask, t)
                //全局广播
                val xgEvent = XgEvent()
                xgEvent.action = "com.velrivik.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE"
                EventBus.getDefault().post(xgEvent)
            }
        })
    }
}
