/*
 * Exposes a family's settings screen state as LiveData fed by asynchronous network callbacks. init
 * must run first, because familyEntity and mContext are lateinit and every request reads
 * familyEntity.id. loadListData refreshes the family record, its members and its device count in
 * parallel. Renaming, leaving and the location lookup are separate actions the caller triggers.
 * The location path chains into a map reverse-geocode, so the address arrives on its own LiveData
 * rather than on the location one.
 */
package com.velrivik.tsmart.user.vm.family

import android.content.Context
import android.location.Address
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapHttpCallback
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyLocation
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

class FamilySettingActivityVM : BaseListViewModel<FamilyMemberEntity>() {
    var familyLiveData = MutableLiveData<FamilyEntity>()
    var selfLiveData = MutableLiveData<FamilyMemberEntity>()
    var editFamilyNameLiveData = MutableLiveData<String>()
    var leaveFamilyLiveData = MutableLiveData<JsonObject>()
    var unableLeaveFamilyLiveData = MutableLiveData<Boolean>()
    var deviceNumLiveData = MutableLiveData<Int>()
    var getFamilyLocationLiveData = MutableLiveData<FamilyLocation>()
    var getFamilyAddressLiveData = MutableLiveData<Address?>()
    /**
     * Swapped for the refreshed copy with the same id in loadListData, so later requests keep the
     * same id but see updated fields such as flag.
     */
    lateinit var familyEntity: FamilyEntity
    lateinit var mContext: Context
    /**
     * Cached by getFamilyLocation_2 before any address lookup, even when the coordinates are
     * empty.
     */
    var familyLocation: FamilyLocation? = null

    fun init(context: Context,entity: FamilyEntity){
        mContext = context
        familyEntity = entity
    }

    /**
     * The three requests are fired without waiting on each other. The member and device requests
     * read familyEntity.id when they are issued, which is before the family list reply can replace
     * the entity.
     */
    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        TSmartApi.TSmartFamily()?.getFamilyList(
            object : HttpUICallback<List<FamilyEntity>>() {
                override fun onSuccess(action: IHttpBaseTask, data: List<FamilyEntity>) {
                    data.forEach {
                        if (it.id == familyEntity.id) {
                            familyEntity = it
                            familyLiveData.postValue(it)
                            // The non-local return ends onSuccess at the first matching id. When
                            // no family matches, nothing is posted and familyEntity stays
                            // unchanged.
                            return
                        }
                    }
                }
            }
        )
        getFamilyMemberList()
        getFamilyDeviceCount()
    }

    /**
     * 获取家庭成员信息
     */
    private fun getFamilyMemberList() {
        TSmartApi.TSmartFamily()?.getFamilyMemberList(
            familyEntity.id,
            object : HttpUICallback<List<FamilyMemberEntity>>(listData) {
                override fun onSuccess(
                    action: IHttpBaseTask,
                    data: List<FamilyMemberEntity>
                ) {
                    // posts null when the logged-in user is not in the list
                    selfLiveData.postValue(data.find {
                        // If no user is logged in, this compares each member's userId against
                        // null.
                        it.userId == TSmartApi.TSmartUser()?.loginUser()?.userId
                    })
                    // Hands the full member list to the base callback that was built with
                    // listData.
                    super.onSuccess(action, data)
                }
            }
        )
    }

    /**
     * 修改家庭名
     */
    fun editFamilyName(familyName: String) {
        showLoading(true)
        TSmartApi.TSmartFamily()?.editFamilyName(
            familyName,
            familyEntity.id,
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(action: IHttpBaseTask?, data: JsonObject?) {
                    showLoading(false)
                    // Posts the name that was sent, not a value read from the reply.
                    editFamilyNameLiveData.postValue(familyName)
                }

                override fun onFailure(action: IHttpBaseTask?, code: Int, msg: String?) {
                    showLoading(false)
                    msg?.let { showToast(it) }
                }
            }
        )
    }

    /**
     * 离开家庭
     */
    fun leaveFamily() {
        // A flag of 0 skips the request and reports straight away that the family cannot be left.
        if (familyEntity.flag != 0) {
            showLoading(true)
            TSmartApi.TSmartFamily()?.leaveFamily(
                familyEntity.id,
                object : HttpUICallback<JsonObject>(leaveFamilyLiveData) {
                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                        // This failure code goes to the same unable-to-leave signal as the flag
                        // check. Any other failure goes to the base handling.
                        if (code == 200144) {
                            unableLeaveFamilyLiveData.postValue(true)
                        } else {
                            super.onFailure(task, code, msg)
                        }
                    }
                }
            )
        } else {
            unableLeaveFamilyLiveData.postValue(true)
        }
    }

    /**
     * 获取家庭设备数量
     */
    private fun getFamilyDeviceCount() {
        TSmartApi.TSmartFamily()?.getFamilyDeviceCount(
            familyEntity.id,
            null,
            object : HttpUICallback<Int>(deviceNumLiveData) {

            }
        )
    }

    /**
     * 获取家庭地址
     */
    fun getFamilyLocation_2() {
        TSmartApi.TSmartFamily()?.getFamilyLocation(
            familyEntity.id,
            object : HttpUICallback<FamilyLocation>(getFamilyLocationLiveData) {
                override fun onSuccess(action: IHttpBaseTask, data: FamilyLocation) {
                    familyLocation = data
                    // When both coordinates are present, the base onSuccess is skipped, so
                    // getFamilyLocationLiveData gets no post and the result arrives on
                    // getFamilyAddressLiveData instead. Both strings must parse as doubles here.
                    if (!TextUtils.isEmpty(data.longitude)&&!TextUtils.isEmpty(data.latitude)){
                        getFamilyAddress(data.longitude.toDouble(),data.latitude.toDouble())
                    }else{
                        super.onSuccess(action, data)
                    }
                }
            }
        )
    }

    /**
     * 高德获取地址
     */
    private fun getFamilyAddress(lng: Double, lat: Double) {
        // Passes the app language, then longitude before latitude, matching this method's
        // parameter order.
        AMapManager.getInstance().getAddress(
            AppLanguageUtils.getAppLanguage(),
            lng,
            lat,
            object : AMapHttpCallback<Address> {
                override fun onSuccess(t: Address?) {
                    getFamilyAddressLiveData.postValue(t)
                }

                // Failures are dropped, so observers of getFamilyAddressLiveData receive no post
                // at all in that case.
                override fun onFailure(code: Int, msg: String) {
                }

            }
        )
    }
}
