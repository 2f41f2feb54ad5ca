/*
 * Turns connectivity broadcasts into a yes/no callback. For CONNECTIVITY_ACTION intents it reads
 * the attached NetworkInfo and reports true only when that network is both connected and
 * available, otherwise false.
 */
package com.velrivik.noritz.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.velrivik.noritz.callback.NetWorkChangeCallback

class NetworkConnectChangedReceiver(private var netWorkChangeCallback: NetWorkChangeCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            // A broadcast without a NetworkInfo extra returns early, so the callback is not called
            // at all for it.
            val info = intent!!.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
                    ?: return
            if (NetworkInfo.State.CONNECTED == info.state && info.isAvailable) {
                netWorkChangeCallback.onNetConnectChange(true)
            } else {
                netWorkChangeCallback.onNetConnectChange(false)
            }
        }
    }
}
