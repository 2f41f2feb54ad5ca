/*
 * Builds a selectable room list from the R.array.rooms string resource and creates a family with
 * the chosen rooms. loadListData fills listData, the screen marks entries, getRoomNames turns the
 * marked ones into names, and addFamily sends them with the family name.
 */
package com.velrivik.tsmart.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.entity.LocalRoomEntity

class AddFamilyActivityVM : BaseViewModel() {
    var listData: MutableLiveData<List<LocalRoomEntity>> = MutableLiveData()
    val addFamilyLiveData = MutableLiveData<JsonObject>()

    fun loadListData(context: Context) {
        val localRoomNames  = context.resources.getStringArray(R.array.rooms).asList()
        // Posts one LocalRoomEntity per resource string, in array order; postValue lets this run
        // off the main thread.
        listData.postValue(localRoomNames.fold(ArrayList<LocalRoomEntity>()) { localRooms, name ->
            LocalRoomEntity().apply {
                setMRoomName(name)
            }.also {
                localRooms += it
            }
            localRooms
        })
    }

    fun addFamily(familyName: String, roomNames: Array<String>) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.addFamily(
            familyName,
            roomNames,
            object : HttpUICallback<JsonObject>(addFamilyLiveData) {}
        )
    }

    fun getRoomNames(localRooms: List<LocalRoomEntity>): Array<String> {
        // Keeps only selected entries, in list order: rooms A, B, C with only B selected give [B];
        // no selection gives an empty array.
        return localRooms.fold(ArrayList<String>()) { roomNames, entity ->
            if (entity.getMSelector()) {
                roomNames += entity.getMRoomName()
            }
            roomNames
        }.toTypedArray()
    }
}
