/*
 * Drives the linkage list. Each page load also refreshes the family list, then fetches one page of
 * linkages for the current family, sorts it by creation time and publishes it through the base
 * list LiveData. Error codes 259 and 260 on the list request post null instead of going to the
 * base failure handling. `sceneExecute` sends a linkage's enable value and hands the same entity
 * back through one LiveData on success and another on failure. `init` should come first; otherwise
 * requests carry a null family id.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageEntity
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.SimpleDateFormat

class FragmentLinkageVM : BaseListViewModel<LinkageEntity>() {
    //家庭
    private var mFamilyEntity: FamilyEntity? = null

    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Both this and the next LiveData receive the entity that was passed to `sceneExecute`, this
     * one on success and the next on failure.
     */
    val linkageExecuteLiveData = MutableLiveData<LinkageEntity>()
    val linkageExecuteFailureLiveData = MutableLiveData<LinkageEntity>()
    val familyListLiveData = MutableLiveData<List<FamilyEntity>>()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        // Runs on every page load, later pages included. Its result reaches `familyListLiveData`
        // on its own, apart from the linkage list.
        getFamilyList()

        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tSmartSceneLinkage?.linkageList(
            mFamilyEntity?.id,
            pageIndex,
            pageSize,
            object : HttpPageUICallback<LinkageEntity>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<LinkageEntity>
                ) {
                    setTotal(totalData)
                    if (data.size > 1) {
                        // Sorts oldest first within this page only; a page of zero or one item
                        // skips parsing.
                        data.sortBy { sdf.parse(it.createTime).time }
                    }
                    super.onSuccess(iHttpBaseTask, totalData, data)
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errCode: Int,
                    errMsg: String
                ) {
                    when (errCode) {
                        259, 260 -> {
                            // For these two codes the base failure handling is skipped and
                            // `listData` gets null, so observers must accept a null list.
                            listData.postValue(null)
                        }
                        else -> {
                            super.onFailure(iHttpBaseTask, errCode, errMsg)
                        }
                    }
                }
            }
        )
    }

    private fun getFamilyList() {
        val tSmartFamily = TSmartApi.TSmartFamily()
        tSmartFamily?.getFamilyList(
            object : HttpUICallback<List<FamilyEntity>>(familyListLiveData) {}
        )
    }

    fun sceneExecute(id: String, entity: LinkageEntity) {
        // Loading is shown before the request is built, even if the safe call below then skips it.
        showLoading(true)
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tSmartSceneLinkage?.linkageExecute(
            mFamilyEntity?.id,
            id,
            entity.enable,
            object : HttpUICallback<JsonObject>() {
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(iHttpBaseTask, t)
                    // Base success handling runs first, then the original entity is posted.
                    linkageExecuteLiveData.postValue(entity)
                }

                override fun onFailure(
                    iHttpBaseTask: IHttpBaseTask?,
                    errCode: Int,
                    errMsg: String
                ) {
                    super.onFailure(iHttpBaseTask, errCode, errMsg)
                    // Posts the same entity after the base failure handling, so the screen gets
                    // back the row it asked about.
                    linkageExecuteFailureLiveData.postValue(entity)
                }

            })
    }
}
