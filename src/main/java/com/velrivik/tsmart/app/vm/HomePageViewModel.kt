/*
 * Supports device management and a background ad download. init accepts the map library's privacy
 * terms, then an IO coroutine waits 30 seconds, fetches the ad list and stores the first ad's
 * image file path in the local database. Renaming or unbinding a device shows loading and passes
 * modifyNameLiveData or unbindLiveData to the request callback. A successful unbind also removes
 * the device's uid from the comma-separated list kept by SPHelper. release cancels the delayed ad
 * job.
 */
package com.velrivik.tsmart.app.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.AdEntity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi
import java.io.File
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomePageViewModel : BaseViewModel() {


    /**
     * Set only by init; release checks isInitialized before cancelling it.
     */
    private lateinit var job: Job

    val modifyNameLiveData = MutableLiveData<JsonObject>()
    val unbindLiveData = MutableLiveData<JsonObject>()

    /**
     * The context is captured by the Glide download thread, which runs at least 30 seconds later.
     */
    fun init(context: Context) {
        AMapManager.instance.updatePrivacyAgree(true)
        job = GlobalScope.launch(Dispatchers.IO) {
            // Blocks this IO thread for 30 seconds before the ad request is sent.
            SystemClock.sleep(30 * 1000)
            TSmartApi.TSmartUser()?.getAdList(object : HttpUICallback<ArrayList<AdEntity>>() {

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, code: Int, errorJson: String) {
                }

                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask, t: java.util.ArrayList<AdEntity>
                ) {
                    super.onSuccess(iHttpBaseTask, t)
                    // An empty list leaves the cached ad in the database unchanged.
                    if (t.isNotEmpty()) {
                        // Download the first ad image and cache it in the local database
                        Thread {
                            val entity = t[0]
                            try {
                                val imagePath = entity.imagePath
                                val future: FutureTarget<File> = Glide.with(context)
                                    .load(imagePath)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                val cacheFile = future.get()
                                entity.filePath = cacheFile.absolutePath
                                // Clears the table first, so only the newest ad stays cached.
                                DaoManager.getInstance().daoSession.adEntityDao.deleteAll()
                                DaoManager.getInstance().daoSession.adEntityDao
                                    .insertOrReplace(entity)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            } catch (e: ExecutionException) {
                                e.printStackTrace()
                            }
                        }.start()
                    }
                }
            })
        }


    }

    /**
     * The response goes to the callback built around modifyNameLiveData; no other handling is
     * added here.
     */
    fun modifyDeviceName(family: FamilyEntity, tbDevice: TBDevice, deviceName: String) {
        showLoading(true)
        TSmartApi.TSmartDevice()?.modifyDeviceName(family.id, tbDevice.deviceId, deviceName,
            object : HttpUICallback<JsonObject>(modifyNameLiveData) {

            })
    }

    fun unBindDevice(family: FamilyEntity, tbDevice: TBDevice) {
        showLoading(true)
        val device = TSmartApi.TSmartDevice()

        device?.deviceUnbind(family.id,
            tbDevice.deviceUid,
            object : HttpUICallback<JsonObject>(unbindLiveData) {

                override fun onSuccess(
                    iHttpBaseTask: IHttpBaseTask, t: JsonObject
                ) {
                    // Runs before super.onSuccess, so the stored uid list is already updated when
                    // the parent handles the success.
                    updateDeviceUid(tbDevice.deviceUid)
                    super.onSuccess(iHttpBaseTask, t)
                }
            })

    }

    /**
     * Removes one uid from the comma-separated string, e.g. "a1,b2,c3" with "b2" gives "a1,c3",
     * and "c3" gives "a1,b2". A null uid changes nothing.
     */
    fun updateDeviceUid(uid: String?) {
        uid?.apply {
            var s = SPHelper.getDeviceUid()
            // Only the first branch that matches runs; replace removes every occurrence of that
            // pattern.
            if (s.contains("$uid,")) {
                s = s.replace("$uid,", "")
            } else if (s.contains(",$uid")) {
                s = s.replace(",$uid", "")
            } else if (s.contains(uid)) {
                s = s.replace(uid, "")
            }
            SPHelper.setDeviceUid(s)
        }
    }

    /**
     * Opens the system details page for this app's own package.
     */
    fun starAppSetting(activity: Activity) {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    fun release() {
        if (this::job.isInitialized) {
            job.cancel()
        }
    }

}
