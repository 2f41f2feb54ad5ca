/*
 * Shows each device of a room as a recycler row built from the room device item layout, with the
 * device name as the row's title.
 */
package com.velrivik.smartlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.tsmart.cloud.entity.TBDevice

/**
 * @Description: 房间所有设备的适配器
 *
 */
class RoomDeviceAdapter(context: Context, list: List<TBDevice>) : BaseRvAdapter<TBDevice>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.smart_layout_room_device_item
    }

    override fun convert(h: BaseRvHolder?, entity: TBDevice?, position: Int) {
        // A null entity sets null text, which leaves the title empty.
        h?.getView<TextView>(R.id.tv_title)?.text = entity?.deviceName
    }

}
