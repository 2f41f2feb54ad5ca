/*
 * Pages through a family's scenes so the user can choose some and attach them to a linkage as an
 * action. `loadListData` fetches one page, sorts it by creation time and hands it to the base list
 * LiveData. The selection helpers then keep the marked scenes and join their ids into one
 * comma-separated string for `addLinkageAction` or `editLinkageAction`. `init` must run before
 * loading or sending, because reading the lateinit family earlier throws.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseListViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.HttpPageUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi

import java.text.SimpleDateFormat

class AddSceneVM : BaseListViewModel<SceneEntity>() {
    //家庭
    private lateinit var mFamilyEntity: FamilyEntity

    /**
     * Parses each scene's `createTime` for sorting; text that does not match this pattern makes
     * `parse` throw `ParseException`.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    //添加联动
    val addLinkageActionLiveData = MutableLiveData<String>()

    //编辑联动
    val editLinkageActionLiveData = MutableLiveData<JsonObject>()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tSmartSceneLinkage?.sceneList(
            mFamilyEntity.id,
            pageIndex,
            pageSize,
            object : HttpPageUICallback<SceneEntity>(listData) {
                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask?,
                    totalData: Int,
                    data: MutableList<SceneEntity>
                ) {
                    // `setTotal` runs before the base `onSuccess` publishes the page.
                    setTotal(totalData)
                    if (data.size > 1) {
                        // Sorts the page in place, oldest first, by parsed milliseconds. Sorting
                        // is per page only, so order across pages follows the server's paging.
                        data.sortBy { sdf.parse(it.createTime).time }
                    }
                    super.onSuccess(iHttpBaseTask, totalData, data)
                }

            }
        )
    }

    /**
     * Returns a new list in input order holding only entries with `isSelected` set; the input list
     * is not changed.
     */
    fun getSelectedList(list: List<SceneEntity>): ArrayList<SceneEntity> {
        val arrayList = arrayListOf<SceneEntity>()
        list.forEach {
            if (it.isSelected) {
                arrayList.add(it)
            }
        }
        return arrayList
    }

    fun getSceneIds(list: ArrayList<SceneEntity>): String {
        val stringBuffer = StringBuffer()
        if (list.isNotEmpty()) {
            list.forEach {
                // Only the element found at index 0 gets no leading comma, so ids a, b and c give
                // "a,b,c", and an empty list gives "".
                if (list.indexOf(it) != 0) {
                    stringBuffer.append(",${it.id}")
                } else {
                    stringBuffer.append(it.id)
                }
            }
        }
        return stringBuffer.toString()
    }

    fun addLinkageAction(sceneId: String) {
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        // The 1 pairs with `sceneId` in the last position and a null delay time, the reverse of
        // the type 2 delay action in `AddSceneDelayActivityVM`.
        tSmartSceneLinkage?.addLinkageAction(
            mFamilyEntity.id,
            1, null, null, null, sceneId,
            object : HttpUICallback<String>(addLinkageActionLiveData) {}
        )
    }

    fun editLinkageAction(actionId: String, sceneId: String) {
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        // Same arguments as `addLinkageAction` plus the existing `actionId`; there is no override,
        // so failures get only the base handling.
        tSmartSceneLinkage?.editLinkageAction(
            mFamilyEntity.id,
            1, actionId, null, null, sceneId,
            object : HttpUICallback<JsonObject>(editLinkageActionLiveData) {}
        )
    }
}
