/*
 * Supports the first setup screen. It enables the connect button when the entered network is
 * complete, and it checks whether location is on and opens the location settings. It also scans
 * Wi-Fi through the AP interface to find the network the user chose, and opens this app's system
 * settings page. startScanWifiList turns loading on, and both scan callbacks turn it off again. On
 * a successful scan it stops scanning and posts either the matching entry or null.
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
import com.velrivik.tsmart.interfaces.ScanWifiListCallback
import com.velrivik.tsmart.interfaces.TSmartTcp
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

class NetFirstVM : BaseNetViewModel() {

    val currentWifiLiveData = MutableLiveData<ApWifiInfo?>()
    val isConnectBtnClickable = MutableLiveData<Boolean>()

    fun checkConnectBtnClickable(apWifiInfo: ApWifiInfo) {
        // Clickable only with a non-empty SSID and either a password or the empty-password flag;
        // for example, SSID "Home" with an empty password and the flag false gives false.
        isConnectBtnClickable.postValue(
            !TextUtils.isEmpty(apWifiInfo.ssid) &&
                    (!TextUtils.isEmpty(apWifiInfo.pwd) || apWifiInfo.isEmptyPassword)
        )
    }

    fun openLocation(context: Activity) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The caller's onActivityResult receives the result under request code 100.
        context.startActivityForResult(intent, 100)
    }

    fun isOpenLocation(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the setting is missing the value stays 0, which equals LOCATION_MODE_OFF, so a
            // missing setting counts as location off.
            var locationMode = 0
            try {
                locationMode =
                    Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }

            return if (locationMode != Settings.Secure.LOCATION_MODE_OFF) true else false
        } else {
            // Before KitKat, location counts as on when the allowed-providers string names any
            // provider.
            val locationProviders = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            )
            return if (!TextUtils.isEmpty(locationProviders)) true else false
        }
    }

    fun startScanWifiList(entity: ApWifiInfo) {
        showLoading(true)
        TSmartTcp.getTSmartAP().startScanWifiList2(object : ScanWifiListCallback {
            override fun scanWifiResult(infos: List<ApWifiInfo>) {
                showLoading(false)
                // The scan is stopped as soon as one result list arrives, so later results are not
                // delivered.
                stopScanWifi()
                var apWifiInfo: ApWifiInfo? = null
                for (info in infos) {
                    // A match needs a 2.4 GHz entry with the same SSID and BSSID, so a network
                    // seen only on 5 GHz leaves the result null.
                    if (info.is24GHz && entity.ssid == info.ssid && entity.bssid == info.bssid) {
                        apWifiInfo = info
                        break
                    }
                }
                // Observers get null both when nothing matched and when the scan failed.
                currentWifiLiveData.postValue(apWifiInfo)
            }

            override fun scanWifiFailed(code: Int, msg: String) {
                showLoading(false)
                currentWifiLiveData.postValue(null)
            }
        })
    }

    fun stopScanWifi() {
        TSmartTcp.getTSmartAP().stopScanWifi2()
    }

    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" URI opens the details page of this app rather than the general settings
        // list.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }
}
