/*
 * Shows each string of the list as the title of one selector row.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R

class SmartActionSelectorAdapter(context: Context, list: MutableList<String>) : BaseRvAdapter<String>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_smart_action_selector_item
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        // A null entry leaves the title empty.
        h?.getView<TextView>(R.id.tv_title)?.text = entity
    }

}
