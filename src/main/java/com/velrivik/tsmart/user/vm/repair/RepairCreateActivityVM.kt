/*
 * Backs the screen that creates or edits a repair order. It fetches an existing order, creates or
 * modifies one with photo files, compresses photos, and turns the current GPS position into an
 * address. Each operation reports through its own MutableLiveData, which the screen observes.
 * Network calls go through TSmartApi.TSmartOther with an HttpUICallback bound to the matching
 * LiveData. Helpers check the system location setting and open the location or app-details
 * settings pages, so location can be enabled before getAddress is called.
 */
package com.velrivik.tsmart.user.vm.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.amap.api.services.geocoder.RegeocodeResult
import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapHttpCallback
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class RepairCreateActivityVM : BaseViewModel() {
    /**
     * 压缩图片的LiveData
     */
    val imageCompressLiveData = MutableLiveData<File>()

    /**
     * 维修详情的LiveData
     */
    val repairBillDetailLiveData = MutableLiveData<RepairBillEntity>()

    /**
     * 新建维修工单的LiveData
     */
    val repairBillCreateLiveData = MutableLiveData<JsonObject>()

    /**
     *修改维修工单的LiveData
     */
    val repairBillModifyLiveData = MutableLiveData<JsonObject>()

    /**
     * 高德位置的LiveData
     */
    val getAddressLiveData = MutableLiveData<RegeocodeResult>()

    /**
     * 查询维修详情
     *
     * @param id id
     */
    fun repairBillDetail(id: String) {
        showLoading(true)
        // The fetched order lands in repairBillDetailLiveData through the callback bound to it.
        TSmartApi.TSmartOther().repairBillDetail(id,
            object : HttpUICallback<RepairBillEntity>(repairBillDetailLiveData) {})

    }

    /**
     * 获取当前位置的地址
     *
     */
    fun getAddress() {
        // This works in two steps: a GPS fix, then reverse geocoding of that fix. A failure in
        // either step posts null, so observers must read null as meaning no address.
        AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener {
            override fun onLocation(latitude: Double, longitude: Double) {
                // Longitude is passed before latitude here, the reverse of the order in
                // onLocation's parameters. The app language is sent along with the coordinates.
                AMapManager.getInstance().getPositionInfo(
                    AppLanguageUtils.getAppLanguage(), longitude,
                    latitude,
                    object : AMapHttpCallback<RegeocodeResult?> {
                        override fun onSuccess(t: RegeocodeResult?) {
                            // postValue works from any thread, so this does not depend on which
                            // thread the map library calls back on.
                            getAddressLiveData.postValue(t)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            getAddressLiveData.postValue(null)
                        }
                    }
                )
            }

            override fun onFailure() {
                getAddressLiveData.postValue(null)
            }
        })
    }


    /**
     * 创建维修工单
     *
     * @param repair 输入实体
     * @param files  照片
     */
    fun repairBillCreate(repair: RepairBillEntity, files: List<File>) {
        showLoading(true)
        // Only these fields of repair are sent, and repair.id is not among them, unlike in
        // repairBillModify.
        TSmartApi.TSmartOther().repairBillCreate(
            repair.linkman,
            repair.phone,
            repair.addr,
            repair.addrDetail,
            repair.deviceId,
            repair.faultDesc,
            repair.notes,
            files,
            object : HttpUICallback<JsonObject>(repairBillCreateLiveData) {})
    }

    /**
     * 修改维修工单
     *
     * @param repair         输入实体
     * @param files          照片
     * @param deleteImageIds 要删除的图片id
     */
    fun repairBillModify(
        repair: RepairBillEntity, files: List<File>, deleteImageIds: List<String?>
    ) {
        showLoading(true)
        // Sends the same fields as create, plus repair.id to select the order and deleteImageIds
        // for the existing images to remove.
        TSmartApi.TSmartOther().repairBillModify(
            repair.id,
            repair.linkman,
            repair.phone,
            repair.addr,
            repair.addrDetail,
            repair.deviceId,
            repair.faultDesc,
            repair.notes,
            files,
            deleteImageIds,
            object : HttpUICallback<JsonObject>(repairBillModifyLiveData) {})
    }

    /**
     * 压缩图片
     *
     * @param context 上下文
     */
    fun imageCompress(context: Context, file: File) {
        // ignoreBy(2048) makes Luban skip compression for images smaller than 2048 KB.
        Luban.with(context).load(file).ignoreBy(2048).setFocusAlpha(false)
            .filter {
                // The filter receives the path, and an empty path is rejected, so nothing is
                // compressed for it.
                TextUtils.isEmpty(it).not()
            }
            .setCompressListener(
                object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File) {
                        // The compressed output file is posted, not the input file.
                        imageCompressLiveData.postValue(file)
                    }

                    override fun onError(e: Throwable) {}
                }).launch()
    }

    /**
     * 开启定位
     *
     * @param context 上下文
     */
    fun openLocation(context: Activity) {
        val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // When the settings page closes, the activity receives request code 100 in
        // onActivityResult and can tell this return apart from others.
        context.startActivityForResult(locationIntent, 100)
    }

    /**
     * 是否开启定位
     */
    fun isOpenLocation(context: Context): Boolean {
        var locationMode = 0
        var locationProviders: String
        //如果系统版本是4.4或者大于4.4
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the single LOCATION_MODE setting decides the result. If that
            // setting is missing, the early return false reports location as off.
            locationMode = try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            // Before KitKat, this setting holds the list of enabled providers, so any non-empty
            // value means location is on.
            locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * 开启APP设置权限
     */
    fun starAppSetting(activity: Activity) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package: URI points the settings screen at this app's own details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }
}
