/*
 * Lets the user turn a device's out mode on or off and pick its out-mode duration, and sends each
 * choice through MaintainTimeVM.sendDataPoint. initData loads the device named by the "deviceId"
 * intent extra and builds the hour picker. The LiveData observer keeps the switch and the duration
 * label in step with the latest NoritzEntity. When heatSystemMode is 3, a switch change is sent
 * only if the current hour is enabled in the selected timing program. That program is decoded from
 * the hex string timingTimeSetting into two 24-hour bit maps; if the hour is not enabled, the
 * switch is flipped back.
 */
package com.velrivik.noritz.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import com.clj.fastble.utils.HexUtil
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.noritz.R
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.noritz.utils.RByteUtils
import com.velrivik.noritz.vm.DeviceSettingDialog
import com.velrivik.noritz.vm.MaintainTimeVM
import java.util.Calendar

class OutModeActivity : BaseActivity<MaintainTimeVM>(),
    CompoundButton.OnCheckedChangeListener {
    private lateinit var deviceId: String
    private var timeSettingItem = arrayListOf<String>()
    private lateinit var outTimeSettingDialog: DeviceSettingDialog
    /**
     * One entry per hour of day 0..23 for the first timing program, 1 when that hour is enabled;
     * refilled on every switch change while heatSystemMode is 3.
     */
    lateinit var dataArrayProgram1: Array<Int>
    /**
     * Same layout as dataArrayProgram1, but for the second program, decoded from bytes 3..5 of the
     * schedule.
     */
    lateinit var dataArrayProgram2: Array<Int>
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_out_mode
    }

    override fun initData() {
        dataArrayProgram1 = Array(24) { 0 }
        dataArrayProgram2= Array(24) { 0 }
        deviceId = intent.getStringExtra("deviceId") ?: ""
        vm.getDeviceDetail(deviceId)
        // Index 0 is a label entry for the value 0, and indices 1..24 hold the hour numbers, so
        // the confirmed dialog index equals the hour count (picking "6" sends 6 as
        // GOOUT_MODE_TIME).
        timeSettingItem.add("无限")
        for (i in 1..24) {
            timeSettingItem.add(i.toString())
        }
        outTimeSettingDialog = DeviceSettingDialog(this, timeSettingItem, "h")
        outTimeSettingDialog.setDialogTitle(getString(R.string.out_time_setting_text))
        outTimeSettingDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            override fun onConfirm(value: Int) {
                vm.sendDataPoint("GOOUT_MODE_TIME", value)
            }
        })
        // The switch listener is attached here; the observer removes it briefly while it sets the
        // switch from device data.
        findViewById<Switch>(R.id.sw_setting_out_set).setOnCheckedChangeListener(this)
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.noritz_out_mode_setting_title))
        findViewById<TextView>(R.id.tv_out_time_setting_title).setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.noritzBeanLivaData.observe(this, object : Observer<NoritzEntity> {
            override fun onChanged(t: NoritzEntity?) {
                // Detaching first keeps the isChecked assignment below from reaching
                // onCheckedChanged, which would otherwise send GOOUT_FLG back to the device.
                findViewById<Switch>(R.id.sw_setting_out_set).setOnCheckedChangeListener(null)
                // Only outModeFlag 1 checks the switch; t!! throws if a null entity is posted.
                findViewById<Switch>(R.id.sw_setting_out_set).isChecked = t!!.outModeFlag == 1
                val tvOutSet = findViewById<TextView>(R.id.tv_out_time_setting_value)
                // 0 shows the label at index 0; any other value is shown as hours, e.g. 5 becomes
                // "5h".
                tvOutSet.text = if (t.outTimeSetting == 0)
                    timeSettingItem[t.outTimeSetting]
                else
                    t.outTimeSetting.toString() + "h"
                findViewById<Switch>(R.id.sw_setting_out_set).setOnCheckedChangeListener(this@OutModeActivity)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_out_time_setting_title -> {
                // Preselects the dialog with the current outTimeSetting, or index 0 before any
                // device data has arrived.
                if (vm.noritzBeanLivaData.value == null) {
                    outTimeSettingDialog.show(0)
                } else {
                    vm.noritzBeanLivaData.value?.let { outTimeSettingDialog.show(it.outTimeSetting) }

                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        buttonView?.let {
            when (it.id) {
                R.id.sw_setting_out_set -> {
                    if (vm.noritzBean.heatSystemMode == 3) {
                        //定时模式时，在有效时间段才能设置成功
                        val bs=ByteArray(6)
                        for (i in 0..5){
                            bs[i]=0
                        }
                        // The decoded bytes are right-aligned into the six-byte buffer, so leading
                        // zero bytes may be left out of the hex string; e.g. "0100" becomes 00 00
                        // 00 00 01 00.
                        val temp = HexUtil.hexStringToBytes(vm.noritzBean.timingTimeSetting)
                        temp.copyInto(bs, bs.size - temp.size)
                        // Hour h of program 1 is bit h % 8 of byte h / 8 within bs[0..2]; hour 13,
                        // for example, is bit 5 of bs[1].
                        dataArrayProgram1.indices.forEach {
                            dataArrayProgram1[it] = RByteUtils.getSpecifiedBitValue(
                                bs[it / 8],
                                it % 8
                            ).toInt()
                        }
                        // Program 2 uses bs[3..5] the same way, so hour 13 is bit 5 of bs[4].
                        dataArrayProgram2.indices.forEach {
                            dataArrayProgram2[it] = RByteUtils.getSpecifiedBitValue(
                                bs[3 + it / 8],
                                it % 8
                            ).toInt()
                        }
                        // timingModeSetting chooses which program governs the check; HOUR_OF_DAY
                        // yields 0..23, which indexes the 24-entry array directly.
                        if (vm.noritzBean.timingModeSetting == 1) {
                            if (dataArrayProgram1[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)] == 1) {
                                // Sends the switch's new state as 1 for on and 0 for off.
                                vm.sendDataPoint(
                                    "GOOUT_FLG",
                                    if (findViewById<Switch>(R.id.sw_setting_out_set).isChecked) 1 else 0
                                )
                            } else {
                                playToast(getString(R.string.noritz_set_out_mode_limit_tip))
                                // Reverts the user's change. Because this runs inside the switch's
                                // own listener, CompoundButton does not notify the listener again,
                                // so no second check or send follows.
                                findViewById<Switch>(R.id.sw_setting_out_set).isChecked =
                                    !findViewById<Switch>(
                                        R.id.sw_setting_out_set
                                    ).isChecked
                            }
                        } else if (vm.noritzBean.timingModeSetting == 2) {
                            if (dataArrayProgram2[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)] == 1) {
                                vm.sendDataPoint(
                                    "GOOUT_FLG",
                                    if (findViewById<Switch>(R.id.sw_setting_out_set).isChecked) 1 else 0
                                )
                            } else {
                                playToast(getString(R.string.noritz_set_out_mode_limit_tip))
                                findViewById<Switch>(R.id.sw_setting_out_set).isChecked =
                                    !findViewById<Switch>(
                                        R.id.sw_setting_out_set
                                    ).isChecked
                            }
                        } else {
                            // Any other timingModeSetting, such as 0, sends without the hour
                            // check.
                            vm.sendDataPoint(
                                "GOOUT_FLG",
                                if (findViewById<Switch>(R.id.sw_setting_out_set).isChecked) 1 else 0
                            )
                        }
                    } else {
                        // Outside heatSystemMode 3 the change is always sent as is.
                        vm.sendDataPoint(
                            "GOOUT_FLG",
                            if (findViewById<Switch>(R.id.sw_setting_out_set).isChecked) 1 else 0
                        )
                    }

                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
