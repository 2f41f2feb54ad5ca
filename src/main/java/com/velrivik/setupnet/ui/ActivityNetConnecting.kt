/*
 * Runs the device-pairing screen through staged steps driven by view-model LiveData: it pins the
 * process to a Wi-Fi network, resolves the AP info, has the view model connect to the device,
 * pushes network setup, and then binds the device to the family and room received through sticky
 * EventBus events. Each stage's result either starts the next stage or opens the failure screen,
 * and failures in the early stages also reconnect to the AP. Every network callback registered
 * along the way is kept and released in onDestroy, along with the process binding.
 */
package com.velrivik.setupnet.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ArcProgressView
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.utils.CommonUtil
import com.velrivik.setupnet.vm.NetConnectingVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityNetConnecting : BaseActivity<NetConnectingVM>() {
    override fun getCenterLayoutId(): Int = R.layout.net_activity_connecting

    internal var mApWifiInfo: ApWifiInfo? = null
    internal lateinit var mProductId: String
    /**
     * Each callback passed to requestNetwork is added here so onDestroy can unregister it; nothing
     * is removed earlier.
     */
    private val mNetworkCallbacks = ArrayList<ConnectivityManager.NetworkCallback>()

    override fun initData() {
        EventBus.getDefault().register(this)
        // If the connectivity request fails, the exception is only printed and the flow continues
        // without a bound network.
        try {
            val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request = NetworkRequest.Builder();
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Requests any Wi-Fi-transport network and hands it to CommonUtil.bindProcessToNetwork
            // once it becomes available.
            manager.requestNetwork(request.build(), object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    CommonUtil.bindProcessToNetwork(this@ActivityNetConnecting, network)
                }
            }.also { mNetworkCallbacks.add(it) })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
        if (mApWifiInfo == null) {
            // Fall back to a stored AP matching the current BSSID
            val wifiName = NetWorkUtil.getBSSID(applicationContext)
            val infoByBssid = ApWifiInfoUtils.getApWifiInfoByBssid(wifiName)
            // When several stored entries match the BSSID, the first is used; when none match,
            // mApWifiInfo stays null and later steps receive null.
            if (!infoByBssid.isNullOrEmpty()) {
                mApWifiInfo = infoByBssid[0]
            }
        }
        // Starts only after mApWifiInfo and mProductId are resolved, because the observers below
        // read both.
        vm.startConnectDevice(this)
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initLiveData() {
        // Null progress values are skipped, so the arc keeps its last value.
        vm.connectProgress.observe(this, Observer {
            if (it != null) {
                val progress = it
                findViewById<ArcProgressView>(R.id.pb_net_connecting).setProgress(progress)
            }
        })

        vm.connectTimeOutLiveData.observe(this, Observer {
            // Only an explicit true times out; false or null is ignored.
            if (it != null && it) {
                startBindFailActivity(true)
            }
        })
        //  ++++++++        连接模组状态         ++++++++
        vm.connectState.observe(this, Observer {
            // Setup proceeds only when the state reports the expected product. A null state or a
            // different productId counts as failure, including the case where the intent had no
            // productId and mProductId is empty.
            if (it != null && mProductId == it.productId) {
                vm.startSetupNet(NetWorkUtil.getHostIP(this), 10086, mApWifiInfo)
            } else {
                playToast(getString(R.string.net_connect_ap_fail))
                startBindFailActivity(true)
            }
        })
        //  ++++++++        设置网络状态         ++++++++
        vm.setupNetState.observe(this, Observer {
            if (it) {
                try {
                    // After setup succeeds, a second request asks for an internet-capable network
                    // over Wi-Fi or cellular and rebinds the process to it.
                    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val request = NetworkRequest.Builder()
                    request.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    request.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    connectivityManager.requestNetwork(request.build(), object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            CommonUtil.bindProcessToNetwork(this@ActivityNetConnecting, network);
                        }
                    }.also { mNetworkCallbacks.add(it) })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Binding starts 2000 ms after the request is made. mFamilyEntity is lateinit, so
                // the sticky FamilyEvent must already have arrived, or the access throws. A failed
                // GPS fix still binds, passing null coordinates.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener {
                            override fun onLocation(latitude: Double, longitude: Double) {
                                vm.bindDevice(mFamilyEntity.id, mFamilyRoomEntity?.id, latitude, longitude)
                            }

                            override fun onFailure() {
                                vm.bindDevice(mFamilyEntity.id, mFamilyRoomEntity?.id, null, null)
                            }
                        })
                    }
                }, 2000)
            } else {
                startBindFailActivity(true)
            }
        })
        // On success, the AP info is stored. An empty BSSID is filled with the SSID so the record
        // can later be found by the BSSID lookup in initData.
        vm.bindDeviceResult.observe(this, Observer {
            if (it != null) {
                val mInfo = mApWifiInfo
                if (mInfo != null) {
                    if (TextUtils.isEmpty(mInfo.getBssid())) {
                        mInfo.setBssid(mInfo.getSsid())
                    }
                    ApWifiInfoUtils.insertOrReplace(mInfo)
                }
                val intent = Intent(this@ActivityNetConnecting, ActivityNetBindSuccess::class.java)
                intent.putExtra("content", getString(R.string.net_bind_success))
                startActivity(intent)
                finish()
            } else {
                // A null bind result fails without reconnecting to the AP.
                startBindFailActivity(false)
            }
        })
        vm.bindDeviceErrorResult.observe(this, Observer {
            // The error text is passed on as the failure screen's tip.
            startBindFailActivity(false, it)
        })
    }

    internal lateinit var mFamilyEntity: FamilyEntity
    internal var mFamilyRoomEntity: FamilyRoomEntity? = null

    /**
     * Because the subscription is sticky, the last posted event is delivered as soon as register
     * is called in initData.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRoom(event: FamilyRoomEvent) {
        mFamilyRoomEntity = event.familyRoomEntity
    }

    /**
     * When aBoolean is true, the activity reconnects to the AP SSID with an empty password, using
     * "WPA" if no auth is stored, before opening the failure screen and finishing.
     */
    private fun startBindFailActivity(aBoolean: Boolean, tip: String? = null) {
        if (aBoolean) {
            vm.connectWifi(this, mApWifiInfo?.ssid, "", mApWifiInfo?.auth
                    ?: "WPA", false)
        }
        RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, tip)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the normal back handling, this also closes the earlier screens of the setup flow.
        ActivityManager.getManager().CloseActivity(ActivityNetSetupWifiFail::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSecond::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetFirst::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        EventBus.getDefault().unregister(this)
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Releases every callback registered during this screen; passing null next clears the
        // process binding.
        mNetworkCallbacks.forEach { manager.unregisterNetworkCallback(it) }
        CommonUtil.bindProcessToNetwork(this, null)
    }

}
