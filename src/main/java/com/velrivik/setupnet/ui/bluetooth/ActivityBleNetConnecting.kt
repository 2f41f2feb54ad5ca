/*
 * Runs the Bluetooth step of device network setup. It reads Wi-Fi credentials and the target
 * device from the launching intent, asks the view model to connect, then reacts to a chain of
 * LiveData results. A connection state leads to an MTU request, a successful network setup leads
 * after two seconds to a location lookup and a bind call, and a bind result opens the success
 * screen or the failure route. The family and room used for binding arrive only as sticky EventBus
 * events.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.FamilyRoomEvent
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.ArcProgressView
import com.velrivik.setupnet.entity.BleEntity
import com.velrivik.setupnet.ui.ActivityNetBindSuccess
import com.velrivik.setupnet.ui.ActivityNetFirst
import com.velrivik.setupnet.ui.ActivityNetSecond
import com.velrivik.setupnet.ui.ActivityNetSetupWifiFail
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.vm.BleNetConnectingVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityBleNetConnecting : BaseActivity<BleNetConnectingVM>() {

    // 蓝牙模块配网
    private var mApWifiInfo: ApWifiInfo? = null
    /**
     * Falls back to an empty string when the extra is missing, and is passed both to the bind call
     * and to the failure route.
     */
    lateinit var mProductId: String
    var device: BleEntity? = null
    private lateinit var mMac: String

    override fun getCenterLayoutId() = R.layout.activity_ble_net_connecting

    /**
     * Set only by onFamilyChange, so a FamilyEvent must have been posted before the bind callback
     * reads it, or the lateinit access throws.
     */
    lateinit var mFamilyEntity: FamilyEntity
    /**
     * Stays null when no FamilyRoomEvent was posted, so the bind call then receives a null room
     * id.
     */
    var mFamilyRoomEntity: FamilyRoomEntity? = null

    override fun initData() {
        // Registering first lets sticky family and room events be delivered before any bind
        // callback runs.
        EventBus.getDefault().register(this)
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
        device = intent.getParcelableExtra("device")
        mMac = intent.getStringExtra("mac") ?: ""
        // If the Wi-Fi info or the device is missing, no connection starts and no LiveData result
        // follows.
        if (mApWifiInfo != null && device != null) {
            vm.startConnectDevice(this, device!!.bleMac, mApWifiInfo!!)
        }
    }

    // 标题栏初始化
    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_add_device))
        mTitleBar.setLeftDrawable(0)
    }

    override fun initLiveData() {
        vm.mConnectProgress.observe(this, Observer {
            it?.let {
                findViewById<ArcProgressView>(R.id.pb_net_connecting).setProgress(it)
            }
        })
        vm.mConnectTimeOutLiveData.observe(this, Observer {
            if (it == true) {
                startBindFailActivity(true)
            }
        })
        // A non-null state is handed back to the view model for the MTU step, while a null state
        // counts as a failed connection and takes the reconnect failure route.
        vm.mConnectState.observe(this, Observer {
            it?.let {
                vm.setBleMtu(it)
            } ?: let {
                playToast(getString(R.string.net_connect_ap_fail))
                startBindFailActivity(true)
            }
        })

        vm.mSetupNetState.observe(this, Observer { success ->
            if (success) {
                // 延时后获取定位再绑定设备
                Handler().postDelayed({
                    // Both callbacks bind the device, so a location failure sends null coordinates
                    // instead of skipping the bind.
                    AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener {
                        override fun onLocation(latitude: Double, longitude: Double) {
                            vm.bindDevice(mFamilyEntity.id, mFamilyRoomEntity?.id, mProductId, device!!.mac, latitude, longitude)
                        }

                        override fun onFailure() {
                            vm.bindDevice(mFamilyEntity.id, mFamilyRoomEntity?.id, mProductId, device!!.mac, null, null)
                        }
                    })
                }, 2000L)
            } else {
                playToast(getString(R.string.net_bind_fail))
                startBindFailActivity(false)
            }
        })
        vm.mBindDeviceResult.observe(this, Observer { result ->
            if (result != null) {
                mApWifiInfo?.let {
                    // An empty bssid is replaced by the ssid before saving, so ssid "Home" with
                    // bssid "" is stored with bssid "Home".
                    if (TextUtils.isEmpty(it.bssid)) {
                        it.bssid = it.ssid
                    }
                    //保存密码
                    ApWifiInfoUtils.insertOrReplace(it)
                }
                // Progress is set to 100 on success, whatever value mConnectProgress last
                // delivered.
                findViewById<ArcProgressView>(R.id.pb_net_connecting).setProgress(100f)
                Intent(this, ActivityNetBindSuccess::class.java).apply {
                    putExtra("content", getString(R.string.net_bind_success))
                    startActivity(this)
                    finish()
                }
            } else {
                startBindFailActivity(false)
            }
        })
        vm.mBindDeviceErrorResult.observe(this, Observer {
            // The error value becomes the tip shown by the failure screen, and no Wi-Fi reconnect
            // is attempted.
            startBindFailActivity(false, it)
        })
    }

    /**
     * With reconnect true, used for connection timeout or a null state, the view model reconnects
     * to the ssid with an empty password and auth defaulting to "WPA". Bind-stage failures pass
     * false. In both cases the failure route opens and this screen finishes.
     */
    private fun startBindFailActivity(reconnect: Boolean, tip: String? = null) {
        if (reconnect) {
            vm.connectWifi(this, mApWifiInfo?.ssid, "", mApWifiInfo?.auth ?: "WPA", false)
        }
        RouterRuler.getInstance().startNetBindFailActivity(this, mProductId, tip)
        finish()
    }

    /**
     * Besides leaving this screen, this closes the earlier setup screens so that back exits the
     * whole setup flow.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityManager.getManager().CloseActivity(BleSecondActivity::class.java)
        ActivityManager.getManager().CloseActivity(BleFirstActivity::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSetupWifiFail::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetSecond::class.java)
        ActivityManager.getManager().CloseActivity(ActivityNetFirst::class.java)
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFamilyChange(event: FamilyEvent) {
        mFamilyEntity = event.familyEntity
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRoom(event: FamilyRoomEvent) {
        mFamilyRoomEntity = event.familyRoomEntity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release runs before unregistering, and after unregistering, no further family or room
        // events reach this destroyed screen.
        vm.release()
        EventBus.getDefault().unregister(this)
    }

}
