/*
 * Drives a device timing-task screen: it loads the device's data points, keeps those usable in
 * timed tasks, turns the values the user enters into a JSON action list, and saves, edits or
 * deletes tasks or linkage conditions through TSmartApi. init must run first, because it sets
 * tbDevice and isDemo, which the other calls check. Each request gets an HttpUICallback built
 * around one of the LiveData fields. A failure with code 200304 on an edit also sets
 * deletedLiveData to true.
 */
package com.velrivik.devicelist.vm.timing

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.Locale

class TimingActivityVM : BaseViewModel() {

    /**
     * Stays null if the device lookup finds nothing. In that case the detail load and task save do
     * nothing, while edit and delete never read it.
     */
    private var tbDevice: TBDevice? = null
    private var mProductId: String? = null
    private var isDemo = false


    val updateDataLiveData = MutableLiveData<List<DataPointEntity>>()
    val deviceDataPointDetailLiveData = MutableLiveData<DataPointDetailEntity>()
    val deviceTaskSaveLiveData = MutableLiveData<JsonObject>()
    val deviceTaskDeleteLiveData = MutableLiveData<JsonObject>()
    val addLinkageConditionLiveData = MutableLiveData<String>()
    val editLinkageConditionLiveData = MutableLiveData<JsonObject>()
    /**
     * Set to true only by the edit paths for tasks and linkage conditions, when they fail with
     * code 200304.
     */
    val deletedLiveData = MutableLiveData<Boolean>()


    fun init(deviceId: String, productId: String?, demo: Boolean) {
        tbDevice = TSmartApi.TSmartDevice()?.getDeviceByDeviceId(deviceId)
        mProductId = productId
        isDemo = demo
        deviceDataPointDetail()
    }

    /**
     * Gives 24 zero-padded entries, "00" to "23". String.format uses the default locale.
     */
    fun getMinutes(): List<String> = ArrayList<String>().apply { for (index in 0..23) add(String.format("%02d", index)) }
    /**
     * Gives 60 zero-padded entries, "00" to "59".
     */
    fun getSeconds(): List<String> = ArrayList<String>().apply { for (index in 0..59) add(String.format("%02d", index)) }

    /** 设备DP详情  */
    private fun deviceDataPointDetail() {
        // In demo mode no request is sent, so deviceDataPointDetailLiveData is never set.
        if (isDemo) {
            showLoading(false)
            return
        }
        if (tbDevice != null) {
            showLoading(true)
            TSmartApi.TSmartDevice()?.deviceDataPointDetail(
                tbDevice!!.deviceId,
                object : HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
                    override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: DataPointDetailEntity) {
                        if (t.pointMap != null) {
                            // map is used only for its side effects. Each point gets the enum
                            // options whose pointIdx equals its pointIndex, sorted by sort, and
                            // its dataValue is cleared so the form starts empty.
                            t.pointMap.entries.map { item ->
                                item.value.dataPointEnums = t.dataPointEnums.filter { it.pointIdx ==  item.value.pointIndex }
                                item.value.dataPointEnums.sortBy { it.sort }
                                item.value.dataValue = null
                            }
                            val temp = LinkedHashMap<String, DataPointEntity>()
                            // Keeps points with readType 0 and taskSwitch 1 whose dataType is not
                            // 0, 8 or 9. LinkedHashMap keeps them in the server map's iteration
                            // order.
                            t.pointMap.entries.map { item ->
                                if (item.value.readType == 0 && item.value.taskSwitch == 1) {
                                    when (item.value.dataType) {
                                        0, 8, 9 -> Unit
                                        else -> temp[item.key] = item.value
                                    }
                                }
                            }
                            t.pointMap = temp
                        } else if (t.pointMap == null) t.pointMap = HashMap()
                        super.onSuccess(iHttpBaseTask, t)
                    }
                })
        }
    }

    /**
     * Only entities with a non-empty dataValue become actions, each holding its index, type and
     * typed value. With two entities, one of them blank, the result is a one-element JSON array;
     * with none filled it is "[]". A non-numeric value for a numeric type throws while parsing.
     */
    fun getActionData(list: List<DataPointEntity>): String {
        val actions = ArrayList<TBAttribute>()
        list.map { entity ->
            if (!TextUtils.isEmpty(entity.dataValue))
                actions.add(
                    TBAttribute.newTBAttribute(
                        entity.pointIndex,
                        DataTypeEnum.getDataType(entity.dataType),
                        getTBAttributeValue(DataTypeEnum.getDataType(entity.dataType), entity.dataValue)
                    )
                )
        }
        return Gson().toJson(actions).trim()
    }

    fun checkActionData(list: List<DataPointEntity>): Boolean {
        // The return inside the lambda leaves the whole function at the first filled value.
        list.map {
            if (!TextUtils.isEmpty(it.dataValue)) return true
        }
        return false
    }

    /** 仅修正原始数据中对应DP的 dataValue  */
    fun filling(
        entity: TaskEntity,
        map: Map<String, DataPointEntity>
    ) {
        // Changes the given map's entities in place. For example, an attribute with i = 3 and a
        // BOOL type sets dataValue on every point whose pointIndex is 3 to "true" or "false".
        // Attributes with a null i are ignored.
        if (!TextUtils.isEmpty(entity.command)) {
            val targetTasks: List<TBAttribute> = Gson().fromJson(
                entity.command,
                object : TypeToken<List<TBAttribute>>() {}.type
            )
            targetTasks.map { tTask ->
                map.entries.map { tDp ->
                    if (tTask.i != null && tDp.value.pointIndex == tTask.i) {
                        tDp.value.dataValue = getTBAttributeValue(
                            DataTypeEnum.getDataType(tTask.t),
                            tTask.v.toString()
                        ).toString()
                    }
                }
            }
        }
    }

    /** 保存任务  */
    fun deviceTaskSave(entity: TaskEntity) {
        if (isDemo) {
            // Demo mode posts an empty object, so the screen goes on as if the save worked.
            deviceTaskSaveLiveData.postValue(JsonObject())
            return
        }
        if (tbDevice != null) {
            showLoading(true)
            // Sends the device's gatewayUid, not its deviceId.
            TSmartApi.TSmartDevice()?.deviceTaskSave(
                tbDevice!!.gatewayUid,
                entity.cron,
                entity.command,
                0,
                object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {})
        }
    }

    /** 修改任务  */
    fun deviceTaskEdit(entity: TaskEntity) {
        // Demo mode returns before any loading, so no LiveData is set.
        if(isDemo){
            return
        }
        showLoading(true)
        // The result goes to deviceTaskSaveLiveData, the same as a new save, so one observer
        // handles both.
        TSmartApi.TSmartDevice()?.deviceTaskEdit(
            entity.id,
            entity.cron,
            entity.command,
            0,
            object : HttpUICallback<JsonObject>(deviceTaskSaveLiveData) {
                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    msg: String
                ) {
                    super.onFailure(iHttpBaseTask, code, msg)
                    // Runs after the default failure handling and adds the deleted flag.
                    if (code == 200304) deletedLiveData.postValue(true)
                }
            })
    }

    /** 删除任务  */
    fun deviceTaskDelete(entity: TaskEntity) {
        if (isDemo) {
            return
        }
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskDelete(
            entity.id,
            object : HttpUICallback<JsonObject>(deviceTaskDeleteLiveData) {})
    }

    /** 添加条件  */
    fun addLinkageCondition(
        familyId: String,
        entity: LinkageConditionEntity
    ) {
        showLoading(true)
        // Has no demo check, unlike the task calls.
        TSmartApi.TSmartSceneLinkage()?.addLinkageCondition(
            familyId,
            entity.deviceId,
            1,
            0,
            null,
            entity.inputValue,
            null,
            object : HttpUICallback<String>(addLinkageConditionLiveData) {})
    }

    /** 修改条件  */
    fun editLinkageCondition(
        familyId: String,
        entity: LinkageConditionEntity
    ) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.editLinkageCondition(
            familyId,
            entity.id,
            1,
            0,
            null,
            entity.inputValue,
            null,
            object : HttpUICallback<JsonObject>(editLinkageConditionLiveData) {
                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    code: Int,
                    msg: String
                ) {
                    super.onFailure(iHttpBaseTask, code, msg)
                    if (code == 200304) deletedLiveData.postValue(true)
                }
            })
    }


    /**
     * Turns the text form of a value into the boxed type its DataTypeEnum maps to. Unsigned BYTE
     * widens to Short, SHORT to Int and INT to Long, so "255" as BYTE becomes the Short 255. Types
     * with no branch return the string unchanged.
     */
    private fun getTBAttributeValue(type: DataTypeEnum, v: String): Any {
        var value: Any = v
        when (type) {
            DataTypeEnum.BYTE -> {
                // The default-locale NumberFormat reads the leading number and throws
                // ParseException if there is none. In a US locale "1,234" parses to 1234.
                value = NumberFormat.getNumberInstance().parse(v).toInt().toShort()
            }
            DataTypeEnum.SIGNED_BYTE -> {
                value = NumberFormat.getNumberInstance().parse(v).toInt().toByte()
            }
            DataTypeEnum.SHORT -> {
                value = NumberFormat.getNumberInstance().parse(v).toInt()
            }
            DataTypeEnum.SIGNED_SHORT -> {
                value = NumberFormat.getNumberInstance().parse(v).toInt().toShort()
            }
            DataTypeEnum.INT -> {
                value = NumberFormat.getNumberInstance().parse(v).toLong()
            }
            DataTypeEnum.SIGNED_INT -> {
                value = NumberFormat.getNumberInstance().parse(v).toInt()
            }
            DataTypeEnum.FLOAT -> {
                // Locale.ROOT makes "." the decimal separator whatever the device locale is, so
                // "21.5" becomes 21.5f.
                value = NumberFormat.getNumberInstance(Locale.ROOT).parse(v).toFloat()
            }
            DataTypeEnum.BOOL -> {
                // Any text other than "true", in any letter case, gives false.
                value = v.toBoolean()
            }
            else -> {
            }
        }
        return value
    }

}
