/*
 * Binds the message centre's device rows: each row shows the device name and an unread dot looked
 * up in unReadMap by device id. Replacing the map redraws nothing by itself; the activity follows
 * it with notifyDataSetChanged.
 */
package com.velrivik.messagecenter.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.messagecenter.R

/**
 * 消息中心的设备列表，有未读消息的设备显示红点
 */
class MessageCenterAdapter(context: Context, data: List<TBDevice>) :
    BaseRvAdapter<TBDevice>(context, data) {
    /**
     * A device absent from the map, or mapped to false, gets no dot.
     */
    var unReadMap: Map<String, Boolean> = HashMap()

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.message_center_item_message_type
    }

    override fun convert(h: BaseRvHolder?, entity: TBDevice, position: Int) {
        h?.getView<TextView>(R.id.tv_message_type_name)?.text = entity.deviceName
        h?.getView<View>(R.id.v_message_unread_dot)?.visibility =
            if (unReadMap[entity.deviceId] == true) View.VISIBLE else View.GONE
    }
}
