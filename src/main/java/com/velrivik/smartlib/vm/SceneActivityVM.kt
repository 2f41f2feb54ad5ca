/*
 * Holds the state for viewing, creating, editing and deleting one scene of a family. init must run
 * first, because sceneDetail, addScene, deleteScene and removeAction do nothing until
 * mFamilyEntity is set. Each of those calls shows loading and sends a scene-linkage request.
 * Detail, save and delete results are posted to their own LiveData, and the edit path posts to
 * deletedLiveData instead when it fails with 200304. Helpers join action ids into the comma string
 * the requests take and compare scenes to decide whether anything was edited.
 */
package com.velrivik.smartlib.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class SceneActivityVM : BaseViewModel() {

    internal lateinit var mFamilyEntity: FamilyEntity

    val sceneDetailLiveData = MutableLiveData<SceneEntity>()
    val addSceneLiveData = MutableLiveData<Boolean>()
    val deleteSceneLiveData = MutableLiveData<Boolean>()
    /**
     * Set only when an edit fails with 200304, which keeps that case apart from an ordinary save
     * failure on addSceneLiveData.
     */
    val deletedLiveData = MutableLiveData<Boolean>()

    fun init(entity: FamilyEntity) {
        this.mFamilyEntity = entity
    }

    fun sceneDetail(sceneId: String?) {
        if (!TextUtils.isEmpty(sceneId) && ::mFamilyEntity.isInitialized) {
            showLoading(true)
            (TSmartApi.TSmartSceneLinkage())?.sceneDetail(mFamilyEntity.id, sceneId, object : HttpUICallback<SceneEntity>(sceneDetailLiveData) {

                override fun onSuccess(task: IHttpBaseTask, t: SceneEntity) {
                    val list = t.sceneActions
                    // Orders the actions in place by ascending sort value before the base callback
                    // hands the entity on; for example, sort values 3, 1, 2 become 1, 2, 3.
                    if (list.size > 1) {
                        list.sortBy { it.sort }
                    }
                    super.onSuccess(task, t)
                }
            })
        }
    }

    fun addScene(entity: SceneEntity) {
        if (::mFamilyEntity.isInitialized) {
            showLoading(true)
            // An empty id means the scene has never been saved, so it is created; otherwise the
            // existing scene is edited with the same fields plus its id.
            if (TextUtils.isEmpty(entity.id)) {
                (TSmartApi.TSmartSceneLinkage())?.addScene(mFamilyEntity.id,
                        entity.sceneName,
                        entity.pic,
                        entity.isLink,
                        getSceneActionIds(entity.sceneActions),
                        object : HttpUICallback<JsonObject>() {
                            override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                                super.onSuccess(task, t)
                                addSceneLiveData.postValue(true)
                            }

                            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, body: String) {
                                super.onFailure(task, errorCode, body)
                                addSceneLiveData.postValue(false)
                            }
                        })
            } else {
                (TSmartApi.TSmartSceneLinkage())?.editScene(mFamilyEntity.id,
                        entity.id,
                        entity.sceneName,
                        entity.pic,
                        entity.isLink,
                        getSceneActionIds(entity.sceneActions),
                        object : HttpUICallback<JsonObject>() {
                            override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                                super.onSuccess(task, t)
                                addSceneLiveData.postValue(true)
                            }

                            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, body: String) {
                                super.onFailure(task, errorCode, body)
                                // 200304 is reported as the scene having been deleted
                                if (errorCode == 200304) {
                                    deletedLiveData.postValue(true)
                                } else {
                                    addSceneLiveData.postValue(false)
                                }
                            }
                        })
            }
        }
    }

    fun deleteScene(entity: SceneEntity) {
        if (::mFamilyEntity.isInitialized) {
            showLoading(true)
            (TSmartApi.TSmartSceneLinkage())?.deleteScene(mFamilyEntity.id, entity.id, object : HttpUICallback<JsonObject>() {

                override fun onSuccess(task: IHttpBaseTask, t: JsonObject) {
                    super.onSuccess(task, t)
                    deleteSceneLiveData.postValue(true)
                }

                override fun onFailure(task: IHttpBaseTask?, errorCode: Int, body: String) {
                    super.onFailure(task, errorCode, body)
                    deleteSceneLiveData.postValue(false)
                }
            })
        }
    }

    fun removeAction(ids: String) {
        if (::mFamilyEntity.isInitialized && !TextUtils.isEmpty(ids)) {
            showLoading(true)
            (TSmartApi.TSmartSceneLinkage())?.deleteSceneAction(mFamilyEntity.id, ids, object : HttpUICallback<JsonObject>() {})
        }
    }

    /**
     * Joins action ids in list order with commas and no trailing separator; ids a, b, c give
     * "a,b,c", and an empty list gives an empty string.
     */
    fun getSceneActionIds(list: List<SceneActionEntity>): String {
        val sb = StringBuilder()
        list.forEachIndexed { index, item ->
            if (index > 0) {
                sb.append(",")
            }
            sb.append(item.id)
        }
        return sb.toString()
    }

    /**
     * Returns whether temp differs from src. With no src, a draft counts as unchanged only if its
     * name is empty, its pic parses to 1 or less and it has no actions. With a src, the name, the
     * pic and the joined action ids, including their order, must all match. In the no-src case a
     * non-numeric pic makes parseInt throw.
     */
    fun isChange(src: SceneEntity?, temp: SceneEntity): Boolean {
        if (null == src) {
            if (TextUtils.isEmpty(temp.sceneName) && Integer.parseInt(temp.pic) <= 1 && TextUtils.isEmpty(getSceneActionIds(temp.sceneActions))) {
                return false
            }
        } else if (src.sceneName == temp.sceneName
                && src.pic == temp.pic
                && getSceneActionIds(src.sceneActions) == getSceneActionIds(temp.sceneActions)) {
            return false
        }
        return true
    }

    /**
     * Returns false at the first action whose delay converts to a negative number and true
     * otherwise, including for an empty list.
     */
    fun isOnlyDelay(list: List<SceneActionEntity>): Boolean {
        list.forEach { entity ->
            if (entity.delay.toInt() < 0) {
                return false
            }
        }
        return true
    }
}
