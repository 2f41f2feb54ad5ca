/*
 * Shows a device's maintenance hours and total burn time. initData requests the device detail by
 * id, and the observers in initLiveData fill the text views as values arrive.
 */
package com.velrivik.noritz.ui

import android.view.View
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.noritz.R
import com.velrivik.noritz.vm.UserSettingVM
import kotlinx.android.synthetic.main.activity_maintain.*

class MaintainTimeActivity : BaseActivity<UserSettingVM>() {

    private lateinit var deviceId:String

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_maintain
    }

    override fun initData() {
        // A missing deviceId extra becomes an empty string rather than throwing.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        vm.getDeviceDetail(deviceId)
    }

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_device_maintain_time)
    }

    override fun initLiveData() {
        vm.maintainTimeLiveData.observe(this, Observer {
            // The service tip appears only once maintenance hours exceed 3600.
            tv_maintain_time_top_tip.visibility =if(it > 3600) View.VISIBLE else View.GONE
            // Exceeded hours, rounded down to whole 1800-hour steps
            val index = it / 1800 - 2
            // Adding 2 back undoes the subtraction. At 4000 hours, index is 0 and the tip reads
            // 3600; at 5500 hours, index is 1 and it reads 5400.
            tv_maintain_time_top_tip.text = "设备保养时长已超${(index + 2) * 1800}小时，请及时联系售后人员保养设备！\n联系电话：400-000-0000"
            tv_maintain_time_value.text ="${it}h"
        })
        vm.bornTotalTimeLiveData.observe(this, Observer {
            tv_burn_total_time_value.text ="${it}h"
        })
    }
}
