/*
 * Binds each data point to a row with a title and a value text. The title uses pointAttribute and
 * falls back to pointName. The value is shown in one of two ways: as the name of a matching enum
 * entry, or as the raw value for points with a valid range.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity

class DeviceActionAdapter(context: Context, list: List<DataPointEntity>) :
    BaseRvAdapter<DataPointEntity>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_device_action_item
    }

    override fun convert(h: BaseRvHolder?, entity: DataPointEntity?, position: Int) {
        val tvTitle = h?.getView(R.id.tv_title) as TextView?
        val tvValue = h?.getView(R.id.tv_value) as TextView?
        if (null != entity) {
            tvTitle?.text = entity.pointAttribute ?: entity.pointName
            // Clearing first stops a recycled row from keeping old text. The value then stays
            // blank when dataValue is empty, when no enum entry matches, or when the range is not
            // positive.
            tvValue?.text = ""
            if (!TextUtils.isEmpty(entity.dataValue)) {
                // For example, dataValue "1" with an entry of value "1" and name "On" and a null
                // unit shows "On".
                if (entity.dataPointEnums.isNotEmpty()) {
                    for (e in entity.dataPointEnums) {
                        if (entity.dataValue == e.entryValue) {
                            tvValue?.text = "${e.entryName}${entity.unit ?: ""}"
                            break
                        }
                    }
                } else if (entity.maxValue > entity.minValue) {
                    tvValue?.text = "${entity.dataValue}${entity.unit ?: ""}"
                }
            }
        }
    }
}
