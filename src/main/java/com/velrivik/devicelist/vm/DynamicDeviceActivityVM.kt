/*
 * Connects a TBDevice to the UI. init creates the device for a product id, shows loading and
 * registers this view model as the device's observer. When the device notifies, update copies its
 * point values into the matching mUIList entries by pointIndex and posts the list through
 * updateDataLiveData. control sends data the other way: it wraps one point's value, converted to
 * its data type, in a TBAttribute map and passes it to the device. init must run before control,
 * and release unregisters the observer.
 */
package com.velrivik.devicelist.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.TBDevice

import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Observable
import java.util.Observer

class DynamicDeviceActivityVM : BaseViewModel(),Observer{

    /**
     * postValue lets updateData run off the main thread. Each post carries the same mUIList
     * instance, not a copy.
     */
    val updateDataLiveData = MutableLiveData<List<DataPointEntity>>()

    private val mUIList = ArrayList<DataPointEntity>()

    internal lateinit var mTbDevice: TBDevice

    fun init(productId:String) {
        mTbDevice = TBDevice.newTBDevice()
        mTbDevice.productId = productId
        initUI()
        mTbDevice.addObserver(this)
    }

    private fun initUI() {
        showLoading(true)
    }

    /**
     * For each point in the device map, only the first list entry with the same pointIndex
     * changes. Points with no matching entry are ignored.
     */
    private fun updateData() {
        mTbDevice.pointDataMap.forEach{entries ->
            for (it in mUIList) {
                if (it.pointIndex == entries.value.pointIndex) {
                    it.dataValue = entries.value.value
                    break
                }
            }
        }
        updateDataLiveData.postValue(mUIList)
    }

    override fun update(o: Observable?, arg: Any?) {
        updateData()
    }

    fun control(entity: DataPointEntity) {
        val attributeMap = HashMap<String ,TBAttribute>()
        // The attribute key is pointAttribute when it is set, otherwise pointName.
        val name = entity.pointAttribute ?: entity.pointName
        val dataPointIndex = entity.pointIndex
        val dataPointType = DataTypeEnum.getDataType(entity.dataType)
        val dataPointValue = getTBAttributeValue(DataTypeEnum.getDataType(entity.dataType), entity.dataValue)
        val tbAttribute = TBAttribute.newTBAttribute(dataPointIndex, dataPointType, dataPointValue)
        attributeMap[name] = tbAttribute
        mTbDevice.notifyDataPointUpdate(attributeMap)
    }


    fun release(){
        // The guard lets release run even if init never did, since reading an unset lateinit field
        // would throw.
        if (this::mTbDevice.isInitialized) {
            mTbDevice.deleteObserver(this)
        }
    }


    /**
     * Unsigned types are widened one step so their full range fits. For example, BYTE "200"
     * becomes Short 200, which a signed Byte could not hold. Numbers are parsed with the default
     * locale, except FLOAT, which uses Locale.ROOT so "1.5" reads with a dot separator. BOOL is
     * true only for "true", in any case.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v:String):Any {
        return when (type) {
            DataTypeEnum.VARCHAR, DataTypeEnum.BYTE_ARRAY ->  v
            DataTypeEnum.BYTE ->  NumberFormat.getNumberInstance().parse(v).toShort() //byte is unsigned
            DataTypeEnum.SIGNED_BYTE ->  NumberFormat.getNumberInstance().parse(v).toByte()
            DataTypeEnum.SHORT ->  NumberFormat.getNumberInstance().parse(v).toInt() //short is unsigned
            DataTypeEnum.SIGNED_SHORT ->  NumberFormat.getNumberInstance().parse(v).toShort()
            DataTypeEnum.INT ->  NumberFormat.getNumberInstance().parse(v).toLong() //int is unsigned
            DataTypeEnum.SIGNED_INT ->  NumberFormat.getNumberInstance().parse(v).toInt()
            DataTypeEnum.FLOAT ->  NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toFloat()
            DataTypeEnum.BOOL ->  v.toBoolean()
            else -> v
        }
    }


}
