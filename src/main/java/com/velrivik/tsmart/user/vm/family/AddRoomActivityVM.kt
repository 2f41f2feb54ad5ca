/*
 * Adds rooms to an existing family from the names in R.array.rooms. init stores the FamilyEntity
 * whose id addRoom sends, so it must run first; loadListData fills listData, the screen marks
 * entries, and getRoomNames collects the marked names for addRoom.
 */
package com.velrivik.tsmart.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.entity.LocalRoomEntity

class AddRoomActivityVM :BaseViewModel() {
    private lateinit var mFamilyEntity: FamilyEntity
    var listData: MutableLiveData<List<LocalRoomEntity>> = MutableLiveData()
    val addRoomLiveData = MutableLiveData<JsonObject>()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    fun loadListData(context: Context) {
        val localRoomNames  = context.resources.getStringArray(R.array.rooms).asList()
        // One LocalRoomEntity per resource string in array order, posted with postValue so any
        // thread may call this.
        listData.postValue(localRoomNames.fold(ArrayList<LocalRoomEntity>()) { localRooms, name ->
            LocalRoomEntity().apply {
                setMRoomName(name)
            }.also {
                localRooms += it
            }
            localRooms
        })
    }

    fun addRoom(roomNames: Array<String>) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.addRoom(
            roomNames,
            mFamilyEntity.id,
            object : HttpUICallback<JsonObject>(addRoomLiveData) {}
        )
    }

    fun getRoomNames(localRooms: List<LocalRoomEntity>): Array<String> {
        // Selected names only, in list order: with Kitchen and Study selected out of four rooms,
        // the result is [Kitchen, Study]; no selection yields an empty array.
        return localRooms.fold(ArrayList<String>()) { roomNames, entity ->
            if (entity.getMSelector()) {
                roomNames += entity.getMRoomName()
            }
            roomNames
        }.toTypedArray()
    }
}
