/*
 * Loads, creates, edits and deletes one family's linkage rules through TSmartApi, and reports the
 * results through LiveData. init must run first: every request method checks that mFamilyEntity is
 * set and quietly does nothing if it is not. Each request calls showLoading(true) and passes an
 * HttpUICallback. The detail, save and delete callbacks call the base class first and then publish
 * their result to their own LiveData. The id-joining helpers build the comma-separated strings
 * sent to the API, and isChange reuses them to compare an edited draft against its source.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AddLinkageVM : BaseViewModel() {
    private val linkageDetailLiveData = MutableLiveData<LinkageEntity>()
    private val addLinkageLiveData = MutableLiveData<Boolean>()
    private val deleteLinkageLiveData = MutableLiveData<Boolean>()
    /**
     * Set only by init. The isInitialized guards turn calls made before init into no-ops instead
     * of throwing.
     */
    private lateinit var mFamilyEntity: FamilyEntity

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    fun getLinkageDetailLiveData(): MutableLiveData<LinkageEntity> {
        return linkageDetailLiveData
    }

    fun getAddLinkageLiveData(): MutableLiveData<Boolean> {
        return addLinkageLiveData
    }

    fun getDeleteLinkageLiveData(): MutableLiveData<Boolean> {
        return deleteLinkageLiveData
    }

    fun linkageDetail(sceneId: String?) {
        // A null or empty sceneId skips the request entirely, so observers of the detail LiveData
        // receive nothing.
        if (!TextUtils.isEmpty(sceneId) && ::mFamilyEntity.isInitialized) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.linkageDetail(mFamilyEntity.id, sceneId,
                object : HttpUICallback<LinkageEntity>(linkageDetailLiveData) {
                    override fun onSuccess(task: IHttpBaseTask, data: LinkageEntity) {
                        // Both lists are sorted in place by sort before super.onSuccess, which
                        // holds linkageDetailLiveData. Observers therefore receive the actions and
                        // conditions already in order.
                        data.linkageActions.sortBy { it.sort }
                        data.linkageInputs.sortBy { it.sort }
                        super.onSuccess(task, data)
                    }
                })
        }
    }

    fun addLinkage(entity: LinkageEntity) {
        if (::mFamilyEntity.isInitialized) {
            showLoading(true)
            // An empty id marks a linkage not yet saved, so it is created. Otherwise the existing
            // id is edited. Both branches post to the same addLinkageLiveData, so an observer
            // cannot tell a create from an edit.
            if (TextUtils.isEmpty(entity.id)) {
                TSmartApi.TSmartSceneLinkage()?.addLinkage(
                    mFamilyEntity.id,
                    entity.linkName,
                    entity.pic,
                    entity.conditionType,
                    getLinkageConditionIds(entity.linkageInputs),
                    getLinkageActionIds(entity.linkageActions),
                    object : HttpUICallback<JsonObject>() {
                        override fun onSuccess(task: IHttpBaseTask, data: JsonObject) {
                            super.onSuccess(task, data)
                            // Posted after super.onSuccess, so the base handling runs before
                            // observers react. The failure branch mirrors this and posts false.
                            addLinkageLiveData.postValue(true)
                        }

                        override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                            super.onFailure(task, code, msg)
                            addLinkageLiveData.postValue(false)
                        }
                    })
            } else {
                TSmartApi.TSmartSceneLinkage()?.editLinkage(
                    mFamilyEntity.id,
                    entity.id,
                    entity.linkName,
                    entity.pic,
                    entity.conditionType,
                    getLinkageConditionIds(entity.linkageInputs),
                    getLinkageActionIds(entity.linkageActions),
                    object : HttpUICallback<JsonObject>() {
                        override fun onSuccess(task: IHttpBaseTask, data: JsonObject) {
                            super.onSuccess(task, data)
                            addLinkageLiveData.postValue(true)
                        }

                        override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                            super.onFailure(task, code, msg)
                            addLinkageLiveData.postValue(false)
                        }
                    })
            }
        }
    }

    fun deleteLinkage(entity: LinkageEntity) {
        if (::mFamilyEntity.isInitialized) {
            showLoading(true)
            // Deletes by the entity's id. The result reaches observers only through
            // deleteLinkageLiveData, with true or false.
            TSmartApi.TSmartSceneLinkage()?.deleteLinkage(mFamilyEntity.id, entity.id,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(task: IHttpBaseTask, data: JsonObject) {
                        super.onSuccess(task, data)
                        deleteLinkageLiveData.postValue(true)
                    }

                    override fun onFailure(task: IHttpBaseTask?, code: Int, msg: String) {
                        super.onFailure(task, code, msg)
                        deleteLinkageLiveData.postValue(false)
                    }
                })
        }
    }

    /**
     * The callback overrides nothing, so the outcome of removing actions is left to the base
     * HttpUICallback and posted to no LiveData here. The ids string is sent as given, and an empty
     * string skips the call.
     */
    fun removeAction(ids: String) {
        if (::mFamilyEntity.isInitialized && !TextUtils.isEmpty(ids)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.deleteLinkageAction(mFamilyEntity.id, ids,
                object : HttpUICallback<JsonObject>() {
                })
        }
    }

    fun removeCondition(ids: String) {
        if (::mFamilyEntity.isInitialized && !TextUtils.isEmpty(ids)) {
            showLoading(true)
            TSmartApi.TSmartSceneLinkage()?.deleteLinkageCondition(mFamilyEntity.id, ids,
                object : HttpUICallback<JsonObject>() {
                })
        }
    }

    /**
     * Joins ids in list order with commas and no trailing separator. For example, ids 3, 7, 9 give
     * "3,7,9", and an empty list gives "".
     */
    fun getLinkageActionIds(list: List<LinkageActionEntity>): String {
        val stringBuilder = StringBuilder()
        list.forEachIndexed { index, linkageActionEntity ->
            if (index > 0) {
                stringBuilder.append(",")
            }
            stringBuilder.append(linkageActionEntity.id)
        }
        return stringBuilder.toString()
    }


    fun getLinkageConditionIds(list: List<LinkageConditionEntity>): String {
        val stringBuilder = StringBuilder()
        list.forEachIndexed { index, linkageConditionEntity ->
            if (index > 0) {
                stringBuilder.append(",")
            }
            stringBuilder.append(linkageConditionEntity.id)
        }
        return stringBuilder.toString()
    }

    /**
     * A null src means a new draft. It counts as changed if it has a name, a pic above 1, or any
     * condition or action, and conditionType is not checked. With a src, ids are compared as
     * ordered strings, so actions [1,2] against [2,1] give "1,2" versus "2,1" and report a change.
     */
    fun isChange(src: LinkageEntity?, temp: LinkageEntity): Boolean {
        return if (src == null) !(TextUtils.isEmpty(temp.linkName)
                && temp.pic.toInt() <= 1
                && TextUtils.isEmpty(getLinkageConditionIds(temp.linkageInputs))
                && TextUtils.isEmpty(getLinkageActionIds(temp.linkageActions)))
        else !(src.linkName == temp.linkName
                && src.pic == temp.pic
                && src.conditionType == temp.conditionType
                && getLinkageActionIds(src.linkageActions) == getLinkageActionIds(temp.linkageActions)
                && getLinkageConditionIds(src.linkageInputs) == getLinkageConditionIds(temp.linkageInputs))
    }

    /**
     * Returns false as soon as any action has actionType 0 or 1. An empty list returns true.
     */
    fun isOnlyDelay(list: List<LinkageActionEntity>): Boolean {
        list.forEach {
            if (it.actionType == 0 || it.actionType == 1) {
                return false
            }
        }
        return true
    }

    /**
     * Counts only the actions whose actionType is 1. Entries of any other type are ignored.
     */
    fun getLinkageSceneActionSize(list: List<LinkageActionEntity>): Int {
        var size = 0
        list.forEach {
            if (it.actionType == 1) {
                size++
            }
        }
        return size
    }

    /**
     * Counts only the conditions whose inputType is 1.
     */
    fun getLinkageTimeConditionSize(list: List<LinkageConditionEntity>): Int {
        var size = 0
        list.forEach {
            if (it.inputType == 1) {
                size++
            }
        }
        return size
    }

    /**
     * True only for userType 0 or 3.
     */
    fun isManager(entity: FamilyEntity): Boolean {
        return entity.userType == 0 || entity.userType == 3
    }

}
