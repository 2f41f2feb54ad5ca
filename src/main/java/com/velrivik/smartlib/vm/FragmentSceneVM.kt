/*
 * Loads paged scene lists for the family set through init, refreshes the family list on every page
 * load and exposes the results through LiveData. Each page request goes to the scene-linkage API.
 * Its success callback records the total and sorts the page by creation time before the base
 * callback takes it, while failures with codes 259 or 260 post null to listData. sceneExecute runs
 * a single scene and reports the result to sceneExecuteLiveData.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpPageUICallback
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.SimpleDateFormat

class FragmentSceneVM : BaseListViewModel<SceneEntity>() {

    private var mFamilyEntity: FamilyEntity? = null
    /**
     * Parses createTime strings inside the comparator, so a string that does not match this
     * pattern makes parse throw during sorting.
     */
    internal val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    val sceneExecuteLiveData = MutableLiveData<JsonObject>()
    val familyListLiveData = MutableLiveData<List<FamilyEntity>>()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        // Requested alongside every page, so familyListLiveData is refreshed whenever scenes are
        // reloaded.
        getFamilyList()

        (TSmartApi.TSmartSceneLinkage())?.sceneList(mFamilyEntity?.id, pageIndex, pageSize, object : HttpPageUICallback<SceneEntity>(listData) {

            override fun onSuccess(task: IHttpBaseTask?, totalData: Int, data: MutableList<SceneEntity>) {
                setTotal(totalData)
                // Sorts ascending, so the earliest-created scene comes first; a page with zero or
                // one item is passed on untouched.
                if (data.size > 1) {
                    data.sortWith(Comparator { o1, o2 ->
                        val c1 = sdf.parse(o1.createTime).time
                        val c2 = sdf.parse(o2.createTime).time
                        return@Comparator compareValues(c1, c2)
                    })
                }
                super.onSuccess(task, totalData, data)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, body: String) {
                super.onFailure(task, errorCode, body)
                // for error codes 259 and 260 the list is cleared
                when (errorCode) {
                    259, 260 -> {
                        listData.postValue(null)
                    }
                    else -> {
                        super.onFailure(task, errorCode, body)
                    }
                }
            }
        })
    }

    private fun getFamilyList() {
        (TSmartApi.TSmartFamily())?.getFamilyList(object : HttpUICallback<List<FamilyEntity>>(familyListLiveData) {})
    }

    fun sceneExecute(id: String) {
        showLoading(true)
        (TSmartApi.TSmartSceneLinkage())?.sceneExecute(id, object : HttpUICallback<JsonObject>(sceneExecuteLiveData) {})
    }
}
