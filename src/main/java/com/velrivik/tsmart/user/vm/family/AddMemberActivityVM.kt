/*
 * Lists recent members and adds one of them to a family. init must set the FamilyEntity before
 * accountAddMember, since the lateinit field gives the family id.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AddMemberActivityVM : BaseListViewModel<FamilyMemberEntity>() {
    val accountAddMemberLiveData = MutableLiveData<JsonObject>()
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // pageIndex only reaches super; recentMember takes no page, so every load asks for the
        // same list.
        TSmartApi.TSmartFamily()?.recentMember(object :
            HttpUICallback<List<FamilyMemberEntity>>(listData) {})
    }

    fun accountAddMember(entity: FamilyMemberEntity, isAdministrator: Boolean) {
        showLoading(true)
        // The account is the phone when it is not null, otherwise the email; administrator maps to
        // 0, others to 1.
        TSmartApi.TSmartFamily()?.accountAddMember(
            mFamilyEntity.id,
            entity.phone ?: entity.email,
            entity.nickNameInFamily,
            if (isAdministrator) 0 else 1,
            object : HttpUICallback<JsonObject>(accountAddMemberLiveData) {}
        )
    }
}
