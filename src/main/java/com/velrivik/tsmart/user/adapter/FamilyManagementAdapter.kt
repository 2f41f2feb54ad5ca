/*
 * Renders the family list, showing each family's name and a right-side label for families whose
 * flag marks them as waiting to join.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.user.R

class FamilyManagementAdapter(context: Context, list: List<FamilyEntity?>) :
    BaseRvAdapter<FamilyEntity?>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_list
    }

    override fun convert(h: BaseRvHolder?, t: FamilyEntity?, position: Int) {
        val familyName = h?.getView(R.id.tv_family_name) as TextView?
        // The default family name is shown as the localized string
        familyName?.text =
            if (t?.familyName == "我的家庭") context.getString(R.string.user_family) else t?.familyName
        // Only flag 2 shows user_wait_join. Any other flag, or a null entity, sets an empty
        // string, so a recycled row never keeps an old label.
        val rightIcon = h?.getView(R.id.tv_right_icon) as TextView?
        rightIcon?.text =
            if (t?.flag == 2) context.getString(R.string.user_wait_join) else ""
    }
}
