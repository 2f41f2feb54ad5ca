/*
 * Keeps a refrigerator's data-point values in one RefrigeratorEntity, publishes it through
 * LiveData and sends setpoint changes over MQTT. init must run first with a non-empty id: it loads
 * the device, registers this object as the device's Observer, fills the entity from the current
 * point map and subscribes to the device's data topic. Every other method reads mTbDevice, which
 * only init and getDeviceDetail assign. Each update rewrites the entity fields named by the
 * changed keys and posts the same object again. release drops the subscription that init made.
 */
package com.velrivik.refrigeratorlib.vm

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.refrigeratorlib.bean.RefrigeratorEntity
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.ITSmartDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.Observable
import java.util.Observer

class RefrigeratorVM : BaseViewModel(), Observer {
    /**
     * Set only by init, so reading it before a successful init throws.
     */
    lateinit var deviceId: String
    lateinit var mTbDevice: TBDevice
    /**
     * A snapshot taken in init. Neither update nor any other method here refreshes it.
     */
    var online: Boolean = false

    val refrigeratorEntityLiveData = MutableLiveData<RefrigeratorEntity>()
    val deviceDetailInfo = MutableLiveData<TBDevice>()
    val onlineLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * One shared instance that update mutates and reposts, so observers always receive the same
     * reference.
     */
    var mRefrigeratorEntityEntity = RefrigeratorEntity()


    fun init(deviceId: String?) {
        // A null or empty id returns here and leaves the lateinit fields unset, so later calls to
        // the other methods would throw.
        if (TextUtils.isEmpty(deviceId)) {
            return
        }
        this.deviceId = deviceId!!
        mTbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
        online = mTbDevice.isOnline
        onlineLiveData.value = online
        mTbDevice.addObserver(this)
        // Passing the whole point map as the argument fills every field listed below now, without
        // waiting for the first change.
        update(mTbDevice, mTbDevice.pointDataMap)

        AppMqtt.instance().subscribeDeviceDataTopic(mTbDevice, 0)


    }


    /**
     * Only the keys of the map are used, and each value is read again from mTbDevice. For example,
     * a map holding "ChildLock" and "Foo" updates only childLock, ignores "Foo", and then posts.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg != null) {
            val arg1 = arg as Map<String, TBAttributeRec>
            for ((key) in arg1) {
                when (key) {
                    "FreezerTemperature" -> mRefrigeratorEntityEntity.freezerTemperature =
                        mTbDevice.getDataPoint("FreezerTemperature").asNumber.toInt()
                    "FreezerTargetTemperature" -> mRefrigeratorEntityEntity.freezerTargetTemperature =
                        mTbDevice.getDataPoint("FreezerTargetTemperature").asNumber.toInt()
                    "CX" -> mRefrigeratorEntityEntity.cx =
                        mTbDevice.getDataPoint("CX").asString
                    "Error" -> mRefrigeratorEntityEntity.error =
                        mTbDevice.getDataPoint("Error").asNumber.toInt()
                    "FridgeTargetTemperature" -> mRefrigeratorEntityEntity.fridgeTargetTemperature =
                        mTbDevice.getDataPoint("FridgeTargetTemperature").asNumber.toInt()
                    "FridgeTemperature" -> mRefrigeratorEntityEntity.fridgeTemperature =
                        mTbDevice.getDataPoint("FridgeTemperature").asNumber.toInt()
                    "LoadStatus" -> mRefrigeratorEntityEntity.loadStatus =
                        mTbDevice.getDataPoint("LoadStatus").asNumber.toInt()
                    "WorkingMode" -> mRefrigeratorEntityEntity.workingMode =
                        mTbDevice.getDataPoint("WorkingMode").asNumber.toInt()
                    "ChildLock" -> mRefrigeratorEntityEntity.childLock =
                        mTbDevice.getDataPoint("ChildLock").asNumber.toInt()
                }
            }
            // postValue allows this to run off the main thread. Several quick posts may reach
            // observers as one value.
            refrigeratorEntityLiveData.postValue(mRefrigeratorEntityEntity)
        }
    }

    /**
     * Builds a one-element list from the point's index and type in the device definition plus the
     * new value. The entity is not changed here; it changes only through update.
     */
    fun setChildLock(value: Int) {
        Log.d("xxx", "setChildLock value:$value")
        val tbAttributes: MutableList<TBAttribute> = ArrayList()

        val tbAttribute = TBAttribute.newTBAttribute()
        tbAttribute.setI(mTbDevice.getDataPoint("ChildLock").pointIndex)
        tbAttribute.setT(mTbDevice.getDataPoint("ChildLock").type)
        tbAttribute.setV(value)

        tbAttributes.add(tbAttribute)
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * Same steps as setChildLock, applied to the WorkingMode point.
     */
    fun setWorkingMode(value: Int) {
        Log.d("xxx", "setWorkingMode value:$value")
        val tbAttributes: MutableList<TBAttribute> = ArrayList()

        val tbAttribute = TBAttribute.newTBAttribute()
        tbAttribute.setI(mTbDevice.getDataPoint("WorkingMode").pointIndex)
        tbAttribute.setT(mTbDevice.getDataPoint("WorkingMode").type)
        tbAttribute.setV(value)

        tbAttributes.add(tbAttribute)
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * Same steps, applied to the FreezerTargetTemperature point.
     */
    fun setFreezeTargetTemp(value: Int) {
        Log.d("xxx", "setFreezeTargetTemp value:$value")
        val tbAttributes: MutableList<TBAttribute> = ArrayList()

        val tbAttribute =
            TBAttribute.newTBAttribute()
        tbAttribute.setI(mTbDevice.getDataPoint("FreezerTargetTemperature").pointIndex)
        tbAttribute.setT(mTbDevice.getDataPoint("FreezerTargetTemperature").type)
        tbAttribute.setV(value)

        tbAttributes.add(tbAttribute)
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * Same steps, applied to the FridgeTargetTemperature point.
     */
    fun setFridgeTargetTemp(value: Int) {
        Log.d("xxx", "setFridgeTargetTemp value:$value")
        val tbAttributes: MutableList<TBAttribute> = ArrayList()

        val tbAttribute = TBAttribute.newTBAttribute()
        tbAttribute.setI(mTbDevice.getDataPoint("FridgeTargetTemperature").pointIndex)
        tbAttribute.setT(mTbDevice.getDataPoint("FridgeTargetTemperature").type)
        tbAttribute.setV(value)

        tbAttributes.add(tbAttribute)
        AppMqtt.instance().sendDataPoint(mTbDevice, tbAttributes, null)
    }

    /**
     * The fetched device goes to deviceDetailInfo through HttpUICallback and replaces mTbDevice.
     * The observer and the topic subscription are not registered on the new object here.
     */
    fun getDeviceDetail() {
        val iTSmartDevice: ITSmartDevice? = TSmartApi.TSmartDevice()
        iTSmartDevice?.getDeviceInfo(mTbDevice.deviceId,
            object : HttpUICallback<TBDevice>(deviceDetailInfo) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: TBDevice) {
                    super.onSuccess(iHttpBaseTask, t)
                    mTbDevice = t
                }
            })
    }

    fun release() {
        // Unsubscribes whichever device object mTbDevice holds at this point. The observer added
        // in init is not removed.
        AppMqtt.instance().unSubscribeDeviceDataTopic(mTbDevice)
    }

}
