/*
 * Binds nullable TBDevice entries to rows of user_layout_family_device_item, putting each device's
 * name in the row's title text.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R

class FamilyDeviceAdapter(context: Context, list: List<TBDevice?>) : BaseRvAdapter<TBDevice?>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_layout_family_device_item
    }

    /**
     * A null holder, missing title view or null device leaves the row unchanged, while a null
     * deviceName empties the title.
     */
    override fun convert(h: BaseRvHolder?, t: TBDevice?, position: Int) {
        val titleView: TextView? = h?.getView(R.id.tv_title) as TextView?
        titleView?.text = t?.deviceName
    }
}
