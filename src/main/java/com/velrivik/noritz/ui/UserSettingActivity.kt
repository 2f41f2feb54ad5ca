/*
 * Lets the user view and change one device's settings: two on/off switches and four numeric values
 * picked from lists in dialogs. Each change is sent to the device through vm.sendDataPoint as a
 * named key with an integer. Each dialog choice is also posted to the view model's LiveData, so
 * the labels observed in initLiveData update. initData builds the option lists and dialogs and
 * requests the device's details. The dialogs are lateinit, so initData must have run before any
 * row opened in initUi is clicked.
 */
package com.velrivik.noritz.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.noritz.R
import com.velrivik.noritz.vm.DeviceSettingDialog
import com.velrivik.noritz.vm.UserSettingVM

class UserSettingActivity : BaseActivity<UserSettingVM>(), CompoundButton.OnCheckedChangeListener {
    private lateinit var heatingMaxDialog: DeviceSettingDialog
    private lateinit var heatingMinDialog: DeviceSettingDialog
    private lateinit var outDoorTempDialog: DeviceSettingDialog
    private lateinit var deviceId: String
    private lateinit var waterConsumptionDialog: DeviceSettingDialog
    /**
     * Water consumption labels from a string array. A choice is stored and sent as its index in
     * this list, not as a volume.
     */
    private lateinit var consumptionItem: List<String>
    /**
     * Holds the text of each whole number from 45 to 80, which is 36 items. A dialog position maps
     * back through this list to a temperature.
     */
    private var heatingMaxItem = arrayListOf<String>()
    /**
     * Holds 45 to 60, which is 16 items.
     */
    private var heatingMinItem = arrayListOf<String>()
    /**
     * Holds 0 to 30. Because the list starts at 0, each item's index equals its value, which
     * initUi relies on when preselecting.
     */
    private var outDoorTempItem = arrayListOf<String>()

    /**
     * Both switches share this listener. The new state is sent as 1 for on and 0 for off, under a
     * key chosen by which switch fired.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.id == R.id.sw_setting_hot_lock) {
            vm.sendDataPoint(
                "OVER_TEMP_LOCK",
                if (findViewById<Switch>(R.id.sw_setting_hot_lock).isChecked) 1 else 0
            )
        } else if (buttonView?.id == R.id.sw_setting_power_save_mode) {
            vm.sendDataPoint(
                "SAVE_POWER",
                if (findViewById<Switch>(R.id.sw_setting_power_save_mode).isChecked) 1 else 0
            )
        }

    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_user_setting
    }

    override fun initData() {
        consumptionItem = resources.getStringArray(R.array.water_consumption_item).toList()
        // The ranges are inclusive, so the last option is 80.
        for (i in 45..80) {
            heatingMaxItem.add(i.toString())
        }
        for (i in 45..60) {
            heatingMinItem.add(i.toString())
        }
        for (i in 0..30) {
            outDoorTempItem.add(i.toString())
        }
        // Each dialog gets its option list and a unit suffix.
        waterConsumptionDialog = DeviceSettingDialog(this, consumptionItem, "L")
        waterConsumptionDialog.setDialogTitle(getString(R.string.more_device_water_consumption))
        heatingMaxDialog = DeviceSettingDialog(this, heatingMaxItem, "℃")
        heatingMaxDialog.setDialogTitle(getString(R.string.max_heating_temp_title))
        heatingMinDialog = DeviceSettingDialog(this, heatingMinItem, "℃")
        heatingMinDialog.setDialogTitle(getString(R.string.min_heating_temp_title))
        outDoorTempDialog = DeviceSettingDialog(this, outDoorTempItem, "℃")
        outDoorTempDialog.setDialogTitle(getString(R.string.out_door_heating_temp_fix))
        // A missing extra becomes an empty id, and that id is still passed to getDeviceDetail.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        vm.getDeviceDetail(deviceId)
        // Max and min heating temperatures must stay at least 10 degrees apart
        heatingMaxDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            override fun onConfirm(position: Int) {
                val minTemp = vm.minHeatingTempLiveData.value
                minTemp?.let {
                    // For example, with a stored minimum of 45, choosing 55 gives 10 and is
                    // accepted, while 54 gives 9, shows the tip and sends nothing. If no minimum
                    // has arrived yet, the let block is skipped and the choice is dropped with no
                    // tip.
                    if (heatingMaxItem[position].toInt() - it < 10) {
                        playToast(getString(R.string.noritz_heating_temp_range_check_tip))
                        return
                    }
                    // Posting locally first makes the observer update the label without waiting
                    // for the device.
                    vm.maxHeatingTempLiveData.postValue(heatingMaxItem[position].toInt())
                    vm.sendDataPoint(
                        "PARAM_ID_BOILER_CH_SET_RANGE_UP",
                        heatingMaxItem[position].toInt()
                    )
                }
            }
        })
        heatingMinDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            override fun onConfirm(position: Int) {
                val maxTemp = vm.maxHeatingTempLiveData.value
                maxTemp?.let {
                    // This is the mirror of the maximum check. With a stored maximum of 70, a
                    // minimum of 60 passes with exactly 10, while 61 is rejected.
                    if (it - heatingMinItem[position].toInt() < 10) {
                        playToast(getString(R.string.noritz_heating_temp_range_check_tip))
                        return
                    }
                    vm.minHeatingTempLiveData.postValue(heatingMinItem[position].toInt())
                    vm.sendDataPoint(
                        "PARAM_ID_BOILER_CH_SET_RANGE_DOWN",
                        heatingMinItem[position].toInt()
                    )
                }
            }
        })
        outDoorTempDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            override fun onConfirm(position: Int) {
                // This choice has no range check, so any of 0 to 30 is posted and sent.
                vm.outdoorTempFixLiveData.postValue(outDoorTempItem[position].toInt())
                vm.sendDataPoint(
                    "GOOUT_MODE_CORRECTING_TEMP",
                    outDoorTempItem[position].toInt()
                )
            }
        })
        waterConsumptionDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            override fun onConfirm(position: Int) {
                // The position itself is the stored value, and it is what the device receives.
                vm.waterConsumptionLiveData.postValue(position)
                vm.sendDataPoint("WATER_VOLUME", position)
            }
        })

        findViewById<Switch>(R.id.sw_setting_hot_lock).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_setting_power_save_mode).setOnCheckedChangeListener(this)

    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_device_user_setting)
        findViewById<TextView>(R.id.tv_water_consumption_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When no value is stored yet, the last option is preselected. Otherwise the
                // stored index is used as is.
                waterConsumptionDialog.show(
                    if (vm.waterConsumptionLiveData.value == null) consumptionItem.size - 1 else vm.waterConsumptionLiveData.value!!
                )
            }
        })
        findViewById<TextView>(R.id.tv_max_heating_temp_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The stored temperature is turned back into a position by looking up its text.
                // When none is stored, index 35 is used, which is "80".
                heatingMaxDialog.show(
                    if (vm.maxHeatingTempLiveData.value == null) heatingMaxItem.size - 1 else heatingMaxItem.indexOf(
                        vm.maxHeatingTempLiveData.value!!.toString()
                    )
                )
            }
        })
        findViewById<TextView>(R.id.tv_min_heating_temp_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When none is stored, index 15 is used, which is "60".
                heatingMinDialog.show(
                    if (vm.minHeatingTempLiveData.value == null) heatingMinItem.size - 1 else heatingMinItem.indexOf(
                        vm.minHeatingTempLiveData.value!!.toString()
                    )
                )
            }
        })
        findViewById<TextView>(R.id.tv_out_door_heating_temp_fix).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The stored value serves directly as the index, since this list starts at 0. When
                // none is stored, index 30 is used.
                outDoorTempDialog.show(
                    if (vm.outdoorTempFixLiveData.value == null) outDoorTempItem.size - 1 else vm.outdoorTempFixLiveData.value!!
                )
            }
        })
    }

    override fun initLiveData() {
        // Listener is detached while syncing the switch so the update isn't sent back to the device
        vm.powerSaveLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                findViewById<Switch>(R.id.sw_setting_power_save_mode).setOnCheckedChangeListener(null)
                // Anything other than exactly 1, null included, shows the switch as off.
                findViewById<Switch>(R.id.sw_setting_power_save_mode).isChecked = t != null && t == 1
                findViewById<Switch>(R.id.sw_setting_power_save_mode).setOnCheckedChangeListener(this@UserSettingActivity)
            }
        })
        vm.waterConsumptionLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                // The stored value is an index into consumptionItem, so the label shows that
                // item's text followed by the unit.
                findViewById<TextView>(R.id.tv_water_consumption_value).text = consumptionItem[t!!] + "L"
            }

        })
        vm.hotLockLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                findViewById<Switch>(R.id.sw_setting_hot_lock).setOnCheckedChangeListener(null)
                // This applies the same detach, set and reattach order as the power-save switch,
                // so the device's own state is not echoed back as OVER_TEMP_LOCK.
                findViewById<Switch>(R.id.sw_setting_hot_lock).isChecked = t != null && t == 1
                findViewById<Switch>(R.id.sw_setting_hot_lock).setOnCheckedChangeListener(this@UserSettingActivity)
            }
        })
        vm.maxHeatingTempLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                // The value is shown as a bare number plus the degree unit, with no lookup in the
                // option list.
                findViewById<TextView>(R.id.tv_max_heating_temp_title_value).text = "${t}℃"
            }
        })
        vm.minHeatingTempLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                findViewById<TextView>(R.id.tv_min_heating_temp_title_value).text = "${t}℃"
            }

        })
        vm.outdoorTempFixLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                findViewById<TextView>(R.id.tv_out_door_heating_temp_fix_value).text = "${t}℃"
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released after the base class finishes its own teardown.
        vm.release()
    }
}
