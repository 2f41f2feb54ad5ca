/*
 * Sends a request adding a member, by name and account, to one family. init must store the
 * FamilyEntity first, since the lateinit field supplies the family id and reading it earlier
 * throws.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AccountAddMemberActivityVM : BaseViewModel() {
    val accountAddMemberLiveData = MutableLiveData<JsonObject>()
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    fun accountAddMember(memberName: String, memberAccount: String, isAdministrator: Boolean) {
        showLoading(true)
        // The role is sent as an int: administrator becomes 0, any other member 1.
        TSmartApi.TSmartFamily()?.accountAddMember(
            mFamilyEntity.id,
            memberAccount,
            memberName,
            if (isAdministrator) 0 else 1,
            object : HttpUICallback<JsonObject>(accountAddMemberLiveData) {}
        )
    }
}
