/*
 * Lets the user edit two 24-slot on/off schedules for one device and send both of them as a single
 * 6-byte bit field. initData reads the device id, asks the view model for the device detail,
 * zeroes both slot arrays and shows the program picked in the radio group. The noritzBeanLivaData
 * observer unpacks timingTimeSetting into the two arrays and redraws the checkboxes. Each checkbox
 * click writes one slot of the selected program, and switching the radio group only redraws the
 * checkboxes. The commit button packs program 1 into bytes 0–2 and program 2 into bytes 3–5, then
 * sends them as hex. onSendCompleteLivaData then shows a toast and closes the screen.
 */
package com.velrivik.noritz.ui

import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.clj.fastble.utils.HexUtil
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.noritz.R
import com.velrivik.noritz.constants.NoritzEntity
import com.velrivik.noritz.utils.RByteUtils
import com.velrivik.noritz.vm.MaintainTimeVM

class TimingTimeSettingActivity : BaseActivity<MaintainTimeVM>() {
    /**
     * Only the JVM getter is renamed, to getDeviceId_2; Kotlin code in this class still reads the
     * property as deviceId.
     */
    @get:JvmName("getDeviceId_2")
    lateinit var deviceId: String
    /**
     * Holds only 0 or 1 per slot. Slot i maps to bit i % 8 of byte i / 8 in the 6-byte payload, so
     * slots 0–23 fill bytes 0–2.
     */
    lateinit var dataArrayProgram1: Array<Int> // 24小时
    /**
     * Uses the same 0/1 slot layout as program 1, but shifted by 3 bytes, so slots 0–23 fill bytes
     * 3–5 of the payload.
     */
    lateinit var dataArrayProgram2: Array<Int> // 24小时

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_timing_time_setting
    }

    /**
     * Prepares the state before any device data arrives. The detail request starts first and the
     * arrays are created afterwards, yet the detail observer indexes both arrays, so they must
     * exist before that observer runs.
     */
    override fun initData() {
        // A missing extra falls back to an empty string, which is still passed to getDeviceDetail.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        getVm().getDeviceDetail(deviceId)
        // Every slot starts at 0, so all checkboxes show unchecked until the device detail fills
        // the arrays.
        dataArrayProgram1 = Array(24) { 0 }
        dataArrayProgram2 = Array(24) { 0 }
        val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
        // Any checked id other than rb_timing_1, including no selection at all, selects program 2.
        // The same rule is repeated wherever the code reads the current program.
        val programIndex: Int =
            if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
        setTimingView(programIndex)
    }

    /**
     * Turns the title bar's right text view into the commit button and wires the program switch
     * and the 24 slot checkboxes.
     */
    override fun initUi() {
        mTitleBar.setTitleText(R.string.timing_time_setting_text)
        mTitleBar.setRight1Drawable(0)
        mTitleBar.tv_right1?.apply {
            setPadding(0, 0, 0, 0)
            // Caps the button text at 6 characters.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            setBackgroundResource(R.drawable.selector_common_small_btn)
            gravity = Gravity.CENTER
            setTextColor(
                ContextCompat.getColor(
                    this@TimingTimeSettingActivity,
                    R.color.selector_text_button_white
                )
            )
            setOnClickListener(this@TimingTimeSettingActivity)
            text = getString(R.string.noritz_timing_commit)
        }
        mTitleBar.tv_right1?.visibility = View.VISIBLE
        // Switching programs does not touch either array; it only redraws the checkboxes from the
        // newly selected array, so edits to the other program are kept.
        findViewById<RadioGroup>(R.id.radio_group_timing).setOnCheckedChangeListener { group, _ ->
            val programIndex: Int =
                if (group.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            setTimingView(programIndex)
        }
        // Each slot checkbox reads the selected program at click time, then stores its
        // already-toggled state into that program's slot. For example, ticking slot 0 while
        // rb_timing_1 is checked sets dataArrayProgram1[0] to 1.
        findViewById<CheckBox>(R.id.cb_time_section_title_0).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_0)
            setTimingData(programIndex, 0, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_1).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_1)
            setTimingData(programIndex, 1, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_2).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_2)
            setTimingData(programIndex, 2, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_3).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_3)
            setTimingData(programIndex, 3, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_4).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_4)
            setTimingData(programIndex, 4, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_5).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_5)
            setTimingData(programIndex, 5, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_6).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_6)
            setTimingData(programIndex, 6, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_7).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_7)
            setTimingData(programIndex, 7, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_8).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_8)
            setTimingData(programIndex, 8, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_9).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_9)
            setTimingData(programIndex, 9, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_10).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_10)
            setTimingData(programIndex, 10, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_11).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_11)
            setTimingData(programIndex, 11, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_12).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_12)
            setTimingData(programIndex, 12, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_13).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_13)
            setTimingData(programIndex, 13, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_14).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_14)
            setTimingData(programIndex, 14, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_15).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_15)
            setTimingData(programIndex, 15, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_16).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_16)
            setTimingData(programIndex, 16, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_17).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_17)
            setTimingData(programIndex, 17, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_18).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_18)
            setTimingData(programIndex, 18, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_19).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_19)
            setTimingData(programIndex, 19, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_20).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_20)
            setTimingData(programIndex, 20, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_21).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_21)
            setTimingData(programIndex, 21, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_22).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_22)
            setTimingData(programIndex, 22, cb.isChecked)
        }
        findViewById<CheckBox>(R.id.cb_time_section_title_23).setOnClickListener {
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            val cb: CheckBox = findViewById(R.id.cb_time_section_title_23)
            setTimingData(programIndex, 23, cb.isChecked)
        }

        // Commit handler: it checks that the active program is not empty, packs both programs, and
        // sends the payload.
        mTitleBar.tv_right1?.setOnClickListener {
            // Only the program whose number equals the last received timingModeSetting must have
            // at least one slot set. For example, with mode 1 and program 1 all zero, a toast is
            // shown and nothing is sent, even if program 2 has slots set. When the detail is null
            // or the mode is neither 1 nor 2, no emptiness check runs.
            if (getVm().noritzBeanLivaData.value?.timingModeSetting == 1) {
                if (dataArrayProgram1.sum() == 0) {
                    playToast(getString(R.string.noritz_timing_setting_is_empty))
                    return@setOnClickListener
                }
            } else if (getVm().noritzBeanLivaData.value?.timingModeSetting == 2) {
                if (dataArrayProgram2.sum() == 0) {
                    playToast(getString(R.string.noritz_timing_setting_is_empty))
                    return@setOnClickListener
                }
            }
            // Bytes 0–2 carry program 1 and bytes 3–5 carry program 2. Every bit is written
            // explicitly below, so the order of the two loops does not matter.
            val timeArr = ByteArray(6) { 0 } // 6个byte，
            for (index in dataArrayProgram1.indices) {
                if (dataArrayProgram1[index] == 1) {
                    // Worked example: slot 13 goes to byte 13 / 8 = 1, bit 13 % 8 = 5. Which
                    // physical bit "5" means is decided by RByteUtils.
                    timeArr[index / 8] = RByteUtils.setSpecifiedBitTo1(timeArr[index / 8], index % 8)
                } else {
                    timeArr[index / 8] = RByteUtils.setSpecifiedBitTo0(timeArr[index / 8], index % 8)
                }
            }
            for (index in dataArrayProgram2.indices) {
                if (dataArrayProgram2[index] == 1) {
                    // Same mapping shifted by 3 bytes: slot 13 of program 2 goes to byte 4, bit 5.
                    timeArr[index / 8 + 3] = RByteUtils.setSpecifiedBitTo1(
                        timeArr[index / 8 + 3],
                        index % 8
                    )
                } else {
                    timeArr[index / 8 + 3] = RByteUtils.setSpecifiedBitTo0(
                        timeArr[index / 8 + 3],
                        index % 8
                    )
                }
            }
            // Both programs are always sent together as one upper-cased hex string of the six
            // bytes, whichever mode is active.
            getVm().sendDataPoint("CUSTOM_WARM_TIME_PERIOD", HexUtil.formatHexString(timeArr).uppercase())
        }
    }

    /**
     * Wires the two view-model streams: one closes the screen after a save, and the other fills
     * the slot arrays from the device detail.
     */
    override fun initLiveData() {
        // Every emission counts as a successful save: it shows the toast and finishes the
        // activity.
        getVm().onSendCompleteLivaData.observe(this) {
            playToast(R.string.common_save_success)
            finish()
        }
        getVm().noritzBeanLivaData.observe(this) { it: NoritzEntity ->
            Log.d("xxx", "元数据：${it.timingTimeSetting}")
            // Received data is right-aligned into six bytes, so a shorter value is padded with
            // leading zero bytes. For example, 4 decoded bytes land in positions 2–5, leaving
            // program 1's slots 0–15 at 0. More than 6 bytes makes the destination offset
            // negative, and arraycopy then throws.
            val timeArr = ByteArray(6) { 0 } // 6个byte，
            val timeData = HexUtil.hexStringToBytes(it.timingTimeSetting)
            System.arraycopy(timeData, 0, timeArr, 6 - timeData.size, timeData.size)

            // Reverses the packing used by the commit handler: slot i reads bit i % 8 of byte i /
            // 8 for program 1, and of byte i / 8 + 3 for program 2.
            for (index in dataArrayProgram1.indices) {
                dataArrayProgram1[index] =
                    RByteUtils.getSpecifiedBitValue(timeArr[index / 8], index % 8).toInt()
            }
            for (index in dataArrayProgram2.indices) {
                dataArrayProgram2[index] =
                    RByteUtils.getSpecifiedBitValue(timeArr[index / 8 + 3], index % 8).toInt()
            }


            // Redraws only the program currently picked in the radio group; the other array is
            // updated but not shown until the user switches.
            val radioGroup: RadioGroup = findViewById(R.id.radio_group_timing)
            val programIndex: Int =
                if (radioGroup.checkedRadioButtonId == R.id.rb_timing_1) 1 else 2
            setTimingView(programIndex)
        }
    }

    /**
     * Stores one slot as 1 or 0. Any programIndex other than 1 writes program 2, and arrayIndex
     * must be within 0–23 or the array access throws.
     */
    private fun setTimingData(programIndex: Int, arrayIndex: Int, isChecked: Boolean) {
        if (programIndex == 1) {
            dataArrayProgram1[arrayIndex] = if (isChecked) 1 else 0
        } else {
            dataArrayProgram2[arrayIndex] = if (isChecked) 1 else 0
        }
    }

    /**
     * Copies the chosen program's 24 slots onto the 24 checkboxes, where slot N drives checkbox N.
     * Setting isChecked in code does not fire the click listeners, so redrawing never writes back
     * into the arrays.
     */
    private fun setTimingView(programIndex: Int) {
        findViewById<CheckBox>(R.id.cb_time_section_title_0).isChecked =
            if (programIndex == 1) dataArrayProgram1[0] == 1 else dataArrayProgram2[0] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_1).isChecked =
            if (programIndex == 1) dataArrayProgram1[1] == 1 else dataArrayProgram2[1] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_2).isChecked =
            if (programIndex == 1) dataArrayProgram1[2] == 1 else dataArrayProgram2[2] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_3).isChecked =
            if (programIndex == 1) dataArrayProgram1[3] == 1 else dataArrayProgram2[3] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_4).isChecked =
            if (programIndex == 1) dataArrayProgram1[4] == 1 else dataArrayProgram2[4] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_5).isChecked =
            if (programIndex == 1) dataArrayProgram1[5] == 1 else dataArrayProgram2[5] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_6).isChecked =
            if (programIndex == 1) dataArrayProgram1[6] == 1 else dataArrayProgram2[6] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_7).isChecked =
            if (programIndex == 1) dataArrayProgram1[7] == 1 else dataArrayProgram2[7] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_8).isChecked =
            if (programIndex == 1) dataArrayProgram1[8] == 1 else dataArrayProgram2[8] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_9).isChecked =
            if (programIndex == 1) dataArrayProgram1[9] == 1 else dataArrayProgram2[9] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_10).isChecked =
            if (programIndex == 1) dataArrayProgram1[10] == 1 else dataArrayProgram2[10] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_11).isChecked =
            if (programIndex == 1) dataArrayProgram1[11] == 1 else dataArrayProgram2[11] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_12).isChecked =
            if (programIndex == 1) dataArrayProgram1[12] == 1 else dataArrayProgram2[12] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_13).isChecked =
            if (programIndex == 1) dataArrayProgram1[13] == 1 else dataArrayProgram2[13] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_14).isChecked =
            if (programIndex == 1) dataArrayProgram1[14] == 1 else dataArrayProgram2[14] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_15).isChecked =
            if (programIndex == 1) dataArrayProgram1[15] == 1 else dataArrayProgram2[15] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_16).isChecked =
            if (programIndex == 1) dataArrayProgram1[16] == 1 else dataArrayProgram2[16] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_17).isChecked =
            if (programIndex == 1) dataArrayProgram1[17] == 1 else dataArrayProgram2[17] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_18).isChecked =
            if (programIndex == 1) dataArrayProgram1[18] == 1 else dataArrayProgram2[18] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_19).isChecked =
            if (programIndex == 1) dataArrayProgram1[19] == 1 else dataArrayProgram2[19] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_20).isChecked =
            if (programIndex == 1) dataArrayProgram1[20] == 1 else dataArrayProgram2[20] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_21).isChecked =
            if (programIndex == 1) dataArrayProgram1[21] == 1 else dataArrayProgram2[21] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_22).isChecked =
            if (programIndex == 1) dataArrayProgram1[22] == 1 else dataArrayProgram2[22] == 1
        findViewById<CheckBox>(R.id.cb_time_section_title_23).isChecked =
            if (programIndex == 1) dataArrayProgram1[23] == 1 else dataArrayProgram2[23] == 1
    }

    /**
     * After the base teardown, dismisses whatever dialog DialogUtil is holding.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogUtil.dismissDialog()
    }
}
