/*
 * Loads one device by id, keeps its latest data-point values in a single NoritzEntity and
 * publishes them through LiveData, and sends single-value commands to the device over MQTT.
 * getDeviceDetail must run first: it sets mTBDevice, registers this view model as the device's
 * Observer and seeds state with an immediate update call. After that, each device notification
 * goes through update, which copies the reported keys into noritzBean and posts it. The
 * sendDataPoint overloads read the point's index and type from that same device, so they return
 * without sending while no device is loaded.
 */
package com.velrivik.noritz.vm

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.MqttSendCommonCallback
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

class MaintainTimeVM : BaseViewModel(), Observer {

    /**
     * Set only by getDeviceDetail; every other method reads the device through it.
     */
    var mTBDevice: TBDevice? = null
    private var mFamilyEntity: FamilyEntity? = null
    /**
     * One instance for the whole view model, changed field by field on each update and re-posted
     * as that same object.
     */
    var noritzBean = NoritzEntity()
    val deviceDetailInfo = MutableLiveData<TBDevice>()
    val noritzBeanLivaData = MutableLiveData<NoritzEntity>()
    val maintainTimeLivaData = MutableLiveData<Int>()
    val waterPressureLivaData = MutableLiveData<Int>()
    val errorLivaData = MutableLiveData<Int>()
    val onSendCompleteLivaData = MutableLiveData<Boolean>()
    val onlineLiveData = MutableLiveData<Boolean>()


    /**
     * 获取设备详情
     */
    fun getDeviceDetail(deviceId: String?) {
        // Null or empty ids return at once, leaving the current device, observer and subscription
        // as they are.
        if (TextUtils.isEmpty(deviceId)) {
            return
        }

        val tBDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        mTBDevice = tBDevice
        // Posted even when the lookup found nothing, so observers may receive null.
        deviceDetailInfo.postValue(tBDevice)
        mTBDevice?.addObserver(this)
        // Runs update once with the device's current point map so the LiveData fields have values
        // before any change notification arrives. With no device the argument is null and update
        // does nothing.
        update(mTBDevice, mTBDevice?.pointDataMap)
        mTBDevice?.let {
            AppMqtt.instance().subscribeDeviceDataTopic(it, 0)
        }
    }


    /**
     * Only the keys of the map are used. Each value is read again from mTBDevice with
     * getDataPoint, so the bean gets the device's current value. The cast is unchecked, so a
     * non-map argument throws ClassCastException.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null) {
            val map = arg as Map<String, TBAttributeRec>
            for ((key, _) in map) {
                // Keys not listed below are skipped. Each numeric branch expects its data point to
                // exist, because the !! throws NullPointerException when it does not.
                when (key) {
                    "GOOUT_FLG" -> {
                        val dataPoint = mTBDevice?.getDataPoint("GOOUT_FLG")
                        noritzBean?.outModeFlag = dataPoint?.asNumber?.toInt()!!
                    }
                    "GOOUT_MODE_TIME" -> {
                        val dataPoint = mTBDevice?.getDataPoint("GOOUT_MODE_TIME")
                        noritzBean?.outTimeSetting = dataPoint?.asNumber?.toInt()!!
                    }
                    "PANEL_STATUS" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PANEL_STATUS")
                        noritzBean?.panelStatus = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_WATER_PRESSURE" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_WATER_PRESSURE")
                        noritzBean?.waterPressure = dataPoint?.asNumber?.toInt()!!
                        val waterPressureModel = mTBDevice?.getDataPoint("PARAM_ID_BOILER_WATER_PRESSURE")?.asNumber
                        // Water pressure is also posted on its own LiveData, so screens can watch
                        // it without reading the whole bean.
                        waterPressureLivaData.postValue(waterPressureModel!!.toInt())
                    }
                    "PREHEAT_ONOFF" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PREHEAT_ONOFF")
                        noritzBean?.preHeating = dataPoint?.asNumber?.toInt()!!
                    }
                    "CUSTOM_TIMING_MODE_SELECT" -> {
                        val dataPoint = mTBDevice?.getDataPoint("CUSTOM_TIMING_MODE_SELECT")
                        noritzBean?.timingModeSetting = dataPoint?.asNumber?.toInt()!!
                    }
                    "CUSTOM_WARM_TIME_PERIOD" -> {
                        val dataPoint = mTBDevice?.getDataPoint("CUSTOM_WARM_TIME_PERIOD")
                        // The only text field. It has no !!, so a missing point stores null here.
                        noritzBean?.timingTimeSetting = dataPoint?.asString
                    }
                    "PARAM_ID_BOILER_CH_SET_RANGE_DOWN" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_DOWN")
                        noritzBean?.minHeatingTemp = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_CH_SET_RANGE_UP" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_UP")
                        noritzBean?.maxHeatingTemp = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_CH_TRG_TEMP" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_CH_TRG_TEMP")
                        noritzBean?.heatWaterTargetTemp = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_DHW_SET_RANGE_DOWN" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_DOWN")
                        noritzBean?.minLifeTemp = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_DHW_SET_RANGE_UP" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_DHW_SET_RANGE_UP")
                        noritzBean?.maxLifeTemp = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_DHW_TRG_TEMP" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_DHW_TRG_TEMP")
                        noritzBean?.bathWaterTargetTemp = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_FILE_STATUS" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_FILE_STATUS")
                        noritzBean?.fireStatus = dataPoint?.asNumber?.toInt()!!
                    }
                    "PARAM_ID_BOILER_WORK_MODE" -> {
                        val dataPoint = mTBDevice?.getDataPoint("PARAM_ID_BOILER_WORK_MODE")
                        noritzBean?.runModeFlg = dataPoint?.asNumber?.toInt()!!
                    }
                    "MAL_FUNCTION" -> {
                        val errorModel = mTBDevice?.getDataPoint("MAL_FUNCTION")?.asNumber?.toInt()
                        // Posted before the bean is updated, and without !!, so errorLivaData can
                        // receive null even though the next line throws for a missing point.
                        errorLivaData.postValue(errorModel)
                        val dataPoint = mTBDevice?.getDataPoint("MAL_FUNCTION")
                        noritzBean?.errorCode = dataPoint?.asNumber?.toInt()!!
                    }
                    "SYS_WORK_MODE" -> {
                        val dataPoint = mTBDevice?.getDataPoint("SYS_WORK_MODE")
                        noritzBean?.heatSystemMode = dataPoint?.asNumber?.toInt()!!
                    }
                    "MAINTENACE_TIME" -> {
                        val dataPoint = mTBDevice?.getDataPoint("MAINTENACE_TIME")
                        noritzBean?.maintainTime = dataPoint!!.asNumber.toInt()
                        val errorModel = mTBDevice?.getDataPoint("MAINTENACE_TIME")!!.asNumber.toInt()
                        // Maintenance time is also posted on its own LiveData, as in the water
                        // pressure branch.
                        maintainTimeLivaData.postValue(errorModel)
                    }
                }
            }
            // Posted once per notification, after the loop, even when no key matched. postValue
            // can be called from any thread and delivers on the main thread, and values posted
            // close together may collapse to the last one.
            noritzBeanLivaData.postValue(noritzBean)
        }
    }

    /**
     * 发送移动指令数据
     */
    fun sendDataPoint(key: String, value: Int) {

        // Logged before the device check, so calls that send nothing are also logged.
        Log.d("xxx", "sendDataPoint key【$key】  value【$value】")
        if (mTBDevice == null) {
            return
        }
        val at = TBAttribute.newTBAttribute()
        val pointIndex = mTBDevice?.getDataPoint(key)?.pointIndex
        at.i = pointIndex
        // The type comes from the device's own data point. An unknown key throws here because of
        // the !!.
        at.t = mTBDevice?.getDataPoint(key)!!.type
        at.v = value
        val attributeList = ArrayList<TBAttribute>()
        attributeList.add(at)
        // No callback is passed, so this overload never posts to onSendCompleteLivaData.
        AppMqtt.instance().sendDataPoint(mTBDevice, attributeList, null)
    }

    /**
     * 发送移动指令数据
     */
    fun sendDataPoint(key: String, value: String) {

        Log.d("xxx", "sendDataPoint key【$key】  value【$value】")
        if (mTBDevice == null) {
            return
        }
        val at = TBAttribute.newTBAttribute()
        val pointIndex = mTBDevice?.getDataPoint(key)!!.pointIndex
        at.i = pointIndex
        at.t = mTBDevice!!.getDataPoint(key).type
        at.v = value
        val attributeList = ArrayList<TBAttribute>()
        attributeList.add(at)
        // onSendComplete posts true after the send, so the UI learns that a text command such as a
        // time period has gone out.
        AppMqtt.instance().sendDataPoint(mTBDevice, attributeList, object : MqttSendCommonCallback() {
            override fun onSendComplete(mqttCommand: MqttCommand?) {
                super.onSendComplete(mqttCommand)
                onSendCompleteLivaData.postValue(true)
            }
        })
    }


    fun getDeviceName(deviceId: String?): String? {
        // This lookup does not check for an empty id and does not change mTBDevice. It returns
        // null when no device matches.
        val tBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        return tBDevice?.deviceName
    }

}
