/*
 * Saves the temperature-unit switch state to preferences, then posts a temp-change XgEvent on the
 * default EventBus.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.widget.CompoundButton
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.SPHelper
import org.greenrobot.eventbus.EventBus

object TemperatureUnitSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Only user presses get through, because programmatic setChecked calls leave isPressed
        // false.
        if (buttonView.isPressed.not()) return
        SPHelper.put(ActivityPersonalCenter.SP_KEY_FOR_TEMPERATURE_TEMP_F, isChecked)
        // The event is posted after the save, so subscribers that read the preference see the new
        // value.
        XgEvent().apply {
            action = Constant.EVENT_ACTION_FOR_TEMP_CHANGE
            EventBus.getDefault().post(this)
        }
    }
}
