/*
 * Collects the name and password of a 2.4 GHz Wi-Fi network and passes them, with the product id
 * from the launching intent, to ActivityNetSecond. Wi-Fi discovery depends on fine-location
 * permission and the phone's location service. checkPermissions picks one of three dialogs or
 * calls requestPermissions, and that call either asks the permission manager or shows the
 * location-service dialog. The single mutable mApWifiInfo is filled from a stored record in
 * initData, the text watchers, the view model's currentWifiLiveData and the scan screen's result.
 * Every edit is pushed to vm.checkConnectBtnClickable, whose LiveData enables btn_next.
 */
package com.velrivik.setupnet.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.Manifest
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.NetWorkUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.CommonTextWatcher
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.NoUnderLineSpan
import com.velrivik.setupnet.utils.ApWifiInfoUtils
import com.velrivik.setupnet.vm.NetFirstVM
import com.velrivik.tsmart.setupnet.R
import com.velrivik.tsmart.tcp.entity.ApWifiInfo
import kotlinx.android.synthetic.main.net_activity_first.*

/**
 * 配网首页
 *
 */
@Route(path = RouterRuler.ROUTER_PATH_NET_FIRST_ACTIVITY)
class ActivityNetFirst : BaseActivity<NetFirstVM>() {

    // REQUEST_LOCATION_CODE is also the request code for ActivityScanWifi, so onActivityResult and
    // both permission callbacks switch on this same value.
    companion object {
        // 定位权限请求码
        const val REQUEST_LOCATION_CODE = 100
    }

    // 是否已经获取了定位权限
    private var hasPermission = false

    // 是否是第一次请求定位权限
    private var isFirstRequestLocation = true

    // 当前的wifi
    private var mApWifiInfo: ApWifiInfo = ApWifiInfo()

    // 未获取密码的弹窗信息
    private lateinit var passwordEmptyEntity: DialogCommonEntity
    // 未获取定位服务的弹窗信息
    private lateinit var locationServiceEntity: DialogCommonEntity
    // 未获取定位权限的弹窗信息
    private lateinit var disableLocationPermissionEntity: DialogCommonEntity
    // 定位权限说明
    private lateinit var locationPermissionEntity: DialogCommonEntity

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_first
    }

    // Runs the prefill before checkPermissions, so the empty-ssid test in onPermissionsSuccess can
    // see whether a stored network was already found.
    override fun initData() {
        // 检查当前手机所连wifi是否为AP模式，是显示该wifi信息，否检查是否拥有定位权限
        val apWifiInfo = ApWifiInfoUtils.getApWifiInfoByBssid(NetWorkUtil.getBSSID(applicationContext))
        // Only the first 2.4 GHz entry among the stored records for the current BSSID is used. For
        // example, with records [5 GHz, 2.4 GHz], the second is taken. With no match or a null
        // list, mApWifiInfo stays the empty default.
        if (!apWifiInfo.isNullOrEmpty()) {
            for (info in apWifiInfo) {
                if (info.is24GHz()) {
                    mApWifiInfo = info
                    vm!!.checkConnectBtnClickable(mApWifiInfo)
                    updateInputLayout()
                    break
                }
            }
        }
        // Resetting the flag lets the next permission success start an automatic scan if no
        // network has been filled in yet.
        isFirstRequestLocation = true
        checkPermissions()
    }

    /**
     * 更新输入框
     */
    private fun updateInputLayout() {
        input_layout_account.setText(mApWifiInfo.ssid)
        input_layout_password.setText(mApWifiInfo.pwd)
        // The label depends on what the account field now holds, not on mApWifiInfo: a non-empty
        // name offers "change", an empty one offers "start scan".
        if (!TextUtils.isEmpty(input_layout_account.text)) {
            tv_change_wifi.text = getString(R.string.net_change_wifi)
        } else {
            tv_change_wifi.text = getString(R.string.net_start_scan_wifi)
        }
    }

    override fun initUi() {
        mTitleBar.setTitleText("")
        mTitleBar.setLeftText(getString(R.string.common_string_cancel))
        mTitleBar.setLeftDrawable(0)
        // Html.fromHtml needs the mode argument on Android N and above. The one-argument form is
        // used on older versions.
        tv_top_title_hint2.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                getString(R.string.net_page_sub_title2),
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(
                getString(R.string.net_page_sub_title2)
            )

        // All four dialog entities are lateinit and are built only here. checkPermissions and the
        // permission callbacks show them, so initUi must run before any of those calls.
        passwordEmptyEntity = DialogCommonEntity()
        passwordEmptyEntity.msg = getString(R.string.net_wifi_password_empty)
        passwordEmptyEntity.msgGravity = Gravity.CENTER
        passwordEmptyEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        passwordEmptyEntity.leftBtnText = getString(R.string.common_string_cancel)
        passwordEmptyEntity.leftTextColorRes = R.color.color_text_hint
        passwordEmptyEntity.rightBtnText = getString(R.string.common_continue)
        passwordEmptyEntity.rightTextColorRes = R.color.color_text_garnet
        passwordEmptyEntity.leftClick = PasswordEmptyCancelClick
        // "Continue" goes on to the next step even though the password is empty, then closes the
        // dialog.
        passwordEmptyEntity.rightClick = View.OnClickListener {
            gotoNetSecond()
            DialogUtil.dismissDialog()
        }

        // Shown by requestPermissions when the phone's location service is off. The right button
        // asks the view model to open the location settings.
        locationServiceEntity = DialogCommonEntity()
        locationServiceEntity.title = getString(R.string.net_open_location_dialog_title)
        locationServiceEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        locationServiceEntity.msg = getString(R.string.net_open_location_dialog_msg)
        locationServiceEntity.msgGravity = Gravity.CENTER
        locationServiceEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        locationServiceEntity.leftBtnText = getString(R.string.common_string_cancel)
        locationServiceEntity.leftTextColorRes = R.color.color_text_hint
        locationServiceEntity.rightBtnText = getString(R.string.net_open_location_dialog_confirm)
        locationServiceEntity.rightTextColorRes = R.color.color_text_garnet
        locationServiceEntity.leftClick = LocationServiceCancelClick
        locationServiceEntity.rightClick = View.OnClickListener {
            // 点击打开定位入口
            vm!!.openLocation(this@ActivityNetFirst)
            DialogUtil.dismissDialog()
        }

        // Shown when the permission was refused or can no longer be requested directly. The right
        // button opens this app's settings page, and onRestart re-checks when the user comes back.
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
        disableLocationPermissionEntity.leftClick = LocationPermissionDisabledCancelClick
        disableLocationPermissionEntity.rightClick = View.OnClickListener {
            // 点击打开application setting
            vm!!.starAppSetting(this@ActivityNetFirst)
            DialogUtil.dismissDialog()
        }


        // This rationale dialog has only an "agree" button. It goes through requestPermissions, so
        // the location service is still checked before the permission is requested.
        locationPermissionEntity = DialogCommonEntity()
        locationPermissionEntity.title = getString(R.string.user_location_permission)
        locationPermissionEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
        locationPermissionEntity.msg = getString(R.string.user_location_permission_tip)
        locationPermissionEntity.msgGravity = Gravity.CENTER
        locationPermissionEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_hint)
        locationPermissionEntity.leftBtnText = getString(R.string.user_agree)
        locationPermissionEntity.leftTextColorRes = R.color.color_text_garnet
        locationPermissionEntity.leftClick = View.OnClickListener {
            requestPermissions(REQUEST_LOCATION_CODE)
            DialogUtil.dismissDialog()
        }

        // 底部文字
        val text = getString(R.string.net_location_permission_title)
        val textColored = getString(R.string.net_location_permission_open)
        var spannableString = SpannableString(text).apply {
            // The clickable, coloured range is the tail of text with the length of textColored, so
            // text must end with that phrase. For example, lengths 20 and 4 give the span 16..20.
            val startIndex = text.length - textColored.length
            this.setSpan(
                object : NoUnderLineSpan(textColored, true) {
                    override fun onClick(widget: View) {
                        // Tapping the coloured phrase re-runs the full permission check, so the
                        // user can retry after a refusal.
                        checkPermissions()
                    }
                },
                startIndex,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            this.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        this@ActivityNetFirst,
                        R.color.color_text_garnet
                    )
                ),
                startIndex,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        spannableString.let {
            text_location_permission_open.text = it
            // Without LinkMovementMethod, the ClickableSpan-based span would not receive taps.
            text_location_permission_open.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun initLiveData() {
        tv_change_wifi.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        tv_top_title_hint2.setOnClickListener(this)

        // beforeTextChanged records the ssid as it was before each edit. afterTextChanged stores
        // the new text and clears auth whenever the name differs. For example, typing "Home" into
        // "Hom" clears it, while setText with the same name keeps it.
        input_layout_account.input.addTextChangedListener(object : CommonTextWatcher() {
            var ssid: String? = null
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                super.beforeTextChanged(s, start, count, after)
                ssid = mApWifiInfo.ssid
            }

            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                mApWifiInfo.ssid = s.toString()
                if (ssid != mApWifiInfo.ssid) {
                    mApWifiInfo.auth = ""
                }
                vm!!.checkConnectBtnClickable(mApWifiInfo)

            }
        })
        // Every password edit is written straight into mApWifiInfo.pwd and re-evaluated for the
        // next button.
        input_layout_password.input.addTextChangedListener(object : CommonTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                mApWifiInfo.pwd = s.toString()
                vm!!.checkConnectBtnClickable(mApWifiInfo)

            }
        })

        // btn_next is enabled only through this LiveData, which checkConnectBtnClickable updates
        // after each change to mApWifiInfo.
        vm!!.isConnectBtnClickable.observe(this) {
            btn_next.isEnabled = it
        }
        // A null value keeps the current network but still refreshes both inputs and the button
        // label.
        vm!!.currentWifiLiveData.observe(this) {
            if (it != null) {
                mApWifiInfo = it
            }
            updateInputLayout()
        }
    }

    // Re-checks on return from the settings pages opened by the dialogs, so permission or
    // location-service changes made there take effect.
    override fun onRestart() {
        super.onRestart()
        checkPermissions()
    }

    /**
     * 检测定位权限，定位服务是否打开
     */
    private fun checkPermissions() {
        // 检测当前app是否有定位权限，服务是否有开启，然后根据结果做出下一步动作
        val isCanUseLocation = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // A result of -1 means the permission is denied. Being denied with no rationale happens
        // both before the first request and after a permanent refusal. The preference flag, true
        // by default and set false by either permission callback, separates these two cases.
        if (!isCanUseLocation && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == -1
        ) {
            // 之前已经提示过的弹窗这里不再二次提示
            if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            } else {
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            }
            return
        }

        // 之前已经提示过的弹窗这里不再二次提示
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // A rationale of true means the user refused once already, so this path sends them to
            // the app settings dialog instead of asking again.
            DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
            return
        }

        // 检测权限
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == -1
        ) {
            DialogUtil.showCommonTipBottomDialog(this, locationPermissionEntity)
            return
        }

        // Reached with the permission granted. requestPermissions still confirms that the location
        // service is on before passing the request to the permission manager.
        requestPermissions(REQUEST_LOCATION_CODE)
    }

    /**
     * 请求权限
     */
    private fun requestPermissions(requestCode: Int) {
        // 检测GPS是否打开
        if (vm!!.isOpenLocation(this)) {
            // 可以定位，获取连接的wifi信息
            permissionsManager?.checkLocationsPermission(
                requestCode, this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            // 手机GPS未开启
            DialogUtil.showCommonTipDialog(this, locationServiceEntity)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The scan screen receives the current network and answers through onActivityResult
            // under REQUEST_LOCATION_CODE.
            R.id.tv_change_wifi -> {
                // 选择wifi
                startActivityForResult(
                    Intent(
                        this,
                        ActivityScanWifi::class.java
                    ).putExtra("WIFI_INFO", mApWifiInfo), REQUEST_LOCATION_CODE
                )
            }
            R.id.btn_next -> {
                // 下一步，添加设备
                if (mApWifiInfo.isEmptyPassword && TextUtils.isEmpty(mApWifiInfo.pwd)) {
                    DialogUtil.showCommonTipDialog(this, passwordEmptyEntity)
                } else {
                    gotoNetSecond()
                }
            }
            R.id.tv_top_title_hint2 -> {
                // 跳转识别绑定wifi界面
                startActivity(Intent(this, ActivityIdentifyWifi::class.java))
            }
        }
    }

    /**
     * 跳转到连接设备服务
     */
    private fun gotoNetSecond() {
        // Passes the current network, the launching intent's productId (or "" if it is absent) and
        // netSetupMethod 0 to the next screen.
        startActivity(
            Intent(
                this,
                ActivityNetSecond::class.java
            ).putExtra("WIFI_INFO", mApWifiInfo)
                .putExtra("productId", intent.getStringExtra("productId") ?: "")
                .putExtra(
                    "netSetupMethod",
                    0
                )
        )
    }

    // resultCode is not checked. Any non-null data replaces the network, and null data leaves the
    // current one untouched.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                // 从选择wifi界面返回
                if (data != null) {
                    // The non-null assertion makes a result without a WIFI_INFO extra throw here.
                    mApWifiInfo =
                        data.getParcelableExtra<ApWifiInfo>("WIFI_INFO")!!
                    // Any typed password is discarded. It becomes the stored password for the
                    // chosen BSSID, or null when there is no BSSID.
                    mApWifiInfo.pwd = if (mApWifiInfo.bssid == null) null else
                        ApWifiInfoUtils.getWifiInfoPwd(mApWifiInfo.bssid)
                    updateInputLayout()
                }

            }
        }
    }

    // The automatic scan starts only on the first permission result and only when neither ssid nor
    // bssid has been filled in. A stored network from initData therefore suppresses it.
    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                if (isFirstRequestLocation && TextUtils.isEmpty(mApWifiInfo.ssid) && TextUtils.isEmpty(
                        mApWifiInfo.bssid
                    )
                ) {
                    vm!!.startScanWifiList(NetWorkUtil.getApWifiInfo(applicationContext))
                }
                tv_change_wifi.visibility = View.VISIBLE
                text_location_permission_open.visibility = View.GONE
                isFirstRequestLocation = false
                hasPermission = true
                // Clearing the flag here and on failure means later denials show the settings
                // dialog instead of the rationale bottom dialog.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            }
        }
    }

    // On refusal, the scan entry is hidden and the tappable permission text is shown. The settings
    // dialog then offers a way to grant the permission.
    override fun onPermissionsFailure(requestCode: Int) {
        super.onPermissionsFailure(requestCode)
        when (requestCode) {
            REQUEST_LOCATION_CODE -> {
                // 未授权
                tv_change_wifi.visibility = View.GONE
                text_location_permission_open.visibility = View.VISIBLE
                isFirstRequestLocation = false
                hasPermission = false
                DialogUtil.showCommonTipDialog(this, disableLocationPermissionEntity)
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
            }
        }
    }

    // Stops the Wi-Fi scan that onPermissionsSuccess may have started and closes any dialog still
    // showing.
    override fun onDestroy() {
        super.onDestroy()
        vm!!.stopScanWifi()
        DialogUtil.dismissDialog()
    }
}
