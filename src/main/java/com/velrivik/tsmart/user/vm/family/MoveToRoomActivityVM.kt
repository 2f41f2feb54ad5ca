/*
 * Lists one family's rooms and moves a set of devices either into one of those rooms or into a new
 * room named by the user. init must run first, because every request reads the family id and the
 * device id string it sets. The room list is delivered through listData, and both move requests
 * report through moveToRoomLiveData.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class MoveToRoomActivityVM : BaseListViewModel<FamilyRoomEntity>() {
    private lateinit var mFamilyEntity: FamilyEntity
    /**
     * Passed unchanged to both move requests as the ids of the devices being moved.
     */
    private lateinit var mDeviceIds: String
    val moveToRoomLiveData = MutableLiveData<JsonObject>()

    fun init(family: FamilyEntity, deviceIds: String) {
        mFamilyEntity = family
        mDeviceIds = deviceIds
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartFamily()?.getFamilyRoomList(mFamilyEntity.id, object : HttpUICallback<List<FamilyRoomEntity>>(listData) {})
    }

    fun moveToRoom(room: FamilyRoomEntity) {
        showLoading(true)
        TSmartApi.TSmartDevice()?.familyRoomDeviceAdd(mFamilyEntity.id, room.id, mDeviceIds, object : HttpUICallback<JsonObject>(moveToRoomLiveData) {})
    }

    fun moveToNewRoom(roomName: String) {
        showLoading(true)
        TSmartApi.TSmartDevice()?.deviceMoveToNewRoom(mFamilyEntity.id, roomName, mDeviceIds, object : HttpUICallback<JsonObject>(moveToRoomLiveData) {})
    }
}
