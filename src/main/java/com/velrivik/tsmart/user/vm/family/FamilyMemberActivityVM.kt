/*
 * Keeps one family member, set through init, and sends three family requests for it: rename,
 * change user type and removal. Each request shows loading first and reports its result through
 * one of the LiveData fields.
 */
package com.velrivik.tsmart.user.vm.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class FamilyMemberActivityVM : BaseViewModel() {
    /**
     * Must be set by init before any request method runs, or the lateinit access throws.
     */
    lateinit var mFamilyMemberEntity: FamilyMemberEntity
    val editMemberNameLiveData = MutableLiveData<String>()
    /**
     * Gets the checked value on success and null on failure, so observers can tell the two apart.
     */
    val setUserTypeLiveData = MutableLiveData<Boolean>()
    val removeMemberLiveData = MutableLiveData<JsonObject>()

    fun init(entity: FamilyMemberEntity) {
        mFamilyMemberEntity = entity
    }

    /**
     * 修改成员昵称
     */
    fun editMemberName(memberName: String) {
        showLoading(true)
        // The safe call means no request is sent if TSmartFamily() returns null.
        TSmartApi.TSmartFamily()?.editMemberName(
            memberName,
            mFamilyMemberEntity.familyId,
            mFamilyMemberEntity.userId,
            // user type 2 is sent as 1, any other as 0
            if (mFamilyMemberEntity.userType == 2) 1 else 0,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpBaseTask, data: JsonObject) {
                    super.onSuccess(action, data)
                    // Posts the name that was sent, not a value read from the response.
                    editMemberNameLiveData.postValue(memberName)
                }

            }
        )
    }

    /**
     * 设置用户类型
     */
    fun setUserType(checked: Boolean) {
        showLoading(true)
        // Here userId comes before familyId, unlike the other two calls; checked true is sent as 0
        // and false as 1.
        TSmartApi.TSmartFamily()?.setUserType(
            mFamilyMemberEntity.userId,
            mFamilyMemberEntity.familyId,
            if (checked) 0 else 1,
            if (mFamilyMemberEntity.userType == 2) 1 else 0,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpBaseTask, data: JsonObject) {
                    super.onSuccess(action, data)
                    setUserTypeLiveData.postValue(checked)
                }

                override fun onFailure(action: IHttpBaseTask?, code: Int, message: String) {
                    super.onFailure(action, code, message)
                    setUserTypeLiveData.postValue(null)
                }
            }
        )
    }

    /**
     * 移除家庭成员
     */
    fun removeMember() {
        showLoading(true)
        TSmartApi.TSmartFamily()?.removeMember(
            mFamilyMemberEntity.familyId,
            mFamilyMemberEntity.userId,
            if (mFamilyMemberEntity.userType == 2) 1 else 0,
            object : HttpUICallback<JsonObject>(removeMemberLiveData) {

            }
        )
    }
}
