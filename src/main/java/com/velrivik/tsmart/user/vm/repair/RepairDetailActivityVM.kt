/*
 * Fetches the full detail of one repair order, using the id from the entity it is given. It turns
 * loading on first and then posts the result to repairBillDetailLiveData.
 */
package com.velrivik.tsmart.user.vm.repair

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class RepairDetailActivityVM : BaseViewModel() {


    /**
     * 维修详情LiveData
     */
    val repairBillDetailLiveData = MutableLiveData<RepairBillEntity>()

    /**
     * 查询工单详情
     */
    fun repairBillDetail(repair: RepairBillEntity) {
        showLoading(true)
        // Only repair.id is read from the entity.
        TSmartApi.TSmartOther().repairBillDetail(repair.id,
            object : HttpUICallback<RepairBillEntity>(repairBillDetailLiveData) {})
    }

}
