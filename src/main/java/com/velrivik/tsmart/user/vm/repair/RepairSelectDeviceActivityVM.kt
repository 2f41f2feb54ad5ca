/*
 * Turns loading on, requests the list of families, and publishes the result in
 * getFamilyListLiveData. The safe call skips the request if TSmartFamily() returns null.
 */
package com.velrivik.tsmart.user.vm.repair

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class RepairSelectDeviceActivityVM : BaseViewModel() {
    /**
     * 获取家庭列表的LiveData
     */
    val getFamilyListLiveData = MutableLiveData<List<FamilyEntity>>()
    fun getFamilyList() {
        showLoading(true)
        TSmartApi.TSmartFamily()?.getFamilyList(object : HttpUICallback<List<FamilyEntity>>(getFamilyListLiveData) {})

    }

}
