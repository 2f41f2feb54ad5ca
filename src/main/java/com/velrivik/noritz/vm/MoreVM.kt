/*
 * Holds one boiler device's state and account actions for a settings screen. init looks up the
 * device, seeds noritzBean from its current data points, subscribes to the device's data topic and
 * starts a firmware check. After that, the device pushes changes through update, which rewrites
 * the affected fields and reposts the same bean. Most other methods each start one cloud request
 * (unbind, rename, version check, detail, user guide) whose callback is given a LiveData field,
 * and sendDataPoint writes a single value back over MQTT. init should run first, because most
 * requests read mTBDevice and onCleared removes the observer that init registers.
 */
package com.velrivik.noritz.vm

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.DeviceVersionEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

import org.json.JSONObject

class MoreVM : BaseViewModel(), Observer {
    /**
     * lateinit: set by init, or filled from the current family by unBindDevice and
     * modifyDeviceName when init never ran.
     */
    lateinit var mFamilyEntity: FamilyEntity
    val unbindLiveData = MutableLiveData<JsonObject>()
    val modifyNameLiveData = MutableLiveData<String>()
    /**
     * Null until init finds the device. It stays null for an unknown id, and the requests then
     * pass a null id.
     */
    var mTBDevice: TBDevice? = null
    var deviceId = ""
    val checkVersionLiveData = MutableLiveData<List<FirmwareUpdateVersion>>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()
    var listGuideData = MutableLiveData<List<UserGuideData>>()

    /**
     * A single instance is changed in place and reposted, so observers of noritzBeanLivaData
     * receive the same object each time rather than a snapshot.
     */
    var noritzBean: NoritzEntity = NoritzEntity()
    val noritzBeanLivaData = MutableLiveData<NoritzEntity>()

    fun init(deviceId: String?, familyEntity: FamilyEntity) {

        // An unknown id gives null here. null is still posted to deviceDetailInfo, but the rest of
        // init is then skipped.
        this.mTBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        this.mFamilyEntity = familyEntity
        deviceDetailInfo.postValue(mTBDevice)
        if (mTBDevice != null) {
            // Registering lets update receive change maps from the device until onCleared removes
            // this observer.
            mTBDevice?.addObserver(this)
        }
        mTBDevice?.also {
            // Seeding runs before the MQTT subscription and the version check, so the bean holds
            // the device's cached values first.
            getDeviceDetailInfo(it)

            AppMqtt.instance().subscribeDeviceDataTopic(mTBDevice!!, 0)
            // Passing true shows the loading indicator while the firmware check runs as the screen
            // opens.
            checkNewVersion(true)
        }
    }

    /**
     * Seeds the bean from every data point the device already holds. Each key of pointDataMap is
     * matched against the known names and its value is re-read with getDataPoint; unlisted keys
     * are ignored, and one post follows the loop. Unlike update, it does not read MAINTENACE_TIME.
     * Example: a map holding only PANEL_STATUS and SYS_WORK_MODE sets panelStatus and
     * heatSystemMode and leaves every other field at its earlier value.
     */
    private fun getDeviceDetailInfo(it: TBDevice) {
        noritzBean?.isOnline = it.isOnline
        it.pointDataMap.forEach { (key, value) ->
            when (key) {
                "PARAM_ID_BOILER_CH_SET_RANGE_DOWN" -> {
                    noritzBean?.minHeatingTemp = it.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_DOWN").asNumber.toInt()
                }
                "PANEL_STATUS" -> {
                    noritzBean?.panelStatus = it.getDataPoint("PANEL_STATUS").asNumber.toInt()
                }
                "PARAM_ID_BOILER_FILE_STATUS" -> {
                    noritzBean?.fireStatus = it.getDataPoint("PARAM_ID_BOILER_FILE_STATUS").asNumber.toInt()
                }
                "PARAM_ID_BOILER_WATER_PRESSURE" -> {
                    noritzBean?.waterPressure = it.getDataPoint("PARAM_ID_BOILER_WATER_PRESSURE").asNumber.toInt()
                }
                "SYS_WORK_MODE" -> {
                    noritzBean?.heatSystemMode = it.getDataPoint("SYS_WORK_MODE").asNumber.toInt()
                }
                "PARAM_ID_BOILER_DHW_SET_RANGE_DOWN" -> {
                    noritzBean?.minLifeTemp = it.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_DOWN").asNumber.toInt()
                }
                "CUSTOM_TIMING_MODE_SELECT" -> {
                    noritzBean?.timingModeSetting = it.getDataPoint("CUSTOM_TIMING_MODE_SELECT").asNumber.toInt()
                }
                "PARAM_ID_BOILER_CH_SET_RANGE_UP" -> {
                    noritzBean?.maxHeatingTemp = it.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_UP").asNumber.toInt()
                }
                "MAL_FUNCTION" -> {
                    noritzBean?.errorCode = it.getDataPoint("MAL_FUNCTION").asNumber.toInt()
                }
                "PARAM_ID_BOILER_DHW_TRG_TEMP" -> {
                    noritzBean?.bathWaterTargetTemp = it.getDataPoint("PARAM_ID_BOILER_DHW_TRG_TEMP").asNumber.toInt()
                }
                "PREHEAT_ONOFF" -> {
                    noritzBean?.preHeating = it.getDataPoint("PREHEAT_ONOFF").asNumber.toInt()
                }
                "PARAM_ID_BOILER_WORK_MODE" -> {
                    noritzBean?.runModeFlg = it.getDataPoint("PARAM_ID_BOILER_WORK_MODE").asNumber.toInt()
                }
                "PARAM_ID_BOILER_DHW_SET_RANGE_UP" -> {
                    noritzBean?.maxLifeTemp = it.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_UP").asNumber.toInt()
                }
                "PARAM_ID_BOILER_CH_TRG_TEMP" -> {
                    noritzBean?.heatWaterTargetTemp = it.getDataPoint("PARAM_ID_BOILER_CH_TRG_TEMP").asNumber.toInt()
                }
                "CUSTOM_WARM_TIME_PERIOD" -> {
                    // This is the only field stored as a string; the custom heating period is kept
                    // as the raw text of the point.
                    noritzBean?.timingTimeSetting = it.getDataPoint("CUSTOM_WARM_TIME_PERIOD").asString
                }
                "GOOUT_MODE_TIME" -> {
                    noritzBean?.outTimeSetting = it.getDataPoint("GOOUT_MODE_TIME").asNumber.toInt()
                }
            }
        }
        noritzBeanLivaData.postValue(noritzBean)
    }

    /**
     * Called by the device with a map of changed keys. Only those keys are refreshed, and each
     * value is re-read from mTBDevice rather than taken from the map entry. A null arg changes
     * nothing and posts nothing; a device-side change therefore needs mTBDevice to be non-null.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null) {
            (arg as Map<String, TBAttributeRec>).forEach { (key, value) ->
                when (key) {
                    "PANEL_STATUS" -> {
                        //面板状态
                        noritzBean?.panelStatus = mTBDevice!!.getDataPoint("PANEL_STATUS").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_WATER_PRESSURE" -> {
                        //热水管水压
                        noritzBean?.waterPressure = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_WATER_PRESSURE").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_DHW_SET_RANGE_UP" -> {
                        //热水最大水温
                        noritzBean?.maxLifeTemp = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_UP").asNumber.toInt()
                    }
                    "SYS_WORK_MODE" -> {
                        //供热水/供暖模式
                        noritzBean?.heatSystemMode = mTBDevice!!.getDataPoint("SYS_WORK_MODE").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_DHW_SET_RANGE_DOWN" -> {
                        //热水最小水温
                        noritzBean?.minLifeTemp = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_DOWN").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_FILE_STATUS" -> {
                        //燃烧状态
                        noritzBean?.fireStatus = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_FILE_STATUS").asNumber.toInt()
                    }
                    "CUSTOM_TIMING_MODE_SELECT" -> {
                        //定时模式
                        noritzBean?.timingModeSetting = mTBDevice!!.getDataPoint("CUSTOM_TIMING_MODE_SELECT").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_CH_SET_RANGE_DOWN" -> {
                        //最小供暖温度
                        noritzBean?.minHeatingTemp = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_DOWN").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_CH_SET_RANGE_UP" -> {
                        //最大供暖温度
                        noritzBean?.maxHeatingTemp = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_UP").asNumber.toInt()
                    }

                    "MAL_FUNCTION" -> {
                        //故障码
                        noritzBean?.errorCode = mTBDevice!!.getDataPoint("MAL_FUNCTION").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_DHW_TRG_TEMP" -> {
                        //热水目标温度
                        noritzBean?.bathWaterTargetTemp = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_DHW_TRG_TEMP").asNumber.toInt()
                    }
                    "PREHEAT_ONOFF" -> {
                        //预热
                        noritzBean?.preHeating = mTBDevice!!.getDataPoint("PREHEAT_ONOFF").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_WORK_MODE" -> {
                        //运行模式
                        noritzBean?.runModeFlg = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_WORK_MODE").asNumber.toInt()
                    }
                    "MAINTENACE_TIME" -> {
                        //维护时间
                        noritzBean?.maintainTime = mTBDevice!!.getDataPoint("MAINTENACE_TIME").asNumber.toInt()
                    }
                    "PARAM_ID_BOILER_CH_TRG_TEMP" -> {
                        //供暖目标温度
                        noritzBean?.heatWaterTargetTemp = mTBDevice!!.getDataPoint("PARAM_ID_BOILER_CH_TRG_TEMP").asNumber.toInt()
                    }
                    "CUSTOM_WARM_TIME_PERIOD" -> {
                        //供暖时段自定义设置
                        noritzBean?.timingTimeSetting = mTBDevice!!.getDataPoint("CUSTOM_WARM_TIME_PERIOD").asString
                    }
                    "GOOUT_MODE_TIME" -> {
                        //外出模式时间
                        noritzBean?.outTimeSetting = mTBDevice!!.getDataPoint("GOOUT_MODE_TIME").asNumber.toInt()
                    }

                }
            }
            // Posted once per change batch, after all keys in it are applied.
            noritzBeanLivaData.postValue(noritzBean)
        }
    }


    fun unBindDevice() {
        // The isInitialized check avoids the exception lateinit throws when init was never called;
        // the current family is used instead.
        if (!this::mFamilyEntity.isInitialized) {
            mFamilyEntity = TSmartApi.TSmartFamily().currentFamily
        }
        showLoading(true)
        // Unbind is keyed by deviceUid, while rename, version and detail requests use deviceId.
        // The callback is given unbindLiveData for the response.
        TSmartApi.TSmartDevice()?.deviceUnbind(
            mFamilyEntity.id, mTBDevice?.deviceUid,
            object : HttpUICallback<JsonObject>(unbindLiveData) {
            })
    }

    fun modifyDeviceName(deviceName: String) {
        if (!this::mFamilyEntity.isInitialized) {
            mFamilyEntity = TSmartApi.TSmartFamily().currentFamily
        }
        showLoading(true)

        TSmartApi.TSmartDevice()?.modifyDeviceName(
            mFamilyEntity.id, mTBDevice?.deviceId, deviceName,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    // The name posted is the one the caller asked for, not a value read from the
                    // response. It is posted only after the base success handling.
                    modifyNameLiveData.postValue(deviceName)


                }
            })
    }

    /**
     * loading decides whether the loading indicator is shown. init passes true; other callers may
     * pass false for a quiet check.
     */
    fun checkNewVersion(loading: Boolean) {
        showLoading(loading)
        TSmartApi.TSmartDevice()?.checkFirmwareVersion(
            mTBDevice?.deviceId,
            object : HttpUICallback<List<FirmwareUpdateVersion>>(checkVersionLiveData) {})

    }

    /**
     * Refreshes the device from the cloud with a callback carrying deviceDetailInfo, then adds the
     * version list to the parsed device by hand. Unlike the other requests, this one shows no
     * loading indicator.
     */
    fun getDeviceDetail() {


        TSmartApi.TSmartDevice()?.getDeviceInfo(
            mTBDevice?.deviceId,
            object : HttpUICallback<TBDevice>(deviceDetailInfo) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: TBDevice) {

                    super.onSuccess(iHttpBaseTask, t)

                    // deviceVersions is read from the raw response and parsed separately
                    var resultContent = iHttpBaseTask.resultContent
                    Log.d("xxx", "resultContent:$resultContent")
                    // The raw response text is parsed a second time here, because deviceVersions
                    // arrives as a string inside the data object.
                    val jsonObject = JSONObject(resultContent);
                    if (jsonObject.has("data")) {
                        val dataObj = jsonObject.optJSONObject("data")
                        var deviceVersion = dataObj.optString("deviceVersions")
                        // An empty value and the literal text null both mean no versions; either
                        // way t.deviceVersions is left as it was.
                        if (!TextUtils.isEmpty(deviceVersion) && "null" != deviceVersion) {
                            val listType = DeviceVersionListType().type
                            val list = Gson().fromJson<Any>(
                                deviceVersion, listType
                            ) as List<*>
                            t.deviceVersions = list as List<DeviceVersionEntity>
                            // notifyObservers is called on the response object t, not on
                            // mTBDevice.
                            t.notifyObservers()

                        }
                    }


                    // Runs even when no versions were parsed, so mTBDevice takes whatever list t
                    // holds at this point.
                    mTBDevice?.deviceVersions = t.deviceVersions
                }


            })

    }

    override fun onCleared() {
        // Removing the observer stops update from being called on a cleared model.
        mTBDevice?.deleteObserver(this)
        super.onCleared()
    }

    /**
     * Looks the name up by id without touching mTBDevice and returns null when no device matches.
     */
    fun getDeviceName(deviceId: String?): String? {
        return TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)?.deviceName
    }

    fun loadUserGuideData(mProduct: TBProduct) {
        showLoading(true)
        // Guides are requested by product type id and product id, so they depend on the product,
        // not on this device.
        TSmartApi.TSmartUser()?.getUserGuideList(mProduct.productTypeId, mProduct.id,
            object : HttpUICallback<List<UserGuideData>>(listGuideData) {
            })
    }


    /**
     * Sends one attribute built from the point index and type of key on the device, plus the new
     * value. key must name a point the device has, because the type lookup is forced non-null.
     * Example: sendDataPoint("PREHEAT_ONOFF", 1) sends a one-element list whose index and type
     * come from the PREHEAT_ONOFF point and whose value is 1.
     */
    fun sendDataPoint(key: String, value: Int) {
        Log.d("xxx", "sendDataPoint key【${key}】  value【${value}】")
        if (mTBDevice == null) return
        val list = ArrayList<TBAttribute>()
        val attribute = TBAttribute.newTBAttribute()
        attribute.i = mTBDevice?.getDataPoint(key)?.pointIndex
        attribute.t = mTBDevice?.getDataPoint(key)!!.type
        attribute.v = value
        list.add(attribute)
        AppMqtt.instance().sendDataPoint(mTBDevice, list, null)
    }


}
