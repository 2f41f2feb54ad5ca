/*
 * Binds each UserGuideData to a list row that shows only its title.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.user.R

class UserGuideListAdapter constructor(
    context: Context,
    list: MutableList<out UserGuideData>
) : BaseRvAdapter<UserGuideData>(context, list) {

    override fun getLayoutViewId(viewType: Int) = R.layout.user_item_user_guide_list

    override fun convert(h: BaseRvHolder?, entity: UserGuideData?, position: Int) {
        // A null holder or entity returns early, leaving the row as it was, so a recycled view
        // keeps its previous title.
        if (entity == null || h == null) return
        h.getView<TextView>(R.id.tv_user_guide_title)?.text = entity.title
    }

}
