/*
 * Requests one family's QR code string and passes familyQrCodeGetLiveData to the callback; init
 * must set the family first, or reading the lateinit field throws.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class QrAddMemberActivityVM : BaseViewModel() {
    private lateinit var mFamilyEntity: FamilyEntity
    val familyQrCodeGetLiveData = MutableLiveData<String>()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    fun familyQrCodeGet() {
        TSmartApi.TSmartFamily()?.familyQrCodeGet(mFamilyEntity.id, 1, object : HttpUICallback<String>(familyQrCodeGetLiveData) {})
    }
}
