/*
 * Loads the rooms of one family through the TSmart family API and hands the outcome to the screen
 * through two LiveData fields. init must set the family before getFamilyRoomList runs, because the
 * request reads the family's id.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class SelectDeviceActivityVM : BaseViewModel() {

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mFamilyEntity: FamilyEntity
    val getFamilyRoomListLiveData: MutableLiveData<List<FamilyRoomEntity>> = MutableLiveData()
    val notNetWorkLiveData: MutableLiveData<Boolean> = MutableLiveData()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    fun getFamilyRoomList() {
        showLoading(true)
        // If the API returns null, no request is sent.
        TSmartApi.TSmartFamily()?.let {
            it.getFamilyRoomList(
                mFamilyEntity.id,
                object : HttpUICallback<List<FamilyRoomEntity>>(getFamilyRoomListLiveData) {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                        // The base failure handling runs first; only codes 259 and 260 then also
                        // post to notNetWorkLiveData.
                        super.onFailure(task, code, msg)
                        // report the failure as a missing network
                        if (code == 259 || code == 260) {
                            notNetWorkLiveData.postValue(true)
                        }
                    }
                }
            )
        }
    }

}
