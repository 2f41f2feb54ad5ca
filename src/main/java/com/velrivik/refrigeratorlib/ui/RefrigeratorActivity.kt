/*
 * Shows and edits one refrigerator's state on a single screen. The device id comes from the
 * launching intent, readings arrive through vm LiveData and an AppMqtt online-status callback, and
 * taps on the mode buttons, the child lock switch and two temperature seek bars are passed to vm
 * methods. Every inbound update ends in the enable helpers near the bottom, which enable or grey
 * out the lock, mode, fridge and freezer groups together with their icons. Whether a group is
 * editable depends on online state, child lock, error code and working mode, and several paths
 * recompute this from vm.mRefrigeratorEntityEntity. initData registers a network receiver whose
 * callback is onNetConnectChange, and onDestroy unregisters it.
 */
package com.velrivik.refrigeratorlib.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.view.seekbar.SignSeekBar
import com.velrivik.refrigeratorlib.R
import com.velrivik.refrigeratorlib.bean.RefrigeratorEntity
import com.velrivik.refrigeratorlib.callback.NetWorkChangeCallback
import com.velrivik.refrigeratorlib.receiver.NetworkConnectChangedReceiver
import com.velrivik.refrigeratorlib.vm.RefrigeratorVM
import com.velrivik.tsmart.AppMqtt
import kotlin.math.roundToInt

// Working modes
private const val MODE_HANDLE = 0
/**
 * workingModeUI has no branch for values 1 or 3, so an entity carrying such a mode leaves the
 * radio group and the mode text unchanged.
 */
private const val MODE_POWER_SAVING = 2
private const val MODE_QUICK_FREEZE = 4

// Child lock states
private const val LOCK_TURNS_ON = 0
/**
 * lockUI checks the switch for 0 and locks every edit control; onlineUI allows editing only when
 * childLock equals 1.
 */
private const val LOCK_CLOSED = 1

// Device error codes
private const val ERROR_NOMAL = 0
/**
 * errorUI disables every control for any nonzero code; a code outside 1..5 also disables them but
 * leaves the tip text and its visibility as they were.
 */
private const val ERROR_COMMUNICATION_FAULT = 1
private const val ERROR_REFRIGERATING_CHAMBER_TEMPERATURE_SENSOR_FAULT = 2
private const val ERROR_FREEZING_CHAMBER_TEMPERATURE_SENSOR_FAULT = 3
private const val ERROR_DEFROSTING_TEMPERATURE_SENSOR_FAULT = 4
private const val ERROR_EEPROM = 5

/**
 * Opened through the router path rather than by class name; the caller supplies the device through
 * the "deviceId" string extra.
 */
@Route(path = RouterRuler.ROUTER_PATH_REFRIGERATOR_ACTIVITY)
class RefrigeratorActivity : BaseActivity<RefrigeratorVM>(), NetWorkChangeCallback {

    /**
     * Set in initData; onDestroy unregisters it, so the lateinit must be initialized before the
     * activity is destroyed.
     */
    lateinit var networkConnectChangedReceiver: NetworkConnectChangedReceiver
    /**
     * Empty string when the intent has no "deviceId" extra; it filters the online-status callback
     * and is passed on to the more screen.
     */
    lateinit var deviceId: String

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_refrigerator
    }

    /**
     * The id is read first because vm.init and the later online-status filtering both depend on
     * it.
     */
    override fun initData() {
        deviceId = intent.getStringExtra("deviceId") ?: ""
        vm.init(deviceId)
        //网络监听
        networkConnectChangedReceiver = NetworkConnectChangedReceiver(this)
        // The receiver gets this activity as its NetWorkChangeCallback, and onNetConnectChange
        // below redraws the screen when it is called.
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkConnectChangedReceiver, intentFilter)
    }

    /**
     * The title starts as a fixed string; initLiveData replaces it with deviceName once a
     * non-empty name arrives.
     */
    override fun initUi() {
        findViewById<TextView>(R.id.text_device_title).text =
            getString(R.string.refrigerator_title_name)
        findViewById<TextView>(R.id.text_device_title).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_text_fefefe
            )
        )
        // The default status bar area is hidden (layoutStatusBar GONE below), so the title bar is
        // pushed down by statusBarHeight to keep it clear of the system status bar.
        hintViewTop()
        (findViewById<ConstraintLayout>(R.id.device_title_bar)).setTop(statusBarHeight)
        ((findViewById<ConstraintLayout>(R.id.device_title_bar)).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            statusBarHeight
        // Initial status bar color; onlineBackgroundUI later switches it between the online and
        // offline colors.
        ImmersionBar.with(this).statusBarColor(R.color.color_1e6dff).init()
        layoutStatusBar?.visibility = View.GONE
        initListener()
    }

    /**
     * Each control listener calls vm and updates the local UI straight away instead of waiting for
     * the next entity update.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.text_left).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.image_ref_more).setOnClickListener {
            RouterRuler.getInstance()
                .startMoreActivity(this, deviceId)
        }
        // The mode UI helper runs right after the command, so labels and seek bars show the chosen
        // mode at once; the helper does not consult the child lock.
        findViewById<RadioButton>(R.id.bt_mode_handle).setOnClickListener {
            vm.setWorkingMode(MODE_HANDLE)
            handleModeUI()
        }
        findViewById<RadioButton>(R.id.bt_mode_power_saving).setOnClickListener {
            vm.setWorkingMode(MODE_POWER_SAVING)
            powerSavingUI()
        }
        findViewById<RadioButton>(R.id.bt_mode_quick_freeze).setOnClickListener {
            vm.setWorkingMode(MODE_QUICK_FREEZE)
            quickFreezeUI()
        }
        // A click listener is used because programmatic isChecked changes from lockUI do not fire
        // clicks, so only user taps reach vm.setChildLock; checked maps to 0 (LOCK_TURNS_ON),
        // unchecked to 1 (LOCK_CLOSED).
        findViewById<Switch>(R.id.switch_child_lock).setOnClickListener {
            vm.setChildLock(if (findViewById<Switch>(R.id.switch_child_lock).isChecked) 0 else 1)
        }
        // Fires for taps and for isChecked set in lockUI, and only changes local enablement: when
        // unlocked, mode 0 enables both chambers, mode 4 only the fridge, and mode 2 neither.
        findViewById<Switch>(R.id.switch_child_lock).setOnCheckedChangeListener { _, isChecked ->
            setModeViewEnable(!isChecked)
            setColdClosetViewEnable(
                (!isChecked && (vm.mRefrigeratorEntityEntity.workingMode == MODE_HANDLE || vm.mRefrigeratorEntityEntity.workingMode == MODE_QUICK_FREEZE))
            )
            setFreezeViewEnable(
                (!isChecked && vm.mRefrigeratorEntityEntity.workingMode == MODE_HANDLE)
            )
        }
        // Only getProgressOnFinally acts; the label follows every final value, but
        // vm.setFreezeTargetTemp is called only when fromUser is true.
        findViewById<SignSeekBar>(R.id.seek_freeze).setOnProgressChangedListener(object :
            SignSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                signSeekBar: SignSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
            }

            override fun getProgressOnActionUp(
                signSeekBar: SignSeekBar?,
                progress: Int,
                progressFloat: Float
            ) {
            }

            override fun getProgressOnFinally(
                signSeekBar: SignSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                findViewById<TextView>(R.id.text_freeze_temp_set).text = progress.toString()
                if (fromUser) vm.setFreezeTargetTemp(progress)
            }

        })
        // Same rule as the freezer bar: the label always follows, and vm.setFridgeTargetTemp is
        // called only for user-driven values.
        findViewById<SignSeekBar>(R.id.seek_cold_closet).setOnProgressChangedListener(object :
            SignSeekBar.OnProgressChangedListener {
            override fun getProgressOnFinally(
                signSeekBar: SignSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                findViewById<TextView>(R.id.text_cold_closet_temp_set).text = progress.toString()
                if (fromUser) vm.setFridgeTargetTemp(progress)
            }

            override fun onProgressChanged(
                signSeekBar: SignSeekBar?,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
            }

            override fun getProgressOnActionUp(
                signSeekBar: SignSeekBar?,
                progress: Int,
                progressFloat: Float
            ) {
            }

        })
    }

    /**
     * The title is rewritten only for a non-null, non-empty deviceName that differs from the text
     * already shown.
     */
    override fun initLiveData() {
        vm.deviceDetailInfo.observe(this) {
            if (it == null) return@observe
            if (it.deviceName.isNullOrEmpty()) return@observe
            if (findViewById<TextView>(R.id.text_device_title).text != it.deviceName) {
                findViewById<TextView>(R.id.text_device_title).text = it.deviceName
            }
        }
        vm.onlineLiveData.observe(this) {
            onlineUI(it)
        }
        // Scans the reported devices, stops at the first entry matching deviceId, redraws through
        // onlineUI and stores the flag in vm.online, which allUI and the mode helpers read later.
        AppMqtt.instance().registerOnlineStatusCallback { devices ->
            for (value in devices) {
                if (value.deviceId == deviceId) {
                    Log.d("xxx", "status.isOnline" + value.isOnline)
                    onlineUI(value.isOnline)
                    vm.online = value.isOnline
                    break
                }
            }

        }
        // Entities are drawn only while vm.online is true, so an offline screen keeps the "--"
        // readings set by onlineUI.
        vm.refrigeratorEntityLiveData.observe(this) {
            Log.d("xxx", "data:" + Gson().toJson(it))
            if (vm.online) allUI(it)
        }
    }

    /**
     * Step order matters: workingModeUI can override the seek bar positions set here, lockUI then
     * narrows which controls stay enabled, and errorUI runs last so an error disables everything.
     * Current temperatures are shown divided by ten and rounded, e.g. freezerTemperature -183
     * gives -18.3, shown as -18, while target temperatures are used as progress unscaled.
     */
    private fun allUI(value: RefrigeratorEntity?) {
        value?.run {
            findViewById<SignSeekBar>(R.id.seek_freeze).setProgress(this.freezerTargetTemperature.toFloat())
            if (vm.online) {
                findViewById<TextView>(R.id.text_freezing_chamber_value).text =
                    (this.freezerTemperature * 0.1).roundToInt().toString()
                findViewById<TextView>(R.id.text_cold_closet_value).text =
                    (this.fridgeTemperature * 0.1).roundToInt().toString()
            }
            findViewById<SignSeekBar>(R.id.seek_cold_closet).setProgress(this.fridgeTargetTemperature.toFloat())
            workingModeUI(this.workingMode)
            lockUI(this.childLock)
            errorUI(this)
        }
    }

    /**
     * The switch is set first because its checked-change listener recomputes enablement without
     * looking at vm.online; the calls that follow overwrite that result. Any value other than 0
     * counts as unlocked, and the working mode is read from vm.mRefrigeratorEntityEntity.
     */
    private fun lockUI(i: Int) {
        if (i == LOCK_TURNS_ON) {
            findViewById<Switch>(R.id.switch_child_lock).isChecked = true
            setModeViewEnable(false)
            setColdClosetViewEnable(false)
            setFreezeViewEnable(false)
        } else {
            findViewById<Switch>(R.id.switch_child_lock).isChecked = false
            setModeViewEnable(vm.online)
            setColdClosetViewEnable(
                vm.online && (vm.mRefrigeratorEntityEntity.workingMode == MODE_HANDLE || vm.mRefrigeratorEntityEntity.workingMode == MODE_QUICK_FREEZE)
            )
            setFreezeViewEnable(
                vm.online && vm.mRefrigeratorEntityEntity.workingMode == MODE_HANDLE
            )
        }
    }

    /**
     * RadioGroup.check does not fire the buttons' click listeners, so redrawing the mode sends no
     * command back through vm.setWorkingMode.
     */
    private fun workingModeUI(workingMode: Int) {
        when (workingMode) {
            MODE_HANDLE -> {
                findViewById<RadioGroup>(R.id.rg_device_mode).check(R.id.bt_mode_handle)
                handleModeUI()
            }

            MODE_POWER_SAVING -> {
                findViewById<RadioGroup>(R.id.rg_device_mode).check(R.id.bt_mode_power_saving)
                powerSavingUI()
            }

            MODE_QUICK_FREEZE -> {
                findViewById<RadioGroup>(R.id.rg_device_mode).check(R.id.bt_mode_quick_freeze)
                quickFreezeUI()
            }
        }
    }

    /**
     * Manual mode lets both chambers be edited while online; offline replaces the mode text with
     * the offline string.
     */
    private fun handleModeUI() {
        findViewById<TextView>(R.id.text_device_mode_value).text =
            if (vm.online) getString(R.string.refrigerator_device_mode_text) + ":" + getString(R.string.refrigerator_mode_handle) else getString(
                R.string.refrigerator_offline
            )
        setFreezeViewEnable(vm.online)
        setColdClosetViewEnable(vm.online)
    }

    /**
     * Quick freeze pins the freezer bar at -22 and locks it, while the fridge stays editable when
     * online.
     */
    private fun quickFreezeUI() {
        findViewById<TextView>(R.id.text_device_mode_value).text =
            if (vm.online) getString(R.string.refrigerator_device_mode_text) + ":" + getString(R.string.refrigerator_mode_quick_freeze) else getString(
                R.string.refrigerator_offline
            )
        findViewById<SignSeekBar>(R.id.seek_freeze).setProgress(-22f)
        setFreezeViewEnable(false)
        setColdClosetViewEnable(vm.online)
    }

    /**
     * Power saving pins the fridge at 8 and the freezer at -14 and locks both, whatever the online
     * state.
     */
    private fun powerSavingUI() {
        findViewById<TextView>(R.id.text_device_mode_value).text =
            if (vm.online) getString(R.string.refrigerator_device_mode_text) + ":" + getString(R.string.refrigerator_power_save) else getString(
                R.string.refrigerator_offline
            )
        findViewById<SignSeekBar>(R.id.seek_cold_closet).setProgress(8f)
        findViewById<SignSeekBar>(R.id.seek_freeze).setProgress(-14f)
        setColdClosetViewEnable(false)
        setFreezeViewEnable(false)
    }

    /**
     * A zero error hides the tip, which also hides a network-unavailable message set by
     * noNetworkUI. For a zero error only the background and child lock are restored from
     * vm.online; mode and chamber enablement stay as lockUI left them.
     */
    private fun errorUI(value: RefrigeratorEntity?) {
        value?.run {
            when (this.error) {
                ERROR_NOMAL -> {
                    findViewById<TextView>(R.id.text_device_error_tip).visibility = View.GONE
                }

                ERROR_COMMUNICATION_FAULT -> {
                    findViewById<TextView>(R.id.text_device_error_tip).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.text_device_error_tip).setText(getString(R.string.refrigerator_communication_failure))
                }

                ERROR_REFRIGERATING_CHAMBER_TEMPERATURE_SENSOR_FAULT -> {
                    findViewById<TextView>(R.id.text_device_error_tip).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.text_device_error_tip).setText(getString(R.string.refrigerator_reefer_sensor_fault))
                }

                ERROR_FREEZING_CHAMBER_TEMPERATURE_SENSOR_FAULT -> {
                    findViewById<TextView>(R.id.text_device_error_tip).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.text_device_error_tip).setText(getString(R.string.refrigerator_freezer_sensor_fault))
                }

                ERROR_DEFROSTING_TEMPERATURE_SENSOR_FAULT -> {
                    findViewById<TextView>(R.id.text_device_error_tip).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.text_device_error_tip).setText(getString(R.string.refrigerator_defrost_sensor_fault))
                }

                ERROR_EEPROM -> {
                    findViewById<TextView>(R.id.text_device_error_tip).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.text_device_error_tip).setText(getString(R.string.refrigerator_eeprom_erroe))
                }
            }
            if (this.error != ERROR_NOMAL) {
                setChildLockViewEnable(false)
                setColdClosetViewEnable(false)
                setFreezeViewEnable(false)
                setModeViewEnable(false)
                onlineBackgroundUI(false)
            } else {
                onlineBackgroundUI(vm.online)
                setChildLockViewEnable(vm.online)
            }
        }
    }

    /**
     * Editing needs online, childLock 1 and error 0. Example: online, unlocked, no error, mode 4
     * gives fridge enabled, freezer disabled and mode buttons enabled. The mode buttons ignore the
     * error code here, and going offline replaces both readings with "--".
     */
    private fun onlineUI(online: Boolean) {
        Log.d("Mqtt", " onlineUI isOnline" + online)
        onlineBackgroundUI(online)
        setChildLockViewEnable(online)
        val entity = vm.mRefrigeratorEntityEntity
        val editable = online && entity.childLock == LOCK_CLOSED && entity.error == ERROR_NOMAL
        setColdClosetViewEnable(
            editable && (entity.workingMode == MODE_HANDLE || entity.workingMode == MODE_QUICK_FREEZE)
        )
        setFreezeViewEnable(editable && entity.workingMode == MODE_HANDLE)
        setModeViewEnable(online && vm.mRefrigeratorEntityEntity.childLock == LOCK_CLOSED)
        if (!online) {
            findViewById<TextView>(R.id.text_device_mode_value).text =
                getString(R.string.refrigerator_offline)
            findViewById<TextView>(R.id.text_cold_closet_value).text = "--"
            findViewById<TextView>(R.id.text_freezing_chamber_value).text = "--"
        }
    }

    /**
     * Losing the network disables every group and shows the network-unavailable tip; on reconnect
     * the cached entity is redrawn through allUI, which shows readings only if vm.online is true.
     */
    private fun noNetworkUI(isConnect: Boolean) {
        if (!isConnect) {
            onlineBackgroundUI(false)
            setChildLockViewEnable(false)
            setColdClosetViewEnable(false)
            setFreezeViewEnable(false)
            setModeViewEnable(false)
            findViewById<TextView>(R.id.text_device_error_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_device_error_tip).text =
                getString(R.string.refrigerator_network_unavailable)

        } else {
            allUI(vm.mRefrigeratorEntityEntity)
        }
    }

    /**
     * Background image, status bar and title bar change together; one color id serves both the
     * status bar and the title bar.
     */
    private fun onlineBackgroundUI(online: Boolean) {
        val id = if (online) R.drawable.equipment_bg_on else R.drawable.equipment_bg_off
        findViewById<ImageView>(R.id.image_top_bg).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                id
            )
        )
        val colorId = if (online) R.color.color_1e6dff else R.color.color_6b84b1
        ImmersionBar.with(this).statusBarColor(colorId).init()
        findViewById<ConstraintLayout>(R.id.device_title_bar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                colorId
            )
        )
    }

    /**
     * The icon swaps between normal and disabled artwork and the switch follows the same flag.
     */
    private fun setChildLockViewEnable(enable: Boolean) {
        Log.d("Mqtt", "setChildLockViewEnable:" + enable)
        val id =
            if (enable) R.drawable.equipment_icon01_normal else R.drawable.equipment_icon01_disable
        findViewById<ImageView>(R.id.image_child_lock).setImageDrawable(getDrawable(id))
        findViewById<Switch>(R.id.switch_child_lock).isEnabled = enable
    }

    /**
     * Icon, seek bar and the four fridge labels share one flag, so the group can never look half
     * enabled.
     */
    private fun setColdClosetViewEnable(enable: Boolean) {
        val id =
            if (enable) R.drawable.equipment_icon03_normal else R.drawable.equipment_icon03_disable
        findViewById<ImageView>(R.id.image_cold_closet).setImageDrawable(getDrawable(id))
        val seekBarColdCloset: SignSeekBar = findViewById(R.id.seek_cold_closet)
        setSeekBarEnable(enable, seekBarColdCloset)
        findViewById<TextView>(R.id.text_cold_closet_min_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_max_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_temp_set).isEnabled = enable
        findViewById<TextView>(R.id.text_cold_closet_unit).isEnabled = enable
    }

    /**
     * Same grouping as the fridge helper, applied to the freezer icon, seek bar and labels.
     */
    private fun setFreezeViewEnable(enable: Boolean) {
        val id =
            if (enable) R.drawable.equipment_icon04_normal else R.drawable.equipment_icon04_disable
        findViewById<ImageView>(R.id.image_freeze).setImageDrawable(getDrawable(id))
        val seekBarFreeze: SignSeekBar = findViewById(R.id.seek_freeze)
        setSeekBarEnable(enable, seekBarFreeze)
        findViewById<TextView>(R.id.text_freeze_min_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_max_temp).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_temp_set).isEnabled = enable
        findViewById<TextView>(R.id.text_freeze_unit).isEnabled = enable
    }

    /**
     * All three mode buttons take the same state; no single mode can be disabled on its own.
     */
    private fun setModeViewEnable(enable: Boolean) {
        val id =
            if (enable) R.drawable.equipment_icon02_normal else R.drawable.equipment_icon02_disable
        findViewById<ImageView>(R.id.image_device_mode).setImageDrawable(getDrawable(id))

        val buttonHandle: RadioButton = findViewById(R.id.bt_mode_handle)
        setModeRadioButtonEnable(enable, buttonHandle)
        val buttonQuickFreeze: RadioButton = findViewById(R.id.bt_mode_quick_freeze)
        setModeRadioButtonEnable(enable, buttonQuickFreeze)
        val buttonPowerSaving: RadioButton = findViewById(R.id.bt_mode_power_saving)
        setModeRadioButtonEnable(enable, buttonPowerSaving)
    }

    /**
     * Enabled buttons use selectors for background and text, so the checked mode stays
     * highlighted; disabled buttons get a fixed grey text color.
     */
    private fun setModeRadioButtonEnable(enable: Boolean, button: RadioButton) {
        val background =
            if (enable) R.drawable.selector_refrigerator_radio_btn else R.drawable.selector_refrigerator_radio_btn_disable
        button.isEnabled = enable
        button.setBackgroundResource(background)
        button.setTextColor(
            if (enable) ContextCompat.getColorStateList(
                this,
                R.color.selector_for_refrigerator_mode_text
            ) else
                ContextCompat.getColorStateList(this, R.color.color_d2d7df)
        )
    }

    /**
     * Sets View.isEnabled and also passes the same flag to the SignSeekBar's own setEnable.
     */
    private fun setSeekBarEnable(enabled: Boolean, seekBar: SignSeekBar) {
        seekBar.isEnabled = enabled
        seekBar.setEnable(enabled)
    }

    /**
     * Redraws first; on reconnect it then calls vm.getDeviceDetail, and nothing is requested while
     * disconnected.
     */
    override fun onNetConnectChange(isConnect: Boolean) {
        noNetworkUI(isConnect)
        if (isConnect) vm.getDeviceDetail()
    }

    /**
     * Calls vm.getDeviceDetail each time the screen returns to the foreground, for example after
     * the more screen.
     */
    override fun onResume() {
        super.onResume()
        vm.getDeviceDetail()
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so this
     * depends on initData having run.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkConnectChangedReceiver)
        vm.release()
    }
}
