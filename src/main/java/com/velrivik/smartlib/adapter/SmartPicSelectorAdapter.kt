/*
 * Lists scene picture numbers as images and marks the one equal to selector as selected; assigning
 * selector redraws every row so the mark moves.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.ImageView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.smartlib.R

class SmartPicSelectorAdapter(context: Context, list: MutableList<Int>) : BaseRvAdapter<Int>(context, list) {
    /**
     * Holds the picture number shown as selected, 0 until assigned.
     */
    var selector=0
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_smart_pic_selector_item
    }

    override fun convert(h: BaseRvHolder?, entity: Int?, position: Int) {
        val resources = context.resources
        // Entity 7 resolves to drawable scene_images_a07; numbers with no matching drawable fall
        // back to the first picture.
        var iconResId = resources.getIdentifier("scene_images_a" + String.format("%02d", entity),
                "drawable", context.packageName)
        if (iconResId <= 0) {
            iconResId = R.drawable.scene_images_a01
        }

        h?.getView<RoundImageView>(R.id.image_icon).apply {
            this?.setImageResource(iconResId)
        }

        h?.getView<ImageView>(R.id.image_selector)?.apply {
            // A null entity is never marked, whatever selector holds.
            this.isSelected=entity!=null&&selector==entity
        }
    }

}
