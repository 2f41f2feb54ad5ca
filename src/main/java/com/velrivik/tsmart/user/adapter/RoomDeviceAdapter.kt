/*
 * Binds TBDevice rows into a list, showing each device name and, only when type is 1, its room
 * name. Once setFamilyEntity supplies a family whose userType is 0 or 3, each row also shows an
 * operation button that reports the row position to the listener. The listener treats that
 * position as a remove request when type is 0 and an add request when type is 1. Both the family
 * and the listener are set after construction.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.user.R

class RoomDeviceAdapter constructor(
    context: Context,
    list: MutableList<out TBDevice>,
    private var type: Int // 0: 房间设备, 1: 自选设备
) : BaseRvAdapter<TBDevice>(context, list) {

    /**
     * Stays null until setFamilyEntity is called; while null, convert skips the button block, so a
     * row keeps the button state from the layout or from a recycled holder.
     */
    private var mFamilyEntity: FamilyEntity? = null
    private var mOnRoomDeviceOperationListener: OnRoomDeviceOperationListener? = null

    override fun getLayoutViewId(viewType: Int) = R.layout.user_item_room_device_list

    /**
     * Text is read from data[position], not the entity argument, so position must index this
     * adapter's data list.
     */
    override fun convert(h: BaseRvHolder?, entity: TBDevice?, position: Int) {
        val imageOperation = h?.getView<ImageView>(R.id.image_operation)
        mFamilyEntity?.apply {
            if (userType == 0 || userType == 3) {// 家庭主
                imageOperation?.visibility = View.VISIBLE
                imageOperation?.setImageResource(if (type == 0) R.drawable.mine_delete_icon else R.drawable.menu_add_icon)
                // The click captures the position from bind time, but reads the listener field at
                // click time, so a listener set later still gets the call.
                imageOperation?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (type == 0) {
                            mOnRoomDeviceOperationListener?.onRemoveDevice(position)
                        } else {
                            mOnRoomDeviceOperationListener?.onAddDevice(position)
                        }
                    }
                })
            } else {
                imageOperation?.visibility = View.GONE
            }
        }
        h?.getView<TextView>(R.id.tv_device_name)?.text = data[position].deviceName
        // For type 0 the room name is set to empty rather than left alone, so a recycled row drops
        // an old name.
        h?.getView<TextView>(R.id.tv_room_name)?.text = if (type == 1) data[position].roomName else ""
    }

    fun setOnRoomDeviceOperationListener(listener: OnRoomDeviceOperationListener) {
        this.mOnRoomDeviceOperationListener = listener
    }

    fun setFamilyEntity(entity: FamilyEntity) {
        this.mFamilyEntity = entity
    }

    /**
     * Both callbacks receive the adapter position captured when the row was last bound.
     */
    interface OnRoomDeviceOperationListener {
        fun onRemoveDevice(position: Int)
        fun onAddDevice(position: Int)
    }

}
