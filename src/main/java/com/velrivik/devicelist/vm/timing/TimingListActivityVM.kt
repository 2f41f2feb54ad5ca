/*
 * Backs a device's timing list. init stores the device id and demo flag, loadListData fetches all
 * tasks in one request into listData, and deviceTaskEdit sends a task's cron, command and enable
 * flag and posts the reply. In demo mode neither call makes a request: the list comes back empty,
 * and an edit posts an empty JsonObject at once.
 */
package com.velrivik.devicelist.vm.timing

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 设备定时列表
 */
class TimingListActivityVM : BaseListViewModel<TaskEntity>() {
    /**
     * loadListData reads this outside demo mode, so init must run first.
     */
    private lateinit var mDeviceId: String
    private var isDemo = false
    val deviceTaskEditLiveData = MutableLiveData<JsonObject>()

    fun init(deviceId: String, demo: Boolean) {
        mDeviceId = deviceId
        isDemo = demo
    }

    /** 定时任务列表（一次取全） */
    override fun loadListData(pageIndex: Int) {
        if (isDemo) {
            listData.postValue(ArrayList())
            return
        }
        TSmartApi.TSmartDevice()?.deviceTaskList(mDeviceId, object : HttpUICallback<List<TaskEntity>>(listData) {})
    }

    /** 开关任务：enable 0 开启，1 关闭 */
    fun deviceTaskEdit(entity: TaskEntity) {
        if (isDemo) {
            deviceTaskEditLiveData.postValue(JsonObject())
            return
        }
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceTaskEdit(entity.id, entity.cron, entity.command, entity.enable,
            object : HttpUICallback<JsonObject>(deviceTaskEditLiveData) {})
    }
}
