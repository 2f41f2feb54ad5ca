/*
 * This view model loads a device's data points, lets the screen put values into them, turns those
 * values into attribute commands, and sends the commands as scene actions, linkage actions or
 * linkage conditions. init must run first: it stores the family and looks up the device, and every
 * request reads both. deviceDataPointDetail trims the points and clears their values, and filling
 * can put values back from a stored command so an existing action can be edited. Each request
 * hands its LiveData to an HttpUICallback. The three edit calls also post true to deletedLiveData
 * on error code 200304.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.DataPointDetailEntity
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.cloud.entity.DataPointEnumEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import java.text.NumberFormat
import java.util.Locale

class SelectDeviceActionActivityVM : BaseViewModel() {
    /**
     * Stays null if the uid lookup finds nothing; requests then send a null deviceId or deviceUid
     * instead of failing here.
     */
    private var mTBDevice: TBDevice? = null
    /**
     * Any request made before init throws UninitializedPropertyAccessException when it reads
     * mFamilyEntity.id.
     */
    private lateinit var mFamilyEntity: FamilyEntity
    val deviceDataPointDetailLiveData = MutableLiveData<DataPointDetailEntity>()
    val addSceneActionLiveData = MutableLiveData<String>()
    val editSceneActionLiveData = MutableLiveData<JsonObject>()
    val addLinkageActionLiveData = MutableLiveData<String>()
    val editLinkageActionLiveData = MutableLiveData<JsonObject>()
    val addLinkageConditionLiveData = MutableLiveData<String>()
    val editLinkageConditionLiveData = MutableLiveData<JsonObject>()
    /**
     * Only set, to true, by the edit methods' failure handlers when the error code is 200304.
     */
    val deletedLiveData = MutableLiveData<Boolean>()

    fun init(family: FamilyEntity, uid: String) {
        mFamilyEntity = family
        mTBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceUid(uid)
    }

    fun deviceDataPointDetail() {
        showLoading(true)
        // onSuccess changes the entity in place before calling super, so whatever super passes on
        // already sees the trimmed map.
        TSmartApi.TSmartDevice()?.deviceDataPointDetail(mTBDevice?.deviceId, object : HttpUICallback<DataPointDetailEntity>(deviceDataPointDetailLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, data: DataPointDetailEntity) {
                data.run {
                    if (pointMap != null) {
                        pointMap.entries.forEach {
                            // Gives each point only the enum entries whose pointIdx equals its
                            // pointIndex; with entries for indices 1, 1 and 2, point 1 gets two
                            // entries.
                            it.value.dataPointEnums = dataPointEnums.filter { entity -> entity.pointIdx == it.value.pointIndex }
                            if (it.value.dataPointEnums.size > 1) {
                                it.value.dataPointEnums.sortWith(EnumEntrySortComparator<DataPointEnumEntity>())
                            }
                            // Clearing every value means the action and condition builders skip
                            // all points until the screen or filling sets them.
                            it.value.dataValue = null
                        }
                        // 只保留可写、支持任务且数据类型不是 0、8、9 的数据点
                        pointMap = pointMap.filterValues { vl ->
                            vl.readType == 0 && vl.taskSwitch == 1 && vl.dataType != 0 && vl.dataType != 8 && vl.dataType != 9
                        }
                    } else if (pointMap == null) {
                        // An absent map becomes an empty one, so later code can iterate it without
                        // a null check.
                        pointMap = HashMap<String, DataPointEntity>()
                    }
                }
                super.onSuccess(iHttpBaseTask, data)
            }
        })
    }

    /**
     * 生成动作指令 JSON
     */
    fun getActionData(list: ArrayList<DataPointEntity>): String {
        // Only points with a non-empty dataValue become attributes; the rest are skipped.
        val attributes = ArrayList<TBAttribute>()
        list.forEach {
            if (!TextUtils.isEmpty(it.dataValue)) {
                val tbAttribute = TBAttribute.newTBAttribute(it.pointIndex,
                    DataTypeEnum.getDataType(it.dataType),
                    getTBAttributeValue(DataTypeEnum.getDataType(it.dataType), it.dataValue))
                // The label n is the attribute name, the matching enum entry name and the unit.
                // Without enums it uses the raw value when the point has a range. Otherwise n
                // keeps whatever newTBAttribute gave it.
                if (it.dataPointEnums.isNotEmpty()) {
                    it.dataPointEnums.forEach { nts ->
                        if (nts.entryValue == it.dataValue) {
                            tbAttribute.n = it.pointAttribute + nts.entryName + (it.unit ?: "")
                        }
                    }
                } else if (it.maxValue > it.minValue) {
                    // For example, pointAttribute "Temp", dataValue "25" and unit "°C" give
                    // "Temp25°C".
                    tbAttribute.n = it.pointAttribute + it.dataValue + (it.unit ?: "")
                }
                attributes.add(tbAttribute)
            }
        }
        // With no values set this still returns "[]", which passes the isEmpty guard in the add
        // and edit methods; checkActionData is what reports whether any value is set.
        return Gson().toJson(attributes).trim()
    }

    /**
     * Returns an attribute for the last point that has a value; earlier ones are overwritten, and
     * the result is null if none has a value.
     */
    fun getConditionData(list: ArrayList<DataPointEntity>): TBAttribute? {
        var tbAttribute: TBAttribute? = null
        list.forEach {
            if (!TextUtils.isEmpty(it.dataValue)) {
                tbAttribute = TBAttribute.newTBAttribute(it.pointIndex,
                    DataTypeEnum.getDataType(it.dataType),
                    getTBAttributeValue(DataTypeEnum.getDataType(it.dataType), it.dataValue)).apply {
                    // Unlike getActionData, a ranged point is labelled with its raw value even
                    // when it also has enum entries.
                    if (it.maxValue > it.minValue) {
                        n = it.pointAttribute + it.dataValue + (it.unit ?: "")
                    } else {
                        it.dataPointEnums.forEach { nts ->
                            if (nts.entryValue == it.dataValue) {
                                n = it.pointAttribute + nts.entryName + (it.unit ?: "")
                            }
                        }
                    }
                }
            }
        }
        return tbAttribute
    }

    fun checkActionData(list: ArrayList<DataPointEntity>): Boolean {
        list.forEach {
            // Returns true as soon as any point has a non-empty value.
            if (!TextUtils.isEmpty(it.dataValue)) {
                return true
            }
        }
        return false
    }

    /**
     * 设置参数
     */
    fun filling(entity: SceneActionEntity, map: Map<String, DataPointEntity>) {
        if (!TextUtils.isEmpty(entity.command)) {
            // Parses the stored command as a list of attributes. A point whose pointIndex equals
            // an attribute's i gets that attribute's value. Attributes with no matching point are
            // ignored, and an empty command leaves the map untouched.
            val tbAttributes: List<TBAttribute> = Gson().fromJson(entity.command, SceneActionAttributesType().type)
            tbAttributes.forEach { attribute ->
                map.entries.forEach {
                    if (it.value.pointIndex == attribute.i) {
                        // Passing through getTBAttributeValue and back to a string normalizes the
                        // text; a FLOAT value "25" becomes 25.0f and is stored as "25.0".
                        it.value.dataValue = getTBAttributeValue(
                            DataTypeEnum.getDataType(attribute.t),
                            attribute.v.toString()).toString()
                    }
                }
            }
        }
    }

    fun filling(entity: LinkageActionEntity, map: Map<String, DataPointEntity>) {
        if (!TextUtils.isEmpty(entity.command)) {
            // Same as the scene overload, but with the linkage action type token.
            val tbAttributes: List<TBAttribute> = Gson().fromJson(entity.command, LinkageActionAttributesType().type)
            tbAttributes.forEach { attribute ->
                map.entries.forEach {
                    if (it.value.pointIndex == attribute.i) {
                        it.value.dataValue = getTBAttributeValue(
                            DataTypeEnum.getDataType(attribute.t),
                            attribute.v.toString()).toString()
                    }
                }
            }
        }
    }

    /**
     * 新增场景动作
     */
    fun addSceneAction(command: String) {
        // An empty command sends nothing and shows no loading.
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            // Adding keys the action by the device uid, while editing keys it by the existing
            // action id.
            TSmartApi.TSmartSceneLinkage()?.addSceneAction(mFamilyEntity.id, mTBDevice?.deviceUid, command, null, object : HttpUICallback<String>(addSceneActionLiveData) {})
        }
    }

    /**
     * 编辑场景动作
     */
    fun editSceneAction(id: String, command: String) {
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.editSceneAction(mFamilyEntity.id, id, command, null, object : HttpUICallback<JsonObject>(editSceneActionLiveData) {
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, errorMsg: String) {
                    super.onFailure(iHttpBaseTask, errorCode, errorMsg)
                    // Runs after the normal failure handling, so observers get both the error and
                    // the deleted flag.
                    if (errorCode == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
        }
    }

    /**
     * 新增联动动作
     */
    fun addLinkageAction(command: String) {
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            // Passes a fixed 0 and two nulls, the same as editLinkageAction.
            TSmartApi.TSmartSceneLinkage()?.addLinkageAction(mFamilyEntity.id, 0, mTBDevice?.deviceUid, command, null, null, object : HttpUICallback<String>(addLinkageActionLiveData) {})
        }
    }

    /**
     * 编辑联动动作
     */
    fun editLinkageAction(actionId: String, command: String) {
        if (!TextUtils.isEmpty(command)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.editLinkageAction(mFamilyEntity.id, 0, actionId, command, null, null, object : HttpUICallback<JsonObject>(editLinkageActionLiveData) {
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, errorMsg: String) {
                    super.onFailure(iHttpBaseTask, errorCode, errorMsg)
                    if (errorCode == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            })
        }
    }

    /**
     * 新增联动条件
     */
    fun addLinkageCondition(compareType: Int,
                            inputIndex: Int,
                            inputValue: String,
                            indexInfo: String) {
        // Unlike the action methods, nothing is checked here, so the request is always sent.
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.addLinkageCondition(mFamilyEntity.id, mTBDevice?.deviceUid, 0, compareType, inputIndex, inputValue, indexInfo, object : HttpUICallback<String>(addLinkageConditionLiveData) {})
    }

    /**
     * 编辑联动条件
     */
    fun editLinkageCondition(conditionId: String,
                             compareType: Int,
                             inputIndex: Int,
                             inputValue: String,
                             indexInfo: String,
    ) {
        showLoading(true)
        TSmartApi.TSmartSceneLinkage()?.editLinkageCondition(mFamilyEntity.id, conditionId, 0, compareType, inputIndex, inputValue, indexInfo, object : HttpUICallback<JsonObject>(editLinkageConditionLiveData) {
            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errorCode: Int, errorMsg: String) {
                super.onFailure(iHttpBaseTask, errorCode, errorMsg)
                if (errorCode == 200304) {
                    deletedLiveData.postValue(true)
                }
            }
        })
    }

    /**
     * Converts the text to the type the attribute carries. Parsing with Locale.ROOT makes "." the
     * decimal separator whatever the device locale is. NumberFormat.parse throws ParseException
     * when the text does not start with a number.
     */
    private fun getTBAttributeValue(dataType: DataTypeEnum, dataValue: String): Any {
        return when (dataType) {
            DataTypeEnum.BOOL -> dataValue.toBoolean()
            // The unsigned types are held one size wider (BYTE as Short, SHORT as Int, INT as
            // Long) so their full range fits; the signed types keep their own width.
            DataTypeEnum.BYTE -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toShort()
            // Narrowing truncates instead of checking; "300" as SIGNED_BYTE gives 44, and "1.5" as
            // INT gives 1.
            DataTypeEnum.SIGNED_BYTE -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toByte()
            DataTypeEnum.SHORT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toInt()
            DataTypeEnum.SIGNED_SHORT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toShort()
            DataTypeEnum.INT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toLong()
            DataTypeEnum.SIGNED_INT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toInt()
            DataTypeEnum.FLOAT -> NumberFormat.getNumberInstance(Locale.ROOT).parse(dataValue).toFloat()
            else -> dataValue
        }
    }
}
