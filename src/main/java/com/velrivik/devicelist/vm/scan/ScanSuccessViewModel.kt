/*
 * Sends QR-scan requests to log a TV in or join a family, handing each request a callback built on
 * its result LiveData and posting failure codes to a separate LiveData after the base failure
 * handling runs.
 */
package com.velrivik.devicelist.vm.scan

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.TSmartApi

class ScanSuccessViewModel : BaseViewModel() {

    /**
     * Given to the scanLoginTV callback; nothing in this class sets it.
     */
    val loginTvResultLiveData = MutableLiveData<JsonObject>()
    val joinFamilyResultLiveData = MutableLiveData<JsonObject>()

    val joinFamilyFailLiveData = MutableLiveData<Int>()
    val loginTvFailLiveData = MutableLiveData<Int>()

    /**
     * 扫码登录tv
     * @param clientId 二维码电视端返回值
     */
    fun scanLoginTV(clientId: String) {
        showLoading(true)
        TSmartApi.TSmartUser()?.scanLoginTV(clientId, object : HttpUICallback<JsonObject>(loginTvResultLiveData) {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                super.onFailure(task, code, msg)
                // postValue works off the main thread; if several codes arrive before delivery,
                // observers see only the last.
                loginTvFailLiveData.postValue(code)
            }
        })
    }

    /**
     * 扫码加入家庭
     * @param id 二维码家庭字段
     */
    fun scanJoinFamily(id: String) {
        showLoading(true)
        // Null when either lookup yields null; passed on unchanged.
        val userId = TSmartApi.TSmartUser()?.loginUser()?.userId
        TSmartApi.TSmartFamily()?.familyQrCodeAddMember(id, userId, object : HttpUICallback<JsonObject>(joinFamilyResultLiveData) {
            override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                super.onFailure(task, code, msg)
                joinFamilyFailLiveData.postValue(code)
            }
        })

    }
}
