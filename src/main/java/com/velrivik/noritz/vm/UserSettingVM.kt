/*
 * Loads one device by id, publishes it, and copies selected integer data points into separate
 * LiveData streams for a settings screen. getDeviceDetail looks the device up, registers this view
 * model as its Observer, feeds the device's current point map through update once, and subscribes
 * to the device's MQTT data topic. Later device notifications reach update with the changed keys.
 * sendDataPoint writes one integer back over MQTT, and release drops the topic subscription, so
 * both rely on getDeviceDetail having set mTBDevice first.
 */
package com.velrivik.noritz.vm

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

class UserSettingVM : BaseViewModel(), Observer {
    /**
     * Set only by getDeviceDetail; while null, sendDataPoint returns early and update posts null
     * to any stream it touches.
     */
    var mTBDevice: TBDevice? = null

    val deviceDetailInfo = MutableLiveData<TBDevice>()


    /**
     * 维修时间
     */
    val maintainTimeLiveData = MutableLiveData<Int>()

    /**
     * 燃烧总时间
     */
    val bornTotalTimeLiveData = MutableLiveData<Int>()

    /**
     * 节能
     */
    val powerSaveLiveData = MutableLiveData<Int>()

    /**
     * 水消耗
     */
    val waterConsumptionLiveData = MutableLiveData<Int>()

    /**
     * 过温锁
     */
    val hotLockLiveData = MutableLiveData<Int>()

    /**
     * 最大加热温度
     */
    val maxHeatingTempLiveData = MutableLiveData<Int>()


    /**
     * 最小加热温度
     */
    val minHeatingTempLiveData = MutableLiveData<Int>()


    /**
     * 室外温度校正
     */
    val outdoorTempFixLiveData = MutableLiveData<Int>()


    /**
     * A null or empty id skips the whole method and keeps the previous device. The direct update
     * call fills the LiveData from the current map before any MQTT message arrives.
     */
    fun getDeviceDetail(deviceId: String?) {
        if (!TextUtils.isEmpty(deviceId)) {
            val tSmartDevice = TSmartApi.TSmartDevice()
            mTBDevice = tSmartDevice?.getDeviceByDeviceId(deviceId)
            deviceDetailInfo.postValue(mTBDevice)
            mTBDevice?.addObserver(this)
            update(mTBDevice, mTBDevice?.getPointDataMap())

            mTBDevice?.let {
                AppMqtt.instance().subscribeDeviceDataTopic(it, 0)
            }
        }
    }

    /**
     * Only keys present in arg cause a post, but each value is read again from mTBDevice rather
     * than from the map entry. Keys without a case are ignored, and a missing data point posts
     * null. postValue allows this to run off the main thread.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null) {
            val keyValueMap: Map<String, TBAttributeRec> = arg as Map<String, TBAttributeRec>
            val entries = keyValueMap.entries
            entries.let {
                for (entry in entries) {
                    val key = entry.key
                    when (key) {
                        "MAINTENACE_TIME" -> maintainTimeLiveData.postValue(mTBDevice?.getDataPoint("MAINTENACE_TIME")
                            ?.let { it.getAsNumber().toInt() })
                        "BOILER_BURNING_TIME" -> bornTotalTimeLiveData.postValue(
                            mTBDevice?.getDataPoint("BOILER_BURNING_TIME")?.let { it.getAsNumber().toInt() }
                        )
                        "SAVE_POWER" -> powerSaveLiveData.postValue(mTBDevice?.getDataPoint("SAVE_POWER")?.let { it.getAsNumber().toInt() })
                        "WATER_VOLUME" -> waterConsumptionLiveData.postValue(
                            mTBDevice?.getDataPoint("WATER_VOLUME")?.let { it.getAsNumber().toInt() }
                        )
                        "OVER_TEMP_LOCK" -> hotLockLiveData.postValue(mTBDevice?.getDataPoint("OVER_TEMP_LOCK")?.let { it.getAsNumber().toInt() })
                        "PARAM_ID_BOILER_CH_SET_RANGE_DOWN" -> minHeatingTempLiveData.postValue(mTBDevice?.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_DOWN")?.let { it.getAsNumber().toInt() })
                        "PARAM_ID_BOILER_CH_SET_RANGE_UP" -> maxHeatingTempLiveData.postValue(
                            mTBDevice?.getDataPoint("PARAM_ID_BOILER_CH_SET_RANGE_UP")?.let { it.getAsNumber().toInt() }
                        )
                        "GOOUT_MODE_CORRECTING_TEMP" -> outdoorTempFixLiveData.postValue(mTBDevice?.getDataPoint("GOOUT_MODE_CORRECTING_TEMP")?.let { it.getAsNumber().toInt() })
                    }
                }
            }
        }
    }

    /**
     * Builds a one-element attribute list whose index and type come from the device's data point
     * for key. If the device has no such point, both are set from null.
     */
    fun sendDataPoint(key: String, value: Int) {
        Log.d("xxx", "sendDataPoint key【" + key + "】  value【" + value + "】")
        if (mTBDevice == null) return
        val list: MutableList<TBAttribute?> = arrayListOf()
        val attr: TBAttribute = TBAttribute.newTBAttribute()
        attr.setI(mTBDevice?.getDataPoint(key)?.getPointIndex())
        attr.setT(mTBDevice?.getDataPoint(key)?.getType())
        attr.setV(value)
        list.add(attr)
        AppMqtt.instance().sendDataPoint(mTBDevice, list, null)
    }


    /**
     * Undoes only the MQTT subscription. The observer registration and mTBDevice stay in place.
     */
    fun release() {
        mTBDevice?.let {
            AppMqtt.instance().unSubscribeDeviceDataTopic(it)
        }
    }
}
