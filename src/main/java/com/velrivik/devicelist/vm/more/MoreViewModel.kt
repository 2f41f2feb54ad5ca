/*
 * Drives a settings screen for one device inside a family: unbinding, renaming, firmware checks
 * and detail refresh. init should run first: it looks up the device locally, stores the family and
 * immediately requests details, whose success replaces mTBDevice with the server copy. Every
 * request is skipped while isDemo is true, and unbind and rename also when no family has been set.
 * Results reach the UI through the LiveData fields.
 */
package com.velrivik.devicelist.vm.more

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class MoreViewModel : BaseViewModel() {
    /**
     * getDeviceDetail checks this flag, and init calls getDeviceDetail, so the flag must be set
     * before init to suppress that request.
     */
    var isDemo = false
    var mTBDevice: TBDevice? = null
    private lateinit var mFamilyEntity: FamilyEntity
    val unbindLiveData = MutableLiveData<JsonObject>()
    val modifyNameLiveData = MutableLiveData<String>()
    val checkVersionLiveData = MutableLiveData<List<FirmwareUpdateVersion>>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()

    /**
     * 初始化操作
     */
    fun init(deviceId: String?, familyEntity: FamilyEntity) {
        mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        mFamilyEntity = familyEntity
        getDeviceDetail()
    }

    /**
     *  unBind device
     */
    fun unBindDevice() {
        // Returns silently when init has not supplied a family.
        if (!::mFamilyEntity.isInitialized || isDemo) {
            return
        }
        showLoading(true)
        // Passes the device uid even when the local lookup found no device, in which case it is
        // null.
        TSmartApi.TSmartDevice()?.deviceUnbind(mFamilyEntity.id, mTBDevice?.deviceUid,
            object : HttpUICallback<JsonObject>(unbindLiveData) {})
    }

    /**
     * modify device name
     */
    fun modifyDeviceName(deviceName: String) {
        if (!::mFamilyEntity.isInitialized || isDemo) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartDevice()?.modifyDeviceName(mFamilyEntity.id, mTBDevice?.deviceId, deviceName,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(task, t)
                    // Posts the name that was requested, not a value read from the response.
                    modifyNameLiveData.postValue(deviceName)
                }
            })
    }

    /**
     * check up firmware
     */
    fun checkNewVersion(loading: Boolean = false) {
        if (isDemo) return
        // loading defaults to false, so a check without arguments shows no loading indicator.
        showLoading(loading)
        TSmartApi.TSmartDevice()?.checkFirmwareVersion(mTBDevice?.deviceId, object :
            HttpUICallback<List<FirmwareUpdateVersion>>(checkVersionLiveData) {})
    }

    /**
     * get device Detail
     */
    fun getDeviceDetail() {
        if (isDemo) return
        showLoading(true)
        TSmartApi.TSmartDevice()?.getDeviceInfo(
            mTBDevice?.deviceId,
            object : HttpUICallback<TBDevice>(deviceDetailInfo) {
                override fun onSuccess(task: IHttpBaseTask, t: TBDevice) {
                    super.onSuccess(task, t)
                    // Later calls then use ids from the fetched device instead of the locally
                    // cached one.
                    mTBDevice = t
                }
            })
    }

    /**
     * getDevice Name
     */
    fun getDeviceName(deviceId: String?): String? {
        // Reads only the local device lookup and makes no network request.
        val deviceByDeviceId = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        return deviceByDeviceId?.deviceName
    }
}
