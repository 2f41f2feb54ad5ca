/*
 * Shows linkage conditions in a RecyclerView, with an optional "add condition" row after the last
 * condition. When isFooter is true, getItemCount adds one slot and getItemViewType marks that last
 * slot as TYPE_FOOTER. That slot gets its own layout, and onBindViewHolder wires it to
 * onAddCondition. All other rows are passed to the base class binding and filled by convert. Timer
 * conditions show cron time and weekdays, and device conditions show the device name, image and
 * joined attribute names. isDelete controls the remove button, the arrow and whether the row can
 * be clicked, and clicks are passed to the listener along with the position.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.CronUtil
import com.velrivik.base.view.sidemenu.SwipeMenuLayout
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.LinkageConditionEntity
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * @Description: 联动条件列表
 */
class LinkageConditionAdapter(context: Context, list: List<LinkageConditionEntity>, isFooter: Boolean = true, isDelete: Boolean = true) : BaseRvAdapter<LinkageConditionEntity>(context, list) {
    /**
     * Holds the last footer view inflated; it is only read inside onCreateViewHolder.
     */
    private var foot: View? = null
    var onClickConditionOperationListener: OnClickConditionOperationListener? = null
    var isFooter: Boolean = true
    var isDelete: Boolean = true

    /**
     * The properties start as true, so the constructor arguments are copied over them here.
     */
    init {
        this.isFooter = isFooter
        this.isDelete = isDelete
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_scene_action_item
    }

    /**
     * The footer is the last slot only while isFooter is set, so 3 conditions give itemCount 4 and
     * position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1 && isFooter) TYPE_FOOTER else TYPE_NORMAL
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            // Inflated with attachToRoot false, leaving the RecyclerView to attach the view.
            foot = LayoutInflater.from(context).inflate(R.layout.smart_layout_add_action_foot, parent, false)
            foot?.findViewById<TextView>(R.id.tv_title)?.text = context.getString(R.string.smart_add_condition)
            BaseRvHolder(foot ?: throw TypeCastException("null cannot be cast to non-null type android.view.View"))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }


    override fun getItemCount(): Int {
        // The extra slot is the footer, so the list size alone counts rows when there is no
        // footer.
        return if (isFooter) super.getItemCount() + 1 else super.getItemCount()
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        // Footer binding only attaches the add click. Normal positions still match list indexes
        // because the footer comes after them.
        if (getItemViewType(position) == TYPE_FOOTER) {
            h.getView<View>(R.id.v_common_btn).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    onClickConditionOperationListener?.onAddCondition()
                }
            })
        } else {
            super.onBindViewHolder(h, position)
        }
    }


    override fun convert(h: BaseRvHolder?, entity: LinkageConditionEntity?, position: Int) {
        entity?.apply {
            // The device may be absent, in which case the name and image below are null.
            var device = TSmartApi.TSmartDevice()?.getDeviceByDeviceUid(uid)
            // inputType 1 is a timed condition, and inputValue is read as a cron expression.
            if (inputType == 1) {
                h?.getView<TextView>(R.id.tv_action_name)?.text = context.getString(R.string.smart_timing) + " " + CronUtil.getTime(inputValue)
                h?.getView<TextView>(R.id.tv_action_value)?.text = CronUtil.getWeekCycle(context, inputValue, "/")
                h?.getView<ImageView>(R.id.image_action_icon)?.setImageResource(R.drawable.scene_clock_icon)
            } else {
                var text = StringBuilder()
                try {
                    indexInfo?.let {
                        // indexInfo is a JSON array of TBAttribute whose n values are joined with
                        // "/". For example, names A and B give "A/B". A parse error is swallowed
                        // and leaves the text as built so far.
                        val attributes: List<TBAttribute> = Gson().fromJson(it, object : TypeToken<List<TBAttribute>>() {}.getType())
                        var index = 0
                        for (attributeEntity in attributes) {
                            if (index > 0) {
                                text.append("/")
                            }
                            text.append(attributeEntity.n)
                            index++
                        }
                    }
                } catch (e: Exception) {
                }
                h?.getView<TextView>(R.id.tv_action_name)?.text = device?.deviceName
                h?.getView<TextView>(R.id.tv_action_value)?.text = text.toString()
                h?.getView<ImageView>(R.id.image_action_icon)?.apply {
                    // The default image serves as both placeholder and error image, and the result
                    // is cropped to a circle.
                    Glide.with(this@LinkageConditionAdapter.context).load(device?.imagePath).apply(RequestOptions.errorOf(R.drawable.scene_equipmentdefault_image))
                            .apply(RequestOptions.placeholderOf(R.drawable.scene_equipmentdefault_image))
                            .apply(RequestOptions.circleCropTransform()).into(this)
                }
            }
        }
        h?.getView<TextView>(R.id.tv_remove)?.apply {
            visibility = if (isDelete) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener {
                // The swipe menu is closed before the listener is told to remove the row.
                h?.getView<SwipeMenuLayout>(R.id.sml)?.quickClose()
                onClickConditionOperationListener?.onRemoveCondition(it, position)
            }
        }
        h?.getView<ConstraintLayout>(R.id.cl_tiem)?.apply {
            // With isDelete false the row is disabled, so its click listener does not fire.
            isEnabled = isDelete
            setOnClickListener {
                onClickConditionOperationListener?.onItem(it, position)
            }
        }

        h?.getView<ImageView>(R.id.image_right)?.apply {
            visibility = if (isDelete) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Receives footer clicks, remove clicks and row taps, with the bound position for the last
     * two.
     */
    interface OnClickConditionOperationListener {
        fun onAddCondition()
        fun onRemoveCondition(view: View, position: Int)
        fun onItem(view: View, position: Int)
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

}
