/*
 * Shows the firmware update screen for one device: the view model is set up from the deviceId
 * extra, and three LiveData streams drive the UI. The version-check result chooses between an
 * up-to-date panel, which shows the device's type-0 software version, and a new-version panel,
 * which lists each task's remark. The update button starts an update only for an online device.
 * Status codes 0 and -2 show progress, while 100 and -1 show a toast and leave the screen, and
 * every exit reports RESULT_OK to the caller.
 */
package com.velrivik.devicelist.ui.more

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.utils.RouterRuler
import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.devicelist.vm.more.FirmwareUpdateVM
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.devicelist.R

@Route(path = RouterRuler.ROUTER_PATH_FIRMWARE_UPDATE_ACTIVITY)
class ActivityFirmwareUpdate : BaseActivity<FirmwareUpdateVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_firmware_update
    }

    override fun initData() {
        vm.init(intent.getStringExtra("deviceId"))
    }

    override fun initUi() {
        mTitleBar.setTitleText(resources.getString(R.string.more_device_update))
        // The checking panel stays visible until the first non-null version list arrives and hides
        // it.
        findViewById<ConstraintLayout>(R.id.cl_checking).visibility = View.VISIBLE
    }

    override fun initLiveData() {
        findViewById<ConstraintLayout>(R.id.cl_update).setOnClickListener(this)

        // A null list leaves the screen unchanged; otherwise all three panels are hidden first, so
        // only the one chosen below is shown again.
        vm.checkVersionLiveData.observe(this, Observer<List<FirmwareUpdateVersion>> {
            if (it != null) {
                findViewById<ConstraintLayout>(R.id.cl_checking).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_latest_version_info).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility = View.GONE
                if (it.isEmpty()) {
                    findViewById<ConstraintLayout>(R.id.cl_latest_version_info).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.text_latest_version_num).text =
                            "V.${vm.mTBDevice?.deviceVersions?.find { it -> it.type == 0 }?.softwareVersion}"
                    return@Observer
                }
                // count tallies entries without an update task, and number is the 1-based position
                // used to label each remark.
                var count = 0
                var number = 0
                val stringBuilder = StringBuilder()
                it.forEach { result ->
                    number += 1
                    if (result.firmwareUpdateTask == null) {
                        count++
                    } else {
                        // Button state is set again for each entry, so when several entries carry
                        // tasks, the last one's updateStatus decides the final state.
                        if (result.updateStatus == 0 || result.updateStatus == -2) {
                            findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = false

                            findViewById<TextView>(R.id.text_update).text =
                                getString(R.string.device_list_more_updating2)
                            findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                        } else {
                            findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = true
                            findViewById<TextView>(R.id.text_update).text =
                                this.getString(R.string.device_list_more_update_right_now)
                            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        }
                        stringBuilder.apply {
                            append(getString(R.string.device_list_more_update_content_title))
                            // The last entry gets no index: for three entries with tasks, the
                            // headings read title1, title2, title, each followed by its remark and
                            // a blank line.
                            append(if (number == it.size) "" else number)
                            append(":\n")
                            append(result.firmwareUpdateTask!!.remark)
                            append("\n\n")
                        }
                    }
                }
                // When no entry carries a task, the screen falls back to the same up-to-date panel
                // used for an empty list.
                if (count >= it.size) {
                    findViewById<ConstraintLayout>(R.id.cl_latest_version_info).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.text_latest_version_num).text =
                            "V.${vm.mTBDevice?.deviceVersions?.find { it -> it.type == 0 }?.softwareVersion}"
                    return@Observer
                }

                findViewById<ConstraintLayout>(R.id.cl_new_version_info).visibility =
                    View.VISIBLE
                // The latest version shown is always the package name of the first entry, paired
                // with the device's current type-0 version.
                findViewById<TextView>(R.id.tv_new_version_logo).text =
                    "最新版本：V${it[0].firmwareUpdatePackage.name}\n" +
                            "当前版本：V${vm.mTBDevice?.deviceVersions?.find { it -> it.type == 0 }?.softwareVersion}"

                findViewById<TextView>(R.id.tv_update_content).text = stringBuilder
            }
        })

        // A non-null response to the update request locks the button into the updating state
        // before any status code arrives.
        vm.firmwareUpdateLiveData.observe(this, Observer<JsonObject> {
            if (it != null) {
                findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = false

                findViewById<TextView>(R.id.text_update).text =
                    getString(R.string.device_list_more_updating2)
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }
        })

        vm.updateStatusLiveData.observe(this, Observer<Int> {
            firmwareUpdateUI(it)
        })
    }

    /**
     * Other status codes leave the UI unchanged; 100 and -1 both close the screen through
     * onBackPressed, so the caller still receives RESULT_OK.
     */
    private fun firmwareUpdateUI(it: Int) {
        when (it) {
            0, -2 -> {
                findViewById<ConstraintLayout>(R.id.cl_update).isEnabled = false

                findViewById<TextView>(R.id.text_update).text =
                    getString(R.string.device_list_more_updating2)
                findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }
            100 -> {
                //升级完成
                playToast(getString(R.string.device_list_more_update_sucess))
                onBackPressed()
            }
            -1 -> {
                //升级失败
                playToast(getString(R.string.device_list_more_update_fail))
                onBackPressed()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.cl_update -> {
                // Nothing happens while the device is not loaded; an offline device gets only a
                // toast.
                vm.mTBDevice?.let {
                    if(it.isOnline){
                        vm.firmwareUpdate()
                    }else{
                        playToast(getString(R.string.device_list_more_update_toast))
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Because the result is set before finishing, every exit reports RESULT_OK, including
        // those after a successful or failed update.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
