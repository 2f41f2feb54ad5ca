/*
 * Supports a BLE setup screen: it requests setup info for a product from TSmartApi, with the
 * result posted to setupNetInfoResultLiveData through HttpUICallback. The helpers check whether
 * device location is on, open the location settings for a result, and open this app's system
 * settings page.
 */
package com.velrivik.setupnet.vm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.interfaces.TSmartApi

class BleFirstActivityVM : BaseViewModel() {

    var setupNetInfoResultLiveData = MutableLiveData<SetupNetEntity>()

    fun getSetupNetInfo(productId: String) {
        // The loading indicator is shown before the request, and the callback receives the
        // LiveData to post into.
        showLoading(true)
        TSmartApi.TSmartUser().setupNetInfo(productId, 1, object : HttpUICallback<SetupNetEntity>(setupNetInfoResultLiveData) {})
    }

    /**
     * 打开位置设置界面
     *
     * @param context
     */
    fun openLocation(context: Activity) {
        // The calling Activity gets request code 100 in onActivityResult when the user returns
        // from settings.
        context.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100)
    }

    /**
     * 手机GPS、网络定位是否打开
     *
     * @param context
     * @return true 为打开，否则false
     */
    fun isOpenLocation(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //android 4.4以上
            var locationMode = Settings.Secure.LOCATION_MODE_OFF
            try {
                locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF

        } else {
            val locationProviders: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED
                )
            // Before KitKat, location counts as on whenever at least one allowed provider is
            // listed.
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * 跳转APP设置
     *
     * @param activity
     */
    fun starAppSetting(activity: Activity) {
        // The package URI points the settings screen at this app's own details page.
        val packageURI = Uri.parse("package:" + activity.packageName)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
        activity.startActivity(intent)
    }
}
