/*
 * Binds a list of Int entries through BaseRvAdapter, using one row layout for every view type.
 */
package com.velrivik.noritz.adapter

import android.content.Context
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.noritz.R

class TimingSettingAdapter(context: Context, dataList: MutableList<Int>): BaseRvAdapter<Int>(context, dataList) {
    override fun getLayoutViewId(viewType: Int): Int {
       return R.layout.item_for_timing_setting
    }

    /**
     * The body is empty, so the entry value and position never reach the row's views, and each row
     * shows the layout as inflated.
     */
    override fun convert(helper: BaseRvHolder?, entity: Int, position: Int) {
    }
}
