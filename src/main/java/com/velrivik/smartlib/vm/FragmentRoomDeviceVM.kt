/*
 * Shows the devices of one room by filtering the whole device list from `TSmartDevice` on the
 * device side instead of asking the server per page. `init` sets the family and room; only the
 * room is read here.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils

import com.velrivik.base.BaseListViewModel
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class FragmentRoomDeviceVM : BaseListViewModel<TBDevice>() {
    //家庭
    private var mFamilyEntity: FamilyEntity? = null

    //房间
    private var mFamilyRoomEntity: FamilyRoomEntity? = null

    fun init(family: FamilyEntity?, room: FamilyRoomEntity?) {
        mFamilyEntity = family
        mFamilyRoomEntity = room
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        val tSmartDevice = TSmartApi.TSmartDevice()
        val deviceList = tSmartDevice.getDeviceList()
        val list = arrayListOf<TBDevice>()
        deviceList.forEach {
            // A null room or empty room id keeps every device; otherwise only devices whose
            // `roomId` equals it are kept.
            if (it.roomId == mFamilyRoomEntity?.id || TextUtils.isEmpty(mFamilyRoomEntity?.id)) {
                list.add(it)
            }
        }

        // `pageIndex` reaches only the base call, so each load posts the full filtered list.
        listData.postValue(list.toMutableList())
    }

}
