/*
 * Shows the screen for a failed Wi-Fi setup and waits for the phone to join the right network
 * before moving on. The button registers a WifiConnectReceiver for Wi-Fi and supplicant state
 * broadcasts, then opens the system Wi-Fi settings. When the receiver calls onConnected, or
 * onResume finds it already connected, mConnectRunnable runs after a one-second delay and opens
 * ActivityNetConnecting with the same Wi-Fi info and product ID. The registered flag is shared by
 * the click handler, unregisterReceiver and onDestroy so the receiver is added and removed only
 * once.
 */
package com.velrivik.setupnet.ui

import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.velrivik.base.BaseActivity
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.vm.NetSetupWifiFailVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

class ActivityNetSetupWifiFail : BaseActivity<NetSetupWifiFailVM>(), WifiConnectReceiver.ConnectedListener {

    /**
     * Falls back to an empty string when the launching intent has no productId extra.
     */
    private lateinit var mProductId: String
    private var mWifiConnectReceiver = WifiConnectReceiver()
    private var mIntentFilter = IntentFilter()
    private var mApWifiInfo: ApWifiInfo? = null
    /**
     * True only between registerReceiver and unregisterReceiver, so repeated clicks do not
     * register twice and teardown does not unregister a receiver that was never added.
     */
    private var registered = false

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_setup_wifi_fail
    }

    override fun initData() {
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
    }

    override fun initUi() {
        getMTitleBar().setLeftText(getString(R.string.common_string_cancel))
        getMTitleBar().setTitleText(getString(R.string.net_bind_fail_title2))
        getMTitleBar().setLeftDrawable(0)
        val ivNetFail = findViewById<ImageView>(R.id.iv_net_setup_wifi_fail)
        ivNetFail.setImageResource(R.drawable.add_image_phone_english)
    }

    override fun onResume() {
        super.onResume()
        // Covers the return from system settings: if the receiver already saw a connection, the
        // same delayed runnable as onConnected moves the flow on.
        if(mWifiConnectReceiver.isConnected()) {
            mHandler.postDelayed(mConnectRunnable, 1000)
        }
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_setup_wifi).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setup_wifi -> {
                // 注册wifi连接的监听器
                mWifiConnectReceiver.setConnectedListener(this@ActivityNetSetupWifiFail)
                // 监听网络状态
                mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                if (!registered) {
                    registered = true
                    // Configured before registerReceiver, so the receiver has its settings before
                    // the first broadcast can arrive.
                    mWifiConnectReceiver.setSsid("T-Smart_", false)
                    registerReceiver(mWifiConnectReceiver, mIntentFilter)
                }
                // 直接跳转到 Android 内置的 WLAN 设置界面
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }

    /**
     * Connections to other networks and password errors are ignored, so the user stays on this
     * screen and can try again.
     */
    override fun onConnectOtherWifi() {

    }

    override fun onPasswordError() {

    }

    override fun onConnected() {
        // 如果连接上了
        unregisterReceiver()
        showLoading()
        // Removing any pending copy first means a connect callback after an onResume post still
        // opens the next screen only once.
        mHandler.removeCallbacks(mConnectRunnable)
        mHandler.postDelayed(mConnectRunnable, 1000)
    }

    /**
     * Carries the Wi-Fi info and product ID forward, and drops any other queued copy of itself
     * before starting the next activity.
     */
    private val mConnectRunnable = object : Runnable {
        override fun run() {
            dismissLoading()
            mHandler.removeCallbacks(this)
            val intent = Intent(this@ActivityNetSetupWifiFail, ActivityNetConnecting::class.java)
            intent.putExtra("WIFI_INFO", mApWifiInfo)
            intent.putExtra("productId", mProductId)
            startActivity(intent)
        }
    }

    /**
     * A no-argument overload, separate from the Context method it calls. The listener is cleared
     * before unregistering so no callback reaches this activity afterwards. When nothing is
     * registered, it only dismisses the loading indicator.
     */
    private fun unregisterReceiver() {
        dismissLoading()
        if (registered) {
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            unregisterReceiver(mWifiConnectReceiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver if the user leaves before any connection is reported.
        unregisterReceiver()
    }
}
