/*
 * Handles each Wi-Fi scan result. A null list or an empty list sends the user to the failure
 * screen with a toast, a single SSID connects directly, and several SSIDs open a list popup to
 * choose from.
 */
package com.velrivik.setupnet.ui

import androidx.lifecycle.Observer
import com.velrivik.tsmart.setupnet.R

/**
 * @className : ScanWifiObserver
 * @description : 扫描手机wifi信息 监听
 */
internal class ScanWifiObserver constructor(val activity: ActivityNetSecond) :
    Observer<List<String>?> {
    override fun onChanged(list: List<String>?) {
        // The scan is stopped on every result, including null.
        activity.vm.stopWifiScan()
        if (list == null) {
            activity.playToast(R.string.net_scan_wifi_fail)
            activity.setupNetWifiFail()
        } else if (list.isEmpty()) {
            activity.playToast(R.string.net_ap_not_found)
            activity.setupNetWifiFail()
        } else if (list.size == 1) {
            activity.startConnectAp(list[0])
        } else {
            activity.mListPopWindow.initPopShow(
                ApListPopListener(this),
                activity.getString(R.string.net_pop_for_list_title),
                list
            )
        }
    }
}
