/*
 * Runs the second step of device network setup: it loads setup info for the product and lets the
 * user pick Bluetooth or AP hotspot setup from the title bar. On Next, the Bluetooth path checks
 * BLE support, whether Bluetooth is on and, on Android 12 and above, runtime permissions, then
 * opens BleSecondActivity. The AP path asks the view model to scan; ScanWifiObserver picks an SSID
 * and calls startConnectAp, and the receiver's callback then leads to ActivityNetConnecting. A
 * timeout or a failed or empty scan opens ActivityNetSetupWifiFail instead. Each forward step
 * passes WIFI_INFO and productId, then finishes this screen.
 */
package com.velrivik.setupnet.ui

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.clj.fastble.BleManager
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.setupnet.receiver.WifiConnectReceiver
import com.velrivik.setupnet.ui.bluetooth.BleSecondActivity
import com.velrivik.setupnet.view.PopWindowForList
import com.velrivik.setupnet.view.PopWindowNetSetupMenu
import com.velrivik.setupnet.vm.NetSecondVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo

class ActivityNetSecond : BaseActivity<NetSecondVM>(), WifiConnectReceiver.ConnectedListener {
    companion object {
        //请求蓝牙权限，Android 12以上需要
        const val PERMISSION_REQUEST_CODE_BLUETOOTH = 101
    }

    /**
     * ap wifi 信息
     */
    private var mApWifiInfo: ApWifiInfo? = null

    /**
     * Comes from the "productId" extra, or an empty string if that extra is missing, and is
     * forwarded to the failure and connecting screens.
     */
    private lateinit var mProductId: String

    private val mWifiConnectReceiver = WifiConnectReceiver()
    private val mIntentFilter = IntentFilter()
    /**
     * Set to true when startConnectAp registers the receiver and cleared by unregisterReceiver, so
     * the receiver is registered at most once and only unregistered while registered.
     */
    private var registered = false
    lateinit var mListPopWindow: PopWindowForList
    private lateinit var disablePermissionEntity: DialogCommonEntity
    /**
     * Read from the launching intent (default 0) and changed by the title bar menu; it decides
     * which branch btn_next takes.
     */
    private var netSetupMethod = 0  //0蓝牙配网   1AP热点手动配网
    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_second
    }

    override fun initData() {
        // May be null; it is passed on unchanged to whichever screen comes next.
        mApWifiInfo = intent.getParcelableExtra("WIFI_INFO")
        mProductId = intent.getStringExtra("productId") ?: ""
        netSetupMethod = intent.getIntExtra("netSetupMethod", 0)
        // The result comes back through setupNetInfoResult, which SetupNetInfoObserver handles;
        // that observer also hides the progress bar shown in initUi.
        vm.getSetupNetInfo(mProductId)
    }

    override fun initUi() {
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.net_reset_network_titlebar_title))
        mTitleBar.setLeftDrawable(0)

        val pb = findViewById<ProgressBar>(R.id.pb_net_second)
        pb.visibility = View.VISIBLE


        val nextBtn = findViewById<Button>(R.id.btn_next)
        nextBtn.setOnClickListener(this)
        mListPopWindow = PopWindowForList(this)
        disablePermissionEntity = DialogCommonEntity()
        disablePermissionEntity.title = getString(R.string.net_open_bluetooth_permission_title)
        disablePermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        disablePermissionEntity.msg = getString(R.string.net_open_bluetooth_permission_msg)
        disablePermissionEntity.msgGravity = Gravity.CENTER
        disablePermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        disablePermissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        disablePermissionEntity.leftTextColorRes = R.color.color_text_hint
        disablePermissionEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        disablePermissionEntity.rightTextColorRes = R.color.theme_color
        // Cancelling the permission dialog closes this screen.
        disablePermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        // Confirming opens the app settings but leaves this screen open, so the user can tap Next
        // again after granting.
        disablePermissionEntity.rightClick = View.OnClickListener {
            vm.starAppSetting(this@ActivityNetSecond)
            DialogUtil.dismissDialog()
        }
    }

    override fun initLiveData() {
        // 标题栏右侧：当前配网方式，点击选择
        mTitleBar.setRight2Text(if (netSetupMethod == 0) R.string.net_ble_setup else R.string.net_wifi_setup)
        mTitleBar.tv_right2?.setOnClickListener(this)
        vm.setupNetInfoResult.observe(this, SetupNetInfoObserver(this))
        vm.scanWifiResult.observe(this, ScanWifiObserver(this))

        vm.timeOutLiveData.observe(this) {
            // Only a true value counts as a timeout; null and false are ignored.
            if (it != null && it) {
                playToast(getString(R.string.net_connect_timeout))
                setupNetWifiFail()
            }
        }
    }


    /**
     * Called by ScanWifiObserver when exactly one AP is found, or by ApListPopListener after the
     * user picks one. The Wi-Fi actions must already be in mIntentFilter from the AP branch of
     * btn_next. Further calls do nothing until unregisterReceiver clears the flag.
     */
    fun startConnectAp(apName: String) {
        if (!registered) {
            registered = true
            mWifiConnectReceiver.setConnectedListener(this)
            mWifiConnectReceiver.setSsid(apName, true)
            registerReceiver(mWifiConnectReceiver, mIntentFilter)
            vm.startConnectWifi(this, apName)
        }
    }


    internal fun setupNetWifiFail() {
        val intent = Intent(this, ActivityNetSetupWifiFail::class.java)
        intent.putExtra("WIFI_INFO", mApWifiInfo)
        intent.putExtra("productId", mProductId)
        startActivity(intent)
        finish()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The menu's choice updates netSetupMethod and the title text; 0 shows the Bluetooth
            // label and any other value shows the Wi-Fi label.
            R.id.tv_right2 -> PopWindowNetSetupMenu(this).apply {
                setSelectMethodPopListener(object : PopWindowNetSetupMenu.SelectMethodPopListener() {
                    override fun onSelectMethod(method: Int) {
                        netSetupMethod = method
                        mTitleBar.setRight2Text(if (method == 0) R.string.net_ble_setup else R.string.net_wifi_setup)
                    }
                })
            }.initPopShow<Any>(null)
            R.id.btn_next -> {
                if(netSetupMethod == 0) {
                    // If the device has no BLE support, tapping Next does nothing here.
                    if (BleManager.getInstance().isSupportBle) {
                        if (!BleManager.getInstance().isBlueEnable) {
                            playToast(getString(R.string.net_please_enable_bluetooth))
                        } else {
                            // On Android 12 (S) and above, the BLE screen opens only after the
                            // permission callback succeeds.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                checkBluetoothPermission()
                            } else {
                                startBleSecondActivity()
                            }
                        }
                    }
                }else{
                    // These actions are what the receiver listens for once startConnectAp
                    // registers it with this filter.
                    mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                    mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    // The scan result comes back through scanWifiResult to ScanWifiObserver.
                    vm.startScanWifiList(this@ActivityNetSecond,
                        NetWorkUtil.getHostIP(this), 10086)
                }
            }
        }
    }

    private fun startBleSecondActivity() {
        val intent = Intent(this, BleSecondActivity::class.java)
        intent.putExtra("WIFI_INFO", mApWifiInfo)
        // Reads productId from the launching intent again, falling back to an empty string as
        // initData does.
        intent.putExtra("productId", getIntent().getStringExtra("productId") ?: "")
        startActivity(intent)
        finish()
    }


    /**
     * 检查蓝牙权限
     */
    fun checkBluetoothPermission() {
        // The outcome arrives in onPermissionsSuccess or onPermissionsFailure under this request
        // code; if permissionsManager is null, nothing happens.
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_BLUETOOTH, this,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE
        )
    }


    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when (requestCode) {
            // All three permissions are checked again, and the BLE screen opens only if every one
            // is granted.
            PERMISSION_REQUEST_CODE_BLUETOOTH -> if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
            ) {
                //蓝牙权限
                startBleSecondActivity()
            }
        }

    }

    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        if (requestCode == PERMISSION_REQUEST_CODE_BLUETOOTH) {
            // Shows the dialog built in initUi, whose buttons either close the screen or open the
            // app settings.
            DialogUtil.showCommonTipDialog(this, disablePermissionEntity)
        }
    }

    /**
     * The receiver calls this once the phone has joined the chosen AP.
     */
    override fun onConnected() {
        val intent = Intent(this, ActivityNetConnecting::class.java)
        intent.putExtra("WIFI_INFO", mApWifiInfo)
        intent.putExtra("productId", mProductId)
        startActivity(intent)
        finish()
    }

    /**
     * On a wrong password the receiver is released and loading is dismissed, but the user stays on
     * this screen.
     */
    override fun onPasswordError() {
        unregisterReceiver()
    }

    override fun onConnectOtherWifi() {
    }

    private fun unregisterReceiver() {
        // Loading is dismissed on every call; the flag check means a call from onDestroy after
        // onPasswordError does not unregister twice.
        dismissLoading()
        if (registered) {
            registered = false
            mWifiConnectReceiver.setConnectedListener(null)
            unregisterReceiver(mWifiConnectReceiver)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        vm.release()
        unregisterReceiver()
    }

}
