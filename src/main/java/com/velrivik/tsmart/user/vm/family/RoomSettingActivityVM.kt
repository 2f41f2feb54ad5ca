/*
 * Supports a room's settings screen: it loads the family devices inside and outside one room,
 * renames or deletes the room, and saves device membership changes. init sets the family and room
 * that every request uses, so it must run first. Each operation turns on loading, sends its
 * request through TSmartFamily or TSmartDevice, and reports through its own LiveData. Device
 * changes are sent as comma-joined id strings, with adds sent before removes.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

class RoomSettingActivityVM : BaseViewModel() {
    private lateinit var mFamilyEntity: FamilyEntity
    private lateinit var mFamilyRoomEntity: FamilyRoomEntity
    val inRoomLiveData = MutableLiveData<List<TBDevice>>()
    val notInRoomLiveData = MutableLiveData<List<TBDevice>>()
    val editRoomNameLiveData = MutableLiveData<String>()
    val familyRoomDeviceChangeLiveData = MutableLiveData<JsonObject>()
    val deleteRoomLiveData = MutableLiveData<JsonObject>()

    fun init(family: FamilyEntity, room: FamilyRoomEntity) {
        mFamilyEntity = family
        mFamilyRoomEntity = room
    }

    // Loads the devices in the room first, then the family devices not in it.
    fun loadListData() {
        showLoading(true)
        // This override skips super.onSuccess and posts the in-room list itself; the second
        // request starts only after this one succeeds, so if it fails the not-in-room list is
        // never requested.
        TSmartApi.TSmartDevice()?.getFamilyDeviceList(mFamilyEntity.id, mFamilyRoomEntity.id, true, object : HttpPageUICallback<TBDevice>(inRoomLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, totalData: Int, data: MutableList<TBDevice>) {
                inRoomLiveData.postValue(data)
                TSmartApi.TSmartDevice()?.getFamilyDeviceList(mFamilyEntity.id, mFamilyRoomEntity.id, false, object : HttpPageUICallback<TBDevice>(notInRoomLiveData) {})
            }

        })
    }

    fun editRoomName(roomName: String) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.editRoomName(roomName, mFamilyRoomEntity.id, object : HttpUICallback<JsonObject>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                super.onSuccess(iHttpBaseTask, t)
                // Posts the name that was sent rather than the response body, so observers get the
                // new room name; on failure they get null instead.
                editRoomNameLiveData.postValue(roomName)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, s: String) {
                super.onFailure(iHttpBaseTask, i, s)
                editRoomNameLiveData.postValue(null)
            }
        })
    }

    fun onSave(addList: List<TBDevice>, removeList: List<TBDevice>) {
        showLoading(true)
        // Adds run before removes: the removal is sent only from the add's onSuccess, so a failed
        // add sends no removal.
        if (addList.isNotEmpty()) {
            familyRoomDeviceAdd(addList, object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    if (removeList.isNotEmpty()) {
                        familyRoomDeviceRemove(removeList, object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {})
                    } else {
                        showLoading(false)
                        familyRoomDeviceChangeLiveData.postValue(t)
                    }
                }

            })
        } else if (removeList.isNotEmpty()) {
            familyRoomDeviceRemove(removeList, object : HttpUICallback<JsonObject>(familyRoomDeviceChangeLiveData) {})
        }
    }


    private fun familyRoomDeviceAdd(list: List<TBDevice>, callback: HttpUICallback<JsonObject>) {
        // Joins device ids with commas and no spaces, so ids a, b and c give "a,b,c", and a single
        // device gives its id alone.
        val ids = StringBuilder()
        for ((i, d) in list.withIndex()) {
            if (i > 0) {
                ids.append(",")
            }
            ids.append(d.deviceId)
        }
        TSmartApi.TSmartDevice()?.familyRoomDeviceAdd(mFamilyEntity.id, mFamilyRoomEntity.id, ids.toString(), callback)
    }

    /**
     * Uses the same comma join as familyRoomDeviceAdd but sends it to the remove endpoint; it is
     * internal, so other code in the module can call it.
     */
    internal fun familyRoomDeviceRemove(list: List<TBDevice>, callback: HttpUICallback<JsonObject>) {
        val ids = StringBuilder()
        for ((i, d) in list.withIndex()) {
            if (i > 0) {
                ids.append(",")
            }
            ids.append(d.deviceId)
        }
        TSmartApi.TSmartDevice()?.familyRoomDeviceRemove(mFamilyEntity.id, mFamilyRoomEntity.id, ids.toString(), callback)
    }

    fun deleteRoom() {
        showLoading(true)
        // Deletes by room id alone; the family id is not sent.
        TSmartApi.TSmartFamily()?.deleteRoom(mFamilyRoomEntity.id, object : HttpUICallback<JsonObject>(deleteRoomLiveData) {})
    }
}
