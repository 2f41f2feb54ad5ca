/*
 * Turns Wi-Fi network-state and connectivity broadcasts into one connected-or-not flag for the
 * callback given to the constructor. Both branches read the NetworkInfo extra. The Wi-Fi branch
 * passes isConnected, while the connectivity branch also requires the state to be CONNECTED and
 * the network to be available. A broadcast with any other action, or with no NetworkInfo extra,
 * produces no callback.
 */
package com.velrivik.refrigeratorlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Parcelable

import com.velrivik.refrigeratorlib.callback.NetWorkChangeCallback

class NetworkConnectChangedReceiver(private val netWorkChangeCallback: NetWorkChangeCallback) :
    BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.action) {
            //获取联网状态的NetworkInfo对象
            val parcelableExtra = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo?
            parcelableExtra?.let {
                //获取联网状态
                val state = it.isConnected
                //判断网络是否已经连接
                netWorkChangeCallback.onNetConnectChange(state)
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            val extra =
                intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO) as NetworkInfo?
            extra?.let {
                // Connected but not available reports false, so true needs both conditions.
                if (NetworkInfo.State.CONNECTED == it.state && it.isAvailable) {
                    netWorkChangeCallback.onNetConnectChange(true)
                } else {
                    netWorkChangeCallback.onNetConnectChange(false)
                }
            }
        }
    }
}
