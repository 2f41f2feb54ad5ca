/*
 * Shows each WeekEntity as a toggleable day label. The view's selected state mirrors isSelect, and
 * a tap flips isSelect on the entity in the backing list.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.WeekEntity
import com.velrivik.tsmart.devicelist.R

class TimingWeekAdapter(context: Context, list: List<WeekEntity>) : BaseRvAdapter<WeekEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_item_timing_week
    }

    override fun convert(h: BaseRvHolder?, entity: WeekEntity?, position: Int) {
        entity?.apply {
            val tvTitle = h?.getView(R.id.tv_title) as TextView?
            tvTitle?.text = entity.week
            tvTitle?.isSelected = entity.isSelect
            tvTitle?.setOnClickListener {
                entity.isSelect = !entity.isSelect
                // Rebinding every row makes the shown selection match the flipped entity.
                notifyDataSetChanged()
            }
        }
    }
}
