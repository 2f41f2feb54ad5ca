/*
 * Drives the last step of binding a Bluetooth-provisioned device to a family. init starts a
 * ten-second countdown that signals readiness through initLiveData at the seven-second mark and
 * posts null to familyDeviceBindLiveData when it ends. bindDevice registers the device with the
 * cloud and records its uid locally on success, and cancelCountdown stops the timer.
 */
package com.velrivik.setupnet.vm

import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MD5

/**
 * <p>蓝牙设备绑定vm</p>
 *
 */
class BleThirdActivityVM : BaseViewModel() {

    private var mTimer: CountDownTimer?= null
    private val timeOut = 10

    val initLiveData=  MutableLiveData<Boolean>()
    val familyDeviceBindLiveData = MutableLiveData<JsonObject>()
    val familyDeviceBindLiveDataError = MutableLiveData<String>()

    fun init() {
        mTimer = object : CountDownTimer((timeOut * 1000).toLong(), 1000) {
            override fun onFinish() {
                // A null result marks the timeout; unless cancelCountdown runs first, it is posted
                // even after a successful bind.
                familyDeviceBindLiveData.postValue(null)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division turns 7999 to 7000 ms into 7, so with timeOut 10 this fires
                // about three seconds after start.
                if((millisUntilFinished / 1000).toInt() == timeOut-3){
                    initLiveData.postValue(true)
                }
            }
        }
        mTimer?.start()
    }

    /**
     * 绑定设备
     */
    fun bindDevice(family: FamilyEntity, room: FamilyRoomEntity?, productId: String, mac:String, lat: Double?, lng: Double?) {
        Log.d("xxx","productId:" + productId + "  mac:" + mac)
        TSmartApi.TSmartDevice()
            .familyDeviceBind(family.id, room?.id, MD5.encryptMD5(productId.lowercase() + mac.lowercase()),lng, lat,0, object : HttpUICallback<JsonObject>(familyDeviceBindLiveData) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    saveDeviceUid(MD5.encryptMD5(productId.lowercase() + mac.lowercase()))
                }
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, message: String) {
                    // Only error code 200203 goes to the error LiveData with its message; any
                    // other failure posts null, just as the timeout does.
                    if(errorCode != 200203){
                        familyDeviceBindLiveData.postValue(null)
                    }else{
                        familyDeviceBindLiveDataError.postValue(message)
                    }
                }
            })
    }

    /**
     * Keeps a comma-separated list of bound uids, appending to any stored value without checking
     * for duplicates.
     */
    fun saveDeviceUid(uid: String?) {
        val beforeUid = SPHelper.getDeviceUid()
        if (!TextUtils.isEmpty(beforeUid)) {
            val buffer = StringBuffer().append(beforeUid).append(",").append(uid).toString()
            SPHelper.setDeviceUid(buffer)
        } else {
            SPHelper.setDeviceUid(uid)
        }
    }

    fun cancelCountdown() {
        mTimer?.cancel()
    }
}
