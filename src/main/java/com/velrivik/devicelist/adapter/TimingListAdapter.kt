/*
 * Binds each scheduled task to a row with an on/off switch and with time and weekday-repeat text
 * derived from its cron expression. Switch toggles are reported, with the row position, to an
 * optional listener.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.tsmart.cloud.entity.TaskEntity
import com.velrivik.tsmart.devicelist.R

class TimingListAdapter(context: Context, list: List<TaskEntity>) : BaseRvAdapter<TaskEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_item_timing_list
    }

    override fun convert(h: BaseRvHolder?, entity: TaskEntity?, position: Int) {
        entity?.apply {
            val switch = h?.getView(R.id.tv_state) as Switch?
            switch?.setOnCheckedChangeListener(null)
            // An enable value of 0 shows the switch on; any other value shows it off.
            switch?.isChecked = this.enable == 0
            switch?.setOnCheckedChangeListener { buttonView, isChecked ->
                onCheckedChangeListener?.onCheckedChanged(buttonView, isChecked, position)
            }
            h?.getView<TextView>(R.id.tv_time)?.text = CronUtil.getTime(this.cron)
            h?.getView<TextView>(R.id.tv_repeat)?.text = CronUtil.getWeekCycle(context, this.cron)
        }
    }

    var onCheckedChangeListener: OnCheckedChangeListener? = null
    interface OnCheckedChangeListener {
        fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, position: Int)
    }
}
