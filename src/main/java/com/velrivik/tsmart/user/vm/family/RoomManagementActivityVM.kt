/*
 * Loads one family's room list into listData. init must set the family before the first
 * loadListData, which reads its id; the page index only reaches the base class and is not sent
 * with the request.
 */
package com.velrivik.tsmart.user.vm.family

import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class RoomManagementActivityVM : BaseListViewModel<FamilyRoomEntity>() {
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartFamily()?.getFamilyRoomList(mFamilyEntity.id, object : HttpUICallback<List<FamilyRoomEntity>>(listData) {})
    }
}
