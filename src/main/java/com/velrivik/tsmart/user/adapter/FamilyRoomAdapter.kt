/*
 * Shows rooms as checkboxes and, when isFooter is true, adds one extra "add room" row after the
 * last room. getItemCount adds one slot for it, getItemViewType marks that slot as TYPE_FOOTER,
 * onCreateViewHolder inflates the footer layout for it, and onBindViewHolder wires its button to
 * the registered listener instead of doing the base binding. Ticks the user makes are written
 * straight into the LocalRoomEntity objects, so the list itself holds the current selection.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.entity.LocalRoomEntity

class FamilyRoomAdapter(
    context: Context,
    list: MutableList<LocalRoomEntity>,
    var isFooter: Boolean = false
) : BaseRvAdapter<LocalRoomEntity>(context, list) {


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_room_list
    }

    // The last position holds the "add room" footer when enabled
    override fun getItemViewType(position: Int): Int {
        // Example: with 3 rooms and isFooter true, itemCount is 4 and position 3 is the footer.
        return if ((position == itemCount - 1) && isFooter) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            BaseRvHolder(
                LayoutInflater.from(
                    context
                )
                    .inflate(R.layout.user_layout_add_room_foot, parent, false)
            )
        } else super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return if (isFooter) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        }
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            h.getView<View>(R.id.v_common_btn).setOnClickListener {
                mOnClickAddRoomListener?.onAddRoom()
            }
        } else {
            super.onBindViewHolder(h, position)
        }
    }

    override fun convert(h: BaseRvHolder?, t: LocalRoomEntity?, position: Int) {
        val select = h?.getView(R.id.cb_room_name) as CheckBox?
        t?.let { entityLocal ->
            select?.text = entityLocal.getMRoomName()
            select?.isChecked = entityLocal.getMSelector()
            // The write-back runs only while the box is pressed. Setting isChecked above can fire
            // a listener left from an earlier binding, and this check keeps that from changing any
            // entity.
            select?.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    t.setMSelector(isChecked)
                }
            }
        }
    }

    /**
     * Stays null until setOnClickAddRoomListener is called, and footer clicks do nothing until
     * then.
     */
    private var mOnClickAddRoomListener: OnClickAddRoomListener? = null

    interface OnClickAddRoomListener {
        fun onAddRoom()
    }

    fun setOnClickAddRoomListener(listener: OnClickAddRoomListener) {
        mOnClickAddRoomListener = listener
    }

    companion object {
        const val TYPE_FOOTER = 1
        const val TYPE_NORMAL = 0
    }
}
