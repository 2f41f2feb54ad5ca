/*
 * Shows each FamilyRoomEntity as a row with its room name and a device count.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R

class RoomManagementAdapter constructor(
    context: Context,
    list: MutableList<out FamilyRoomEntity>
) : BaseRvAdapter<FamilyRoomEntity>(context, list) {

    override fun getLayoutViewId(viewType: Int) = R.layout.user_item_room_management_list

    override fun convert(h: BaseRvHolder?, entity: FamilyRoomEntity?, position: Int) {
        h?.getView<TextView>(R.id.tv_room_name)?.text = data[position].roomName
        // deviceNum 3 is formatted through user_device_num; zero or a negative count gives an
        // empty string, so a recycled row loses its old count.
        h?.getView<TextView>(R.id.tv_room_value)?.text = if (data[position].deviceNum > 0) String.format(context.getString(R.string.user_device_num), data[position].deviceNum) else ""
    }

}
