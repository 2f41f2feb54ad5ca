/*
 * Binds repair bills to rows showing service number, product name, creation time, a coloured
 * status label, an edit icon, an unread dot and the product image. Status and read values decide
 * the label, the icon and the dot.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.tsmart.cloud.entity.RepairBillEntity
import com.velrivik.tsmart.user.R

class RepairAdapter(context: Context, list: List<RepairBillEntity?>) :
    BaseRvAdapter<RepairBillEntity?>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_repair_list
    }


    override fun convert(h: BaseRvHolder?, t: RepairBillEntity?, position: Int) {
        var serviceNumberValue = h?.getView(R.id.text_service_number_value) as TextView?
        serviceNumberValue?.text = t?.id

        var deviceName = h?.getView(R.id.text_device_name) as TextView?
        deviceName?.text = t?.productName

        var time = h?.getView(R.id.text_time) as TextView?
        time?.text = t?.createTime

        var status = h?.getView(R.id.text_status) as TextView?
        if (t?.status == -1) {
            status?.setTextColor(ContextCompat.getColor(context, R.color.color_red));
            status?.text = context.getString(R.string.user_untreated);
        } else {
            status?.setTextColor(ContextCompat.getColor(context, R.color.color_text_action));
            status?.text = context.getString(R.string.user_processed);
        }
        val imagEdit = h?.getView(R.id.image_repair_edit) as ImageView?
        imagEdit?.visibility = if (t?.status == -1) View.VISIBLE else View.GONE

        val imagDot = h?.getView(R.id.imag_repair_dot) as ImageView?
        imagDot?.visibility =
            if (t?.isRead == -1 && t?.status == 0) View.VISIBLE else View.GONE

        val imagIcon = h?.getView(R.id.image_repair_icon) as RoundImageView?
        imagIcon?.let {
            // One default drawable serves as both the loading placeholder and the error image, so
            // a failed or missing image still shows a picture.
            Glide.with(context).load(t?.productImage)
                .apply(RequestOptions.errorOf(R.drawable.home_equipmentdefault_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.home_equipmentdefault_image1))
                .into(it)
        }
    }
}
