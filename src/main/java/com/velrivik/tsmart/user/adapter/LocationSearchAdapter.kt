/*
 * Lists PoiItem search results, showing each title and a divider under every row except the last.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.user.R

class LocationSearchAdapter(context: Context, list: List<PoiItem>) :
    BaseRvAdapter<PoiItem>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_location_search;
    }

    override fun convert(h: BaseRvHolder?, t: PoiItem?, position: Int) {
        t?.let {
            h?.getView<View>(R.id.tv_location)?.let {
                (it as TextView).text = t.title
            }
            h?.getView<View>(R.id.line)?.let {
                // Example: with 4 items, positions 0 to 2 show the line and position 3 hides it. A
                // null item skips both the title and the line.
                it.visibility = if (position < itemCount - 1) View.VISIBLE else View.GONE
            }
        }

    }
}
