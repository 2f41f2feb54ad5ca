/*
 * Handles the AP list popup: tapping an SSID closes the popup and starts connecting to it through
 * the activity, and cancelling closes the activity.
 */
package com.velrivik.setupnet.ui

import com.velrivik.setupnet.view.PopWindowForList

internal class ApListPopListener constructor(val observer: ScanWifiObserver) :
    PopWindowForList.OperationListPopListener() {
    override fun onItemClick(msg: String?) {
        super.onItemClick(msg)
        observer.activity.mListPopWindow.dismissPopWindow()
        msg?.let {
            observer.activity.startConnectAp(it)
        }
    }

    override fun onCancel() {
        super.onCancel()
        observer.activity.finish()
    }
}
