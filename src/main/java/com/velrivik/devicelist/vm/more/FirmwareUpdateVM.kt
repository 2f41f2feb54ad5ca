/*
 * Drives a firmware update for one device. init looks the device up, requests its available
 * firmware versions into checkVersionLiveData and registers an MQTT result callback.
 * firmwareUpdate does nothing until that version check has succeeded and stored its list. MQTT
 * results whose MAC matches the device's extAddr post a bus event and push their status to
 * updateStatusLiveData.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateTask
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import org.greenrobot.eventbus.EventBus

class FirmwareUpdateVM : BaseViewModel() {
    var mTBDevice: TBDevice? = null

    val checkVersionLiveData = MutableLiveData<List<FirmwareUpdateVersion>>()
    val firmwareUpdateLiveData = MutableLiveData<JsonObject>()
    val updateStatusLiveData=MutableLiveData<Int>()
    internal var mFirmwareUpdateVersions: List<FirmwareUpdateVersion>? = null
    fun init(deviceId: String?) {
        mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)

        TSmartApi.TSmartDevice()
            ?.checkFirmwareVersion(mTBDevice?.deviceId, object : HttpUICallback<List<FirmwareUpdateVersion>>(checkVersionLiveData) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: List<FirmwareUpdateVersion>) {
                    // The super call keeps HttpUICallback's handling of checkVersionLiveData;
                    // keeping the list is what lets firmwareUpdate proceed.
                    super.onSuccess(iHttpBaseTask, t)
                    mFirmwareUpdateVersions = t
                }
            })

        AppMqtt.instance().setFirmwareUpdateResultCallback { entities ->
            entities?.forEach {
                // The comparison ignores case, so a MAC of "AA:BB" matches an extAddr of "aa:bb".
                if (it.mac.equals(mTBDevice?.extAddr,true)){
                    val event = XgEvent()
                    event.action = Constant.EVENT_ACTION_FOR_DEVICE_FIRMWARE_UPDATE
                    EventBus.getDefault().post(event)
                    updateStatusLiveData.postValue(it.status)
                }
            }
        }
    }

    fun firmwareUpdate() {
        val versions = mFirmwareUpdateVersions ?: return
        showLoading(true)
        var task: FirmwareUpdateTask? = null
        // Takes the first version that carries an update task; if none does, task stays null and a
        // null task id is sent.
        for (version in versions) {
            if (version.firmwareUpdateTask != null) {
                task = version.firmwareUpdateTask
                break
            }
        }

        TSmartApi.TSmartDevice()?.firmwareUpdate(mTBDevice?.deviceId, task?.id, object : HttpUICallback<JsonObject>(firmwareUpdateLiveData){
        })
    }
}
