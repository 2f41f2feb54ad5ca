/*
 * Supplies a profile screen with the refreshed user, the user protocol and privacy policy lists,
 * and the app update result. Network calls hand their LiveData to HttpUICallback. The update check
 * instead goes through the shared TBAppUpdateAgent, which reports back through this class's
 * onAppUpdate.
 */
package com.velrivik.tsmart.user.vm

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.util.update.AppUpdateCallback
import com.velrivik.util.update.TBAppUpdateAgent
import com.velrivik.util.update.TBUpdateResponse

class MineVM : BaseViewModel(), AppUpdateCallback {
    var userInfoLiveData = MutableLiveData<TBUser>()
    val userProtocolLiveData = MutableLiveData<List<ProtocolDetailEntity>?>()
    var tBUpdateResponseLiveData = MutableLiveData<TBUpdateResponse>()
    val privacyPolicyLiveData = MutableLiveData<List<ProtocolDetailEntity>?>()

    fun refreshUserInfo() {
        getUserInfo()
    }

    private fun getUserInfo() {
        TSmartApi.TSmartUser().refreshUserInfo(object : HttpUICallback<TBUser>(userInfoLiveData) {})
    }

    fun getUserProtocol() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>?>(userProtocolLiveData) {} )

    }

    fun getPrivacyPolicy() {
        showLoading(true)
        TSmartApi.TSmartUser()?.getProtocolList(object :
            HttpUICallback<List<ProtocolDetailEntity>?>(privacyPolicyLiveData) {} )
    }

    fun checkAppVersion(context: Context) {
        Log.d("xxx", "checkAppVersion() on call")
        showLoading(true)
        // The listener is set on the shared agent before checkoutUpdate, so the result of this
        // check reaches onAppUpdate.
        TBAppUpdateAgent.getInstance().setUpdateListener(this)
        TBAppUpdateAgent.getInstance().checkoutUpdate(context)
    }


    /**
     * Ends the loading state started in checkAppVersion and publishes the response. Setting value
     * directly requires this to be called on the main thread.
     */
    override fun onAppUpdate(updateStatus: Int, updateInfo: TBUpdateResponse) {
        Log.d("xxx", "onAppUpdate() on call[$updateInfo]")
        showLoading(false)
        tBUpdateResponseLiveData.value = updateInfo
    }
}
