/*
 * Shows one switch for family messages, loads its current state from the view model and sends user
 * toggles back.
 */
package com.velrivik.messagecenter.ui

import android.widget.Switch
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.messagecenter.vm.MessageSettingActivityVM
import com.velrivik.tsmart.messagecenter.R

class MessageSettingActivity: BaseActivity<MessageSettingActivityVM>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.message_center_setting_activity
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.message_center_setting))
    }

    override fun initData() {
        vm.getMessageSwitchStatus()
    }

    override fun initLiveData() {
        findViewById<Switch>(R.id.switch_message_family).setOnCheckedChangeListener { button, isOn ->
            // Only react to user toggles, not programmatic changes
            if (button.isPressed) {
                vm.familySwitch(isOn)
            }
        }
        // The status map stores the switch as a number: 0 means checked and any other value
        // unchecked. Keys other than homeSwitch are ignored.
        vm.getMessageSwitchStatusLiveData.observe(this, Observer {
            if (it != null) {
                for ((key, value) in it) {
                    when (key) {
                        "homeSwitch" -> {
                            findViewById<Switch>(R.id.switch_message_family).isChecked = value == 0
                        }
                    }
                }
            }
        })
        // Revert the switch when the request failed
        vm.familySwitchLiveData.observe(this, Observer {
            // A null result undoes the user's toggle by flipping the switch back. Setting it in
            // code is not a press, so the listener does not send it again.
            if (it == null) {
                findViewById<Switch>(R.id.switch_message_family).isChecked = !findViewById<Switch>(R.id.switch_message_family).isChecked
            }
        })
    }
}
