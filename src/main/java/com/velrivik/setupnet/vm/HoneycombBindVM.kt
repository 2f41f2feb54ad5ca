/*
 * Binds a device described by a QR share payload to a family without location. init starts a
 * ten-second countdown that calls bindDevice itself at the seven-second mark and posts null to
 * familyDeviceBindLiveData when it ends. A successful bind saves the MD5 uid locally, a failure
 * reports through one of the two LiveData fields, and cancelCountdown stops the timer.
 */
package com.velrivik.setupnet.vm

import android.os.CountDownTimer
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.QRSharePayload
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MD5

class HoneycombBindVM : BaseViewModel() {

    private var mTimer: CountDownTimer?= null
    internal val timeOut = 10

    val familyDeviceBindLiveData = MutableLiveData<JsonObject>()
    val familyDeviceBindLiveDataError = MutableLiveData<String>()

    fun init(family: FamilyEntity?, room: FamilyRoomEntity?, payload: QRSharePayload?) {
        mTimer = object : CountDownTimer((timeOut * 1000).toLong(), 1000) {
            override fun onFinish() {
                // Unless cancelCountdown is called first, this timeout null follows even a
                // successful bind.
                familyDeviceBindLiveData.postValue(null)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds remaining are compared with timeOut-3, so the bind starts about
                // three seconds after init.
                if((millisUntilFinished / 1000).toInt() == timeOut-3){
                    bindDevice(family, room, payload)
                }
            }
        }
        mTimer?.start()
    }

    /**
     * 绑定设备
     */
    internal fun bindDevice(family: FamilyEntity?, room: FamilyRoomEntity?, payload: QRSharePayload?) {
        // Uses the same uid as BleThirdActivityVM, the MD5 of the lowercase productId plus the
        // lowercase mac. Location is null and the flag argument is 1 rather than 0.
        TSmartApi.TSmartDevice().familyDeviceBind(family?.id, room?.id, MD5.encryptMD5(payload?.productId?.lowercase() + payload?.mac?.lowercase()), null, null, 1, object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(iHttpBaseTask, t)
                saveDeviceUid(MD5.encryptMD5(payload?.productId?.lowercase() + payload?.mac?.lowercase()))
            }
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, message: String) {
                // Error code 200203 goes to the error LiveData with its message; every other
                // failure posts null.
                if(errorCode != 200203){
                    familyDeviceBindLiveData.postValue(null)
                }else{
                    familyDeviceBindLiveDataError.postValue(message)
                }
            }
        })
    }

    /**
     * Appends uid to the stored comma-separated list, or stores it alone when nothing is saved
     * yet.
     */
    fun saveDeviceUid(uid: String?){
        val beforeUid = SPHelper.getDeviceUid()
        if(!TextUtils.isEmpty(beforeUid)){
            val buffer = StringBuffer().append(beforeUid).append(",").append(uid).toString()
            SPHelper.setDeviceUid(buffer)
        }else{
            SPHelper.setDeviceUid(uid)
        }
    }

    fun cancelCountdown() {
        mTimer?.cancel()
    }
}
