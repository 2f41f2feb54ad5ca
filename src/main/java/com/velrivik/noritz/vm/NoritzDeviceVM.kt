/*
 * Holds the live state of one boiler device for a screen and lets that screen send settings back
 * to it. The device is looked up once by id. Its stored data points are copied into a
 * NoritzEntity, and later MQTT attribute pushes keep overwriting the same entity, which is
 * published through LiveData each time. The callback is registered and the topic subscribed only
 * after the lookup succeeds, and onCleared undoes both. The sendDataPoint overloads resolve a key
 * to its point index and type on the cached device before publishing.
 */
package com.velrivik.noritz.vm

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.noritz.R
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Keeps one device per instance: the fields below are filled by getDeviceDetail and are then
 * shared by the MQTT callback, the snapshot reader and the send methods.
 */
class NoritzDeviceVM : BaseViewModel() {
    /**
     * Assigned only when the lookup returns a device, so every reader other than the callback must
     * check isInitialized first.
     */
    lateinit var mTBDevice: TBDevice
    private var mFamilyEntity: FamilyEntity? = null
    /**
     * One mutable instance for the whole ViewModel life; the snapshot and every push write into
     * it, and the same reference is posted again each time.
     */
    var noritzBean: NoritzEntity = NoritzEntity()
    /**
     * Receives the raw lookup result, null included, so an observer can tell when a device was not
     * found.
     */
    val deviceDetailInfo: MutableLiveData<TBDevice> = MutableLiveData()
    val noritzBeanLivaData: MutableLiveData<NoritzEntity> = MutableLiveData()
    /**
     * Posted only from MQTT pushes, never from the initial snapshot.
     */
    val maintainTimeLivaData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Posted only from the initial snapshot; later pressure pushes update noritzBean but not this
     * LiveData.
     */
    val waterPressureLivaData: MutableLiveData<Int> = MutableLiveData()
    val waterPressureReportLivaData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Posted only from MQTT pushes of the fault key.
     */
    val errorLivaData: MutableLiveData<Int> = MutableLiveData()


    /**
     * Stores the family, then loads the device only when the network is reachable; otherwise it
     * shows a toast and leaves mTBDevice unset.
     */
    fun init(context: Context, deviceId: String?, familyEntity: FamilyEntity) {
        mFamilyEntity = familyEntity
        Log.i("devuser", "init");
        if (NetWorkUtil.isNetworkAvailable(context)) {

            getDeviceDetail(deviceId)

        } else {
            showToast(context.getString(R.string.noritz_network_error))
        }

    }

    /**
     * Runs in order: lookup, publish the result, stop on null, cache the device, register the
     * callback, copy the snapshot, then subscribe to its data topic.
     */
    fun getDeviceDetail(deviceId: String?) {
        // A null or empty id returns before any LiveData is posted.
        if (TextUtils.isEmpty(deviceId)) {
            return
        }

        var deviceByDeviceId =
            TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        // Posted before the null check so observers see the failed lookup as well.
        deviceDetailInfo.postValue(deviceByDeviceId)
        if (deviceByDeviceId == null) return
        mTBDevice = deviceByDeviceId
        Log.d(
            "xxx",
            "获取设备详情：" + Gson().toJson(mTBDevice.pointDataMap["PANEL_STATUS"]) + "  在线：" + mTBDevice.isOnline
        )
        // The callback dereferences mTBDevice without a check, which holds only because it is
        // registered after the assignment above.
        AppMqtt.instance().registerDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)
        getDeviceDetailInfo(mTBDevice)
        AppMqtt.instance().subscribeDeviceDataTopic(mTBDevice, 0)
    }

    /**
     * Unregisters even when init never registered the callback; the topic is unsubscribed only if
     * a device was cached.
     */
    override fun onCleared() {
        AppMqtt.instance().unregisterDeviceAttributeUpdateCallback(mDeviceAttribueUpdateCallback)
        if (::mTBDevice.isInitialized) AppMqtt.instance().unSubscribeDeviceDataTopic(mTBDevice)
        super.onCleared()
    }

    /**
     * Receives attribute updates, applies each known key to noritzBean and publishes the result;
     * unknown keys are skipped.
     */
    private val mDeviceAttribueUpdateCallback: DeviceAttribueUpdateCallback =
        object : DeviceAttribueUpdateCallback {
            override fun onDeviceAttributeUpdate(response: MqttResponse<List<MqttDataRec>>?) {
                if (response != null) {
                    // Only handle updates coming from this device or its gateway
                    if (mTBDevice.deviceUid != response!!.common!!.uid && mTBDevice.gateway?.uid != response!!.common!!.uid
                    ) {
                        return
                    }
                    // A response may carry several records; each one is applied in turn.
                    for (mqttDataRec in response.data!!) {
                        // Only the key is taken from each entry; its value is read again through
                        // command[key] in every branch.
                        for ((key) in mqttDataRec.command!!) {
                            if (key == null) continue
                            // Numeric keys are read with asNumber.toInt(); CUSTOM_WARM_TIME_PERIOD
                            // is kept as a string.
                            when (key) {
                                "PARAM_ID_BOILER_CH_SET_RANGE_DOWN" -> noritzBean.minHeatingTemp =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "WATER_PRESSURE_REPORT" -> {
                                    // Unlike the snapshot path, this key is also pushed to its own
                                    // LiveData.
                                    noritzBean.waterPressureReport =
                                        mqttDataRec.command!![key]!!.asNumber.toInt()
                                    waterPressureReportLivaData.postValue(mqttDataRec.command!![key]!!.asNumber.toInt())
                                }
                                "PARAM_ID_BOILER_WATER_PRESSURE" -> noritzBean.waterPressure =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_CH_SET_RANGE_UP" -> noritzBean.maxHeatingTemp =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_DHW_SET_RANGE_DOWN" -> noritzBean.minLifeTemp =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_DHW_SET_RANGE_UP" -> noritzBean.maxLifeTemp =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_DHW_TRG_TEMP" -> noritzBean.bathWaterTargetTemp =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_CH_TRG_TEMP" -> noritzBean.heatWaterTargetTemp =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_WORK_MODE" -> noritzBean.runModeFlg =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "SYS_WORK_MODE" -> noritzBean.heatSystemMode =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "GOOUT_MODE_TIME" -> noritzBean.outTimeSetting =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "CUSTOM_WARM_TIME_PERIOD" -> noritzBean.timingTimeSetting =
                                    mqttDataRec.command!![key]!!.asString
                                "CUSTOM_TIMING_MODE_SELECT" -> noritzBean.timingModeSetting =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PARAM_ID_BOILER_FILE_STATUS" -> noritzBean.fireStatus =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PREHEAT_ONOFF" -> noritzBean.preHeating =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "PANEL_STATUS" -> noritzBean.panelStatus =
                                    mqttDataRec.command!![key]!!.asNumber.toInt()
                                "MAL_FUNCTION" -> {
                                    // The fault code goes to errorLivaData before it is stored, so
                                    // observers of either source see the same value.
                                    errorLivaData.postValue(mqttDataRec.command!![key]!!.asNumber.toInt())
                                    noritzBean.errorCode =
                                        mqttDataRec.command!![key]!!.asNumber.toInt()
                                }
                                "MAINTENACE_TIME" -> {
                                    // The maintenance value is stored and also pushed separately,
                                    // which happens only on MQTT updates.
                                    noritzBean.maintainTime =
                                        mqttDataRec.command!![key]!!.asNumber.toInt()

                                    maintainTimeLivaData.postValue(mqttDataRec.command!![key]!!.asNumber.toInt())
                                }
                            }
                        }
                        // Posted once per record rather than once per response, so a response with
                        // three records triggers three posts of the same object.
                        noritzBeanLivaData.postValue(noritzBean)
                    }
                }
            }
        }


    /**
     * Fills noritzBean from the device's cached point map, then posts it once; keys missing from
     * the map leave the earlier field values unchanged.
     */
    private fun getDeviceDetailInfo(tbDevice: TBDevice) {
        // The online flag is set only here, so later pushes do not change it.
        noritzBean.isOnline = tbDevice.isOnline
        val dataPointMap = tbDevice.pointDataMap
        // Only the map keys are used; each branch fetches its value again through getDataPoint
        // with the same literal key.
        for ((key) in dataPointMap) {
            when (key) {
                "PARAM_ID_BOILER_CH_SET_RANGE_DOWN" -> noritzBean.minHeatingTemp =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_DOWN").asNumber.toInt()
                "PARAM_ID_BOILER_WATER_PRESSURE" -> {
                    noritzBean.waterPressure =
                        tbDevice.getDataPoint("PARAM_ID_BOILER_WATER_PRESSURE").asNumber.toInt()

                    // Reads mTBDevice instead of tbDevice; the only caller passes mTBDevice, so
                    // both refer to the same object.
                    waterPressureLivaData.postValue(mTBDevice.getDataPoint("PARAM_ID_BOILER_WATER_PRESSURE").asNumber.toInt())
                }
                "WATER_PRESSURE_REPORT" -> noritzBean.waterPressureReport =
                    tbDevice.getDataPoint("WATER_PRESSURE_REPORT").asNumber.toInt()
                "PARAM_ID_BOILER_CH_SET_RANGE_UP" -> noritzBean.maxHeatingTemp =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_UP").asNumber.toInt()
                "PARAM_ID_BOILER_DHW_SET_RANGE_DOWN" -> noritzBean.minLifeTemp =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_DOWN").asNumber.toInt()
                "PARAM_ID_BOILER_DHW_SET_RANGE_UP" -> noritzBean.maxLifeTemp =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_UP").asNumber.toInt()
                "PARAM_ID_BOILER_DHW_TRG_TEMP" -> noritzBean.bathWaterTargetTemp =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_DHW_TRG_TEMP").asNumber.toInt()
                "PARAM_ID_BOILER_CH_TRG_TEMP" -> noritzBean.heatWaterTargetTemp =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_CH_TRG_TEMP").asNumber.toInt()
                "PARAM_ID_BOILER_WORK_MODE" -> noritzBean.runModeFlg =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_WORK_MODE").asNumber.toInt()
                "GOOUT_MODE_TIME" -> noritzBean.outTimeSetting =
                    tbDevice.getDataPoint("GOOUT_MODE_TIME").asNumber.toInt()
                "CUSTOM_WARM_TIME_PERIOD" -> noritzBean.timingTimeSetting =
                    tbDevice.getDataPoint("CUSTOM_WARM_TIME_PERIOD").asString
                "SYS_WORK_MODE" -> noritzBean.heatSystemMode =
                    tbDevice.getDataPoint("SYS_WORK_MODE").asNumber.toInt()
                "CUSTOM_TIMING_MODE_SELECT" -> noritzBean.timingModeSetting =
                    tbDevice.getDataPoint("CUSTOM_TIMING_MODE_SELECT").asNumber.toInt()
                "PARAM_ID_BOILER_FILE_STATUS" -> noritzBean.fireStatus =
                    tbDevice.getDataPoint("PARAM_ID_BOILER_FILE_STATUS").asNumber.toInt()
                "MAL_FUNCTION" -> noritzBean.errorCode =
                    tbDevice.getDataPoint("MAL_FUNCTION").asNumber.toInt()
                "PREHEAT_ONOFF" -> noritzBean.preHeating =
                    tbDevice.getDataPoint("PREHEAT_ONOFF").asNumber.toInt()
                "PANEL_STATUS" -> noritzBean.panelStatus =
                    tbDevice.getDataPoint("PANEL_STATUS").asNumber.toInt()
            }
        }
        // A single post after all keys have been applied, unlike the per-record posts in the
        // callback.
        noritzBeanLivaData.postValue(noritzBean)
    }

    /**
     * Sends one integer attribute without a result callback; nothing is sent until a device has
     * been loaded.
     */
    fun sendDataPoint(key: String, value: Int) {
        Log.d("xxx", "sendDataPoint key【$key】  value【$value】")
        if (!this::mTBDevice.isInitialized) return
        val attributes: MutableList<TBAttribute> = ArrayList()
        val attribute: TBAttribute = TBAttribute.newTBAttribute()
        // Looks the key up twice, once for the index and once for the type, so the key must exist
        // in the device's point map.
        attribute.setI(mTBDevice.getDataPoint(key).pointIndex)
        attribute.setT(mTBDevice.getDataPoint(key).type)
        attribute.setV(value)
        attributes.add(attribute)
        AppMqtt.instance().sendDataPoint(mTBDevice, attributes, null)
    }

    /**
     * Same flow as the integer version, but with a callback that reports the send result for byte
     * values.
     */
    fun sendDataPoint(key: String, value: Array<Byte>) {
        Log.d("xxx", "sendDataPoint key【$key】  value【$value】")
        if (!this::mTBDevice.isInitialized) return
        val attributes: MutableList<TBAttribute> = ArrayList()
        val attribute: TBAttribute = TBAttribute.newTBAttribute()
        attribute.setI(mTBDevice.getDataPoint(key).pointIndex)
        attribute.setT(mTBDevice.getDataPoint(key).type)
        attribute.setV(value)
        attributes.add(attribute)
        // Each call creates a new SendBytesDataPointCallback instance.
        AppMqtt.instance().sendDataPoint(mTBDevice, attributes, SendBytesDataPointCallback())
    }

    /**
     * String variant; it uses the same lookup as the other two and its own result callback.
     */
    fun sendDataPoint(key: String, value: String) {
        Log.d("xxx", "sendDataPoint key【$key】  value【$value】")
        if (!this::mTBDevice.isInitialized) return
        val attributes: MutableList<TBAttribute> = ArrayList()
        val attribute: TBAttribute = TBAttribute.newTBAttribute()
        attribute.setI(mTBDevice.getDataPoint(key).pointIndex)
        attribute.setT(mTBDevice.getDataPoint(key).type)
        attribute.setV(value)
        attributes.add(attribute)
        AppMqtt.instance().sendDataPoint(mTBDevice, attributes, SendStringDataPointCallback())
    }

    /**
     * 获取设备名称
     */
    fun getDeviceName(deviceId: String?): String? {
        // Runs a fresh lookup on every call and does not touch mTBDevice, so it works before init
        // and for other ids.
        val tbDevice =
            TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        return tbDevice?.deviceName
    }

    /**
     * Maps a fault code to fixed Chinese text; codes not listed, 0 among them, return an empty
     * string rather than null.
     */
    fun getErrorMsg(errorCode: Int): String? {
        var errorUI: String? = ""
        Log.d("xxx", " errorUI errorCode:$errorCode")
        when (errorCode) {
            1 -> errorUI = "生活热水连续燃烧时间达至设定值"
            10 -> errorUI = "燃烧异常"
            11 -> errorUI = "点火失败"
            12 -> errorUI = "中途熄火安全装置动作（检测不到火焰）"
            14 -> errorUI = "过热防止安全动作（温度熔断器）"
            16 -> errorUI = "生活热水水温超过90℃"
            20 -> errorUI = "机械温控器过热保护"
            30 -> errorUI = "F点水温传感器异常"
            31 -> errorUI = "生活进水温度传感器故障"
            32 -> errorUI = "生活热水温度传感器故障或过热"
            // Codes 36 and 37 return identical text, so the UI cannot tell them apart.
            36 -> errorUI = "热交换器出口温度传感器异常"
            37 -> errorUI = "热交换器出口温度传感器异常"
            43 -> errorUI = "水压开关故障"
            54 -> errorUI = "补水故障"
            61 -> errorUI = "风压/风机故障"
            65 -> errorUI = "水量伺服器故障"
            70 -> errorUI = "EEPROM故障"
            72 -> errorUI = "中途熄火安全装置电路异常（疑似火焰）"
            88 -> errorUI = "点检年限警告"
            90 -> errorUI = "逆压检测"
            99 -> errorUI = "器具寿命达上限"
            // 760 is the only multi-digit code; every other code listed is between 1 and 99.
            760 -> errorUI = "主控基板故障"
        }
        return errorUI
    }
}
