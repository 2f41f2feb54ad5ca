/*
 * Fills a timing action row with a data point's title and its displayed value. The title uses
 * pointAttribute and falls back to pointName. Enum points show the entry name matching dataValue,
 * and ranged points show the raw value, each followed by the unit if one is set.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.devicelist.R

class TimingActionAdapter(context: Context, list: List<DataPointEntity>) : BaseRvAdapter<DataPointEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_item_timing_action
    }

    override fun convert(h: BaseRvHolder?, entity: DataPointEntity?, position: Int) {
        val tvTitle = h?.getView(R.id.tv_title) as TextView?
        val tvValue = h?.getView(R.id.tv_value) as TextView?
        entity?.apply {
            tvTitle?.text = entity.pointAttribute ?: entity.pointName
            // The value is cleared first, so a recycled row shows blank when no case below
            // matches.
            tvValue?.text = ""
            if (!TextUtils.isEmpty(entity.dataValue)) {
                // Enum points show the matching entry name; ranged points show the raw value
                if (entity.dataPointEnums.isNotEmpty()) {
                    for (enum in entity.dataPointEnums) {
                        if (entity.dataValue == enum.entryValue) {
                            tvValue?.text = "${enum.entryName}${entity.unit ?: ""}"
                            // Returning leaves convert at the first matching entry. For example,
                            // with dataValue "1", entries 0 "Off" and 1 "On", and no unit, the row
                            // shows "On".
                            return
                        }
                    }
                } else if (entity.maxValue > entity.minValue) {
                    tvValue?.text = "${entity.dataValue}${entity.unit ?: ""}"
                }
            }
        }
    }
}
