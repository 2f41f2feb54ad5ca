/*
 * Runs the first step of Bluetooth device setup. It reads the product id, product code and
 * optional mac from the launching intent, asks the view model for setup info, and listens for
 * adapter on/off broadcasts. Tapping next starts a location-permission check that picks one of
 * three prebuilt dialogs. Once location is granted, it either requests the Android 12+ Bluetooth
 * permissions or turns the adapter on. Each route forward starts BleSecondActivity with the same
 * three extras. The receiver registered in initData is unregistered in onDestroy.
 */
package com.velrivik.setupnet.ui.bluetooth

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.setupnet.receiver.BlueToothStateReceiver
import com.velrivik.setupnet.vm.BleFirstActivityVM
import com.velrivik.tsmart.setupnet.R

/**
 * 蓝牙配网第一页
 */
@Route(path = RouterRuler.ROUTER_PATH_NET_BLE_FIRST_ACTIVITY)
class BleFirstActivity : BaseActivity<BleFirstActivityVM>() {
    /**
     * Stops checkBluetoothPermission from firing a second request while one is pending; both
     * permission callbacks clear it whatever the request code.
     */
    private var isCheckPermissionIng = false
    private lateinit var locationSwitchEntity: DialogCommonEntity
    private lateinit var disableLocationPermissionEntity: DialogCommonEntity
    private lateinit var locationPermissionEntity: DialogCommonEntity
    private lateinit var blueToothStateReceiver: BlueToothStateReceiver
    /**
     * Stays null when the extra is missing and is forwarded as null, whereas productId and
     * productCode fall back to an empty string.
     */
    private var mMac: String? = null
    private lateinit var mProductCode: String
    private lateinit var mProductId: String

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_ble_first
    }

    /**
     * initLiveData and onDestroy both touch blueToothStateReceiver, so this lateinit field must be
     * assigned here before either of them runs.
     */
    override fun initData() {
        mProductId = intent.getStringExtra("productId") ?: ""
        mProductCode = intent.getStringExtra("productCode") ?: ""
        mMac = intent.getStringExtra("mac")


        val vm = vm
        vm.getSetupNetInfo(mProductId)


        blueToothStateReceiver = BlueToothStateReceiver()
        val filter = IntentFilter()
        // This is the adapter state-change broadcast action, so the receiver hears the adapter
        // turning on after checkBleToothOpen calls enable().
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        registerReceiver(blueToothStateReceiver, filter)
    }

    override fun initUi() {
        val titleBar = mTitleBar
        titleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setTitleText(getString(R.string.device_list_add_device))


        mTitleBar.setLeftDrawable(0)
        val pb = findViewById<ProgressBar>(R.id.pb_net_second)
        pb.visibility = View.VISIBLE






        // Dialog for when location services are switched off: cancel dismisses and finishes the
        // activity, while confirm asks the view model to open location settings.
        locationSwitchEntity = DialogCommonEntity()
        locationSwitchEntity.title = getString(R.string.net_open_location_dialog_title)
        locationSwitchEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        locationSwitchEntity.msg = getString(R.string.net_open_location_dialog_msg)
        locationSwitchEntity.msgGravity = Gravity.CENTER
        locationSwitchEntity.msgColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        locationSwitchEntity.leftBtnText = getString(R.string.common_string_cancel)
        locationSwitchEntity.leftTextColorRes = R.color.color_text_hint
        locationSwitchEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        locationSwitchEntity.rightTextColorRes = R.color.color_text_garnet
        locationSwitchEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            finish()
        }
        locationSwitchEntity.rightClick = View.OnClickListener {
            vm.openLocation(this)
            DialogUtil.dismissDialog()
        }

        // Dialog for a denied location permission that can no longer be asked for inline: confirm
        // sends the user to the app settings page, and cancel goes back.
        disableLocationPermissionEntity = DialogCommonEntity()
        disableLocationPermissionEntity.title =
            getString(R.string.net_open_location_permission_title)
        disableLocationPermissionEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        disableLocationPermissionEntity.msg = getString(R.string.net_open_location_permission_msg)
        disableLocationPermissionEntity.msgGravity = Gravity.CENTER
        disableLocationPermissionEntity.msgColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        disableLocationPermissionEntity.leftBtnText = getString(R.string.common_string_cancel)
        disableLocationPermissionEntity.leftTextColorRes = R.color.color_text_hint
        disableLocationPermissionEntity.rightBtnText =
            getString(R.string.net_open_location_dialog_confirm)
        disableLocationPermissionEntity.rightTextColorRes = R.color.color_text_garnet
        disableLocationPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            onBackPressed()
        }
        disableLocationPermissionEntity.rightClick = View.OnClickListener {
            vm.starAppSetting(this)
            DialogUtil.dismissDialog()
        }


        // Bottom dialog explaining why location is needed; only the left button is set. Agreeing
        // goes through requestLocationPermissions, which checks the location switch first.
        locationPermissionEntity = DialogCommonEntity()
        locationPermissionEntity.title = getString(R.string.user_location_permission)
        locationPermissionEntity.titleColor =
            ContextCompat.getColor(this, R.color.color_text_normal)
        locationPermissionEntity.msg = getString(R.string.user_location_permission_tip)
        locationPermissionEntity.msgGravity = Gravity.CENTER
        locationPermissionEntity.msgColor =
            ContextCompat.getColor(this, R.color.color_text_hint)
        locationPermissionEntity.leftBtnText = getString(R.string.user_agree)
        locationPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        locationPermissionEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            requestLocationPermissions(REQUEST_LOCATION_CODE)
        }
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        // Any report of the adapter turning on opens the scan page, even if this screen did not
        // trigger it; off reports are ignored.
        blueToothStateReceiver.setOnBlueToothStateListener(object :
            BlueToothStateReceiver.OnBlueToothStateListener {
            override fun onState(isOpen: Boolean) {
                if (isOpen) {
                    toBleScanPage(mProductId, mProductCode, mMac)
                }
            }
        })
        vm.setupNetInfoResultLiveData.observe(this, BleSetupNetInfoObserver(this))
    }

    /**
     * Decides which dialog to show before asking for fine location. Example: on a fresh install
     * there is no rationale, the permission is denied and the preference defaults to true, so the
     * explanation bottom dialog appears. After one answer the preference is false, so the same
     * state shows the settings dialog instead. When a rationale is due, the settings dialog is
     * also shown. Otherwise the request goes ahead or the explanation is shown, depending on the
     * permission state.
     */
    private fun checkPermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // True means the app has not asked for location yet. Both location callbacks store
            // false after any result.
            val b = SPHelper.getBoolean(
                "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",
                true
            )
            if (b) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                // 关闭不在询问
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            }

        } else {
            // 判断是否需要向用户解释，为什么要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            } else {

                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    //  验证权限，弹窗显示
                    DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
                } else {
                    requestLocationPermissions(REQUEST_LOCATION_CODE)
                }
            }
        }
    }


    /**
     * Location services must be on before the permission request is made; if they are off, only
     * the switch dialog appears. If permissionsManager is null, nothing is requested.
     */
    private fun requestLocationPermissions(requestCode: Int) {
        if (vm.isOpenLocation(this)) {
            permissionsManager?.checkLocationsPermission(
                requestCode,
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            DialogUtil.showCommonTipDialog(this, locationSwitchEntity)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_next -> checkPermissions()
        }
    }

    /**
     * Forwards the three values under the same keys initData reads, so the next page can read them
     * the same way.
     */
    fun toBleScanPage(
        productId: String, productCode: String,
        mac: String?
    ) {
        val intent = Intent(this, BleSecondActivity::class.java)
        intent.putExtra("productId", productId)
        intent.putExtra("productCode", productCode)
        intent.putExtra("mac", mac)
        startActivity(intent)
    }

    /**
     * Location success does not finish the flow. On API 31 and above, scanning also needs the
     * runtime Bluetooth permissions, so those are requested next; older versions go straight to
     * the adapter check. The preference is then cleared so later denials show the settings dialog.
     */
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        isCheckPermissionIng = false
        if (requestCode == REQUEST_LOCATION_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                checkBluetoothPermission()
            } else {
                checkBleToothOpen()
            }
            SPHelper.put(
                "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",
                false
            )
        } else if (requestCode == PERMISSION_REQUEST_CODE_BLUETOOTH) {
            //  判断用户配置的权限
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_SCAN
                )
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_CONNECT
                )
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.BLUETOOTH_ADVERTISE
                )
                == PackageManager.PERMISSION_GRANTED) {
                toBleScanPage(mProductId, mProductCode, mMac)
            }
        }
    }

    /**
     * Only a location failure gets a response, the settings dialog. A Bluetooth failure just
     * clears the in-progress flag.
     */
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        isCheckPermissionIng = false
        if (requestCode == REQUEST_LOCATION_CODE) {
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            SPHelper.put(
                "com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",
                false
            )
        }
    }

    /**
     * Public entry for the Bluetooth runtime permission request. A second call is ignored until
     * onPermissionsSuccess or onPermissionsFailure clears the flag.
     */
    fun checkBluetoothPermission() {
        if (isCheckPermissionIng) {
            return
        }

        isCheckPermissionIng = true
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_BLUETOOTH,
            this,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE
        )
    }

    /**
     * 检查蓝牙状态...
     */
    private fun checkBleToothOpen() {
        // If the adapter is off, this asks it to turn on and leaves navigation to the receiver's
        // on callback. If it is already on, it navigates at once.
        val bluetoothManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (!bluetoothAdapter.isEnabled) {
            bluetoothManager.adapter.enable()
        } else {
            toBleScanPage(mProductId, mProductCode, mMac)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in initData; the dialog is dismissed as well so it does not
        // outlive the activity.
        unregisterReceiver(blueToothStateReceiver)
        DialogUtil.dismissDialog()
    }

    companion object {
        /**
         * These request codes tell onPermissionsSuccess and onPermissionsFailure whether a result
         * belongs to the location request or the Bluetooth one.
         */
        const val REQUEST_LOCATION_CODE = 100
        const val PERMISSION_REQUEST_CODE_BLUETOOTH = 101
    }
}
