/*
 * Lists rooms to move to, each with its name and a device count formatted into the user_device_num
 * string.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity
import com.velrivik.tsmart.user.R

class MoveToRoomAdapter (context: Context, list: List<FamilyRoomEntity?>) : BaseRvAdapter<FamilyRoomEntity?>(context, list) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_move_to_room
    }

    override fun convert(h: BaseRvHolder?, t: FamilyRoomEntity?, position: Int) {
        val name=h?.getView(R.id.text_room_name)as TextView?
        name?.text=t?.roomName
        val devNum=h?.getView(R.id.text_device_num)as TextView?
        devNum?.text=String.format(context.getString(R.string.user_device_num),t?.deviceNum)
    }
}
