/*
 * Backs the screen that sets a delay step for a scene or a linkage. It stores the chosen family,
 * sends add or edit requests carrying a delay time to the scene-linkage API, and reports each
 * result through its own LiveData. `init` should run before any request; otherwise the family id
 * sent is null. The two edit calls also watch for error code 200304 and then post true to
 * `deletedLiveData`, on top of the normal failure handling. The minute and second lists give
 * two-digit labels for a picker.
 */
package com.velrivik.smartlib.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class AddSceneDelayActivityVM : BaseViewModel() {
    //家庭
    private var mFamilyEntity: FamilyEntity? = null

    //添加场景
    val addSceneActionLiveData = MutableLiveData<String>()

    //编辑场景
    val editSceneActionLiveData = MutableLiveData<JsonObject>()

    //添加联动
    val addLinkageActionLiveData = MutableLiveData<String>()

    //编辑联动
    val editLinkageActionLiveData = MutableLiveData<JsonObject>()

    /**
     * Posted true only when an edit request fails with error code 200304, after that callback's
     * base failure handling has run.
     */
    val deletedLiveData = MutableLiveData<Boolean>()

    fun init(entity: FamilyEntity) {
        mFamilyEntity = entity
    }

    /**
     * 场景动作-添加/更新
     * @param time Int 延迟时间
     */
    fun addSceneAction(time: Int) {
        // The safe call means a null result here skips the request, and no LiveData is updated.
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        // Unlike `editSceneAction`, no action id goes in the second position; the delay in `time`
        // is the only action value given.
        tSmartSceneLinkage?.addSceneAction(
            mFamilyEntity?.id,
            null, null, time,
            object : HttpUICallback<String>(addSceneActionLiveData) {}
        )
    }

    fun editSceneAction(id: String, time: Int) {
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tSmartSceneLinkage?.editSceneAction(
            mFamilyEntity?.id,
            id, null, time,
            object : HttpUICallback<JsonObject>(editSceneActionLiveData) {
                // The base failure handling runs first, so `editSceneActionLiveData` still gets
                // its usual failure path before the deletion flag is raised.
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errCode: Int, errMsg: String) {
                    super.onFailure(iHttpBaseTask, errCode, errMsg)
                    if (errCode == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            }
        )
    }

    /**
     * 联动动作-添加/更新
     * @param time Int 延迟时间
     */
    fun addLinkageAction(time: Int) {
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        // The 2 goes with a delay time and no scene id, while `AddSceneVM` passes 1 with a scene
        // id in the last position and no time.
        tSmartSceneLinkage?.addLinkageAction(
            mFamilyEntity?.id,
            2, null, null, time, null,
            object : HttpUICallback<String>(addLinkageActionLiveData) {}
        )
    }

    fun editLinkageAction(actionId: String, time: Int) {
        val tSmartSceneLinkage = TSmartApi.TSmartSceneLinkage()
        tSmartSceneLinkage?.editLinkageAction(
            mFamilyEntity?.id,
            2, actionId, null, time, null,
            object : HttpUICallback<JsonObject>(editLinkageActionLiveData) {
                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, errCode: Int, errMsg: String) {
                    super.onFailure(iHttpBaseTask, errCode, errMsg)
                    if (errCode == 200304) {
                        deletedLiveData.postValue(true)
                    }
                }
            }
        )
    }

    /**
     * 分钟
     */
    fun getMinutes(): List<String> {
        val list = arrayListOf<String>()
        for (i in 0..59) {
            // `%02d` pads to two digits, so 5 becomes "05"; the loop yields 60 labels from "00" to
            // "59".
            list.add(String.format("%02d", i))
        }
        return list
    }

    /**
     * 秒
     */
    fun getSeconds(): List<String> {
        // Builds the same 60 labels, "00" to "59", as `getMinutes`.
        val list = arrayListOf<String>()
        for (i in 0..59) {
            list.add(String.format("%02d", i))
        }
        return list
    }
}
