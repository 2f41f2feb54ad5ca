/*
 * Holds the family and room passed to init and publishes the devices of that room to
 * deviceListLiveData. init must run before loadListData, since loading reads the room id from a
 * lateinit field; each load filters the device list from TSmartApi by that id and then adds the
 * add entry.
 */
package com.velrivik.devicelist.vm

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class RoomDeviceListViewModel : BaseViewModel() {
    internal lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mFamilyRoomEntity: FamilyRoomEntity
    private lateinit var virtualDevice: TBDevice
    lateinit var addDevice: TBDevice
    val deviceListLiveData = MutableLiveData<List<TBDevice>>()
    fun init(family: FamilyEntity, room: FamilyRoomEntity) {
        mFamilyEntity = family
        mFamilyRoomEntity = room

        virtualDevice = TBDevice.newTBDevice()
        virtualDevice.deviceName = "virtual"

        addDevice = TBDevice.newTBDevice()
        addDevice.deviceName = "add"
    }

    /**
     * Checks initialization first, so callers get null rather than an exception when init has not
     * run.
     */
    fun getFamilyEntity(): FamilyEntity? {
        if (this::mFamilyEntity.isInitialized) {
            return mFamilyEntity
        }
        return null
    }

    fun loadListData() {
        Log.d("xxx", "loadListData on call ")

        val deviceList = TSmartApi.TSmartDevice().deviceList
        // A room without an id shows every device
        val deviceListInRoom = deviceList.filter { it.roomId == mFamilyRoomEntity.id || TextUtils.isEmpty(mFamilyRoomEntity.id) }.toMutableList()
        // The add entry goes in after filtering, so it is always the last item, even when no
        // device matches.
        deviceListInRoom.add(addDevice)
        deviceListLiveData.postValue(deviceListInRoom)
    }

}
