/*
 * Loads the family list and answers a family invitation. loadListData runs the base class's step
 * before fetching, and familyInviteAccept sends the invite id and status unchanged.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class FamilyManagementActivityVM : BaseListViewModel<FamilyEntity>() {
    val familyInviteAcceptLiveData = MutableLiveData<JsonObject>()

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // getFamilyList takes no page, so pageIndex affects only the super call.
        TSmartApi.TSmartFamily()?.getFamilyList(object :
            HttpUICallback<List<FamilyEntity>>(listData) {})
    }

    fun familyInviteAccept(inviteId: String, status: Int) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.familyInviteAccept(
            inviteId,
            status,
            object : HttpUICallback<JsonObject>(familyInviteAcceptLiveData) {})
    }
}
