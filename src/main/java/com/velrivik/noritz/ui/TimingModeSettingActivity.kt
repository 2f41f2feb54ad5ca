/*
 * Shows and changes a device's timing mode, and opens the screen that edits the timing schedule.
 * The current mode comes from the NoritzEntity LiveData and is shown as the timing_mode_item entry
 * at that index. The dialog's confirmed index is sent as CUSTOM_TIMING_MODE_SELECT. A nonzero mode
 * is refused with a toast when device data is missing or the chosen program's schedule bytes are
 * all zero.
 */
package com.velrivik.noritz.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.clj.fastble.utils.HexUtil
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.noritz.R
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.noritz.vm.DeviceSettingDialog
import com.velrivik.noritz.vm.MaintainTimeVM

class TimingModeSettingActivity : BaseActivity<MaintainTimeVM>() {

    private lateinit var timingModeItem: List<String>
    private lateinit var timingModeSettingDialog: DeviceSettingDialog
    lateinit var deviceId: String
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_timing_mode_setting
    }

    override fun initData() {
        deviceId = intent.getStringExtra("deviceId") ?: ""
        vm.getDeviceDetail(deviceId)
        timingModeItem =
            resources.getStringArray(R.array.timing_mode_item).toList()
        // The position in timingModeItem is the value sent, so the string array order must match
        // the device's mode numbers.
        timingModeSettingDialog = DeviceSettingDialog(this, timingModeItem, null)
        timingModeSettingDialog.setDialogTitle(getString(R.string.tab_device_mode_timing))
        timingModeSettingDialog.setOnClickListener(object : DeviceSettingDialog.OnClickListener {
            override fun onConfirm(value: Int) {
                // Index 0 is sent without checks; any other index needs device data and a
                // non-empty schedule.
                if (value != 0) {
                    if (vm.noritzBeanLivaData.value == null) {
                        playToast("预约为空，请设置时间后重新选择")
                        // Returning from onConfirm here means nothing is sent to the device.
                        return
                    } else {
                        val bs=ByteArray(6)
                        for (i in 0..5){
                            bs[i]=0
                        }
                        val temp = HexUtil.hexStringToBytes(vm.noritzBeanLivaData.value?.timingTimeSetting)
                        // Same right-aligned six-byte layout as the out-mode screen: bytes 0..2
                        // hold program 1 and bytes 3..5 hold program 2.
                        temp.copyInto(bs, bs.size - temp.size)
                        if (value == 1) {
                            // The OR is 0 only when all three bytes are 0, so 00 00 00 is refused
                            // while 00 01 00 passes.
                            if ((bs[0].toInt() or bs[1].toInt() or bs[2].toInt()) == 0) {
                                playToast("预约为空，请设置时间后重新选择")
                                return
                            }
                        } else {
                            // Any index other than 0 or 1 is checked against bytes 3..5.
                            if ((bs[3].toInt() or bs[4].toInt() or bs[5].toInt()) == 0) {
                                playToast("预约为空，请设置时间后重新选择")
                                return
                            }
                        }

                    }
                }
                vm.sendDataPoint("CUSTOM_TIMING_MODE_SELECT", value)
            }
        })
    }

    override fun initUi() {
        mTitleBar.setTitleText("定时模式设置")
        findViewById<TextView>(R.id.tv_timing_mode_time_setting_title).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_timing_mode_setting_title).setOnClickListener(this)
    }

    override fun initLiveData() {
        vm.noritzBeanLivaData.observe(this, object : Observer<NoritzEntity> {
            override fun onChanged(t: NoritzEntity?) {
                // timingModeSetting is used directly as a list index; t!! throws if a null entity
                // is posted.
                findViewById<TextView>(R.id.tv_timing_mode_setting_value).text = timingModeItem[t!!.timingModeSetting]
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_timing_mode_time_setting_title -> {
                // Passes the same deviceId so the next screen loads the same device.
                val intent = Intent(this, TimingTimeSettingActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                startActivity(intent)
            }
            R.id.tv_timing_mode_setting_title -> {
                // Preselects the dialog with the current mode, or index 0 before any device data
                // has arrived.
                if (vm.noritzBeanLivaData.value == null) {
                    timingModeSettingDialog.show(0)
                } else {
                    timingModeSettingDialog.show(vm.noritzBeanLivaData.value!!.timingModeSetting)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
