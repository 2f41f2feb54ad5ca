/*
 * Binds each MaintainEntity to a list row showing repair name, address and phone number. When the
 * phone is non-empty, tapping it opens a confirm dialog built from one shared DialogCommonEntity.
 * Confirming dismisses the dialog and opens the system dialer prefilled with that number.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.tsmart.cloud.entity.MaintainEntity
import com.velrivik.tsmart.devicelist.R

class MaintainAdapter(context: Context, list: List<MaintainEntity>)
    : BaseRvAdapter<MaintainEntity>(context, list) {

    /**
     * One dialog entity is shared by all rows, and each tap overwrites its fields before showing
     * it, so the dialog always shows the last tapped number.
     */
    private var mTipEntity = DialogCommonEntity()
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.list_item_maintain
    }

    override fun convert(h: BaseRvHolder?, entity: MaintainEntity?, position: Int) {
        entity?.apply {
            h?.getView<TextView>(R.id.tv_maintain_name)?.text = entity.repairName
            h?.getView<TextView>(R.id.tv_maintain_address)?.text = entity.address
            h?.getView<TextView>(R.id.tv_phone_number)?.text = entity.phone
            // Rows whose phone is null or empty get no click listener here.
            if (!entity.phone.isNullOrEmpty()) {
                h?.getView<TextView>(R.id.tv_phone_number)?.setOnClickListener {
                    // Inside run, this is the phone string, which serves as both the dialog
                    // message and the dial target.
                    entity.phone.run {
                        mTipEntity.cancelable = true
                        mTipEntity.canceledOnTouchOutside = true
                        mTipEntity.msgGravity = Gravity.CENTER
                        mTipEntity.msg = this
                        mTipEntity.msgColor = R.color.color_text_normal
                        mTipEntity.msgSize = 18
                        mTipEntity.leftBtnText = context.getString(R.string.common_string_cancel)
                        mTipEntity.leftTextColorRes = R.color.color_text_hint
                        mTipEntity.rightBtnText = context.getString(R.string.common_text_confirm)
                        mTipEntity.rightClick = View.OnClickListener {
                            DialogUtil.dismissDialog()
                            // A phone of "12345" becomes tel:12345, and ACTION_DIAL only fills in
                            // the dialer without placing the call.
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$this"))
                            // NEW_TASK lets startActivity work even when context is not an
                            // Activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        }

                        DialogUtil.showCommonTipDialog(context, mTipEntity)
                    }
                }
            }
        }

    }
}
