/*
 * Shows a bottom dialog with a two-column grid of sixteen picture entries numbered 1 to 16.
 * Tapping a cell stores its position on the adapter's selector, reports the cell's number to the
 * listener and closes the dialog. show(pic) creates the dialog on first use, or re-shows it if
 * hidden, and then writes pic into the same selector field. A custom item decoration spaces the
 * grid so the outer margins and the gap between the columns come out the same width.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SmartPicSelectorAdapter

class SmartPicSelectorDialog constructor(var context: Context) : View.OnClickListener {
    private var mDialog: Dialog? = null
    private var rvPic: RecyclerView
    private var mSmartPicSelectorAdapter: SmartPicSelectorAdapter
    private var mTitle: TextView
    private var mOnItemPicListener: OnItemPicListener? = null
    private val root =
        LayoutInflater.from(context).inflate(R.layout.smart_dialog_smart_pic_selector, null)
    private val listData: ArrayList<Int> = ArrayList()

    init {
        // Holds values 1 to 16 in order, so the entry at index i is always i + 1.
        for (i in 1..16) {
            listData.add(i)
        }
        mSmartPicSelectorAdapter = SmartPicSelectorAdapter(context, listData)
        mSmartPicSelectorAdapter.setOnRvItemClickListener(object :
            BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                mSmartPicSelectorAdapter.selector = position
                // The listener gets the stored value, not the index: tapping the fifth cell
                // (position 4) reports 5.
                mOnItemPicListener?.onPic(listData[position])
                dismiss()
            }
        })

        rvPic = root.findViewById(R.id.rv_pic) as RecyclerView
        mTitle = root.findViewById(R.id.tv_title) as TextView

        // The grid takes the screen height minus the dp183 dimension, so it fills the space the
        // rest of the dialog leaves.
        rvPic.layoutParams.height = DensityUtil.getScreenHeight(context) - context.resources.getDimensionPixelOffset(R.dimen.dp183) //183 dp为其他内容的高度
        rvPic.layoutManager = GridLayoutManager(context, 2)
        rvPic.adapter = mSmartPicSelectorAdapter

        rvPic.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val resources = this@SmartPicSelectorDialog.context.resources
                // Each position maps to a row via position / 2 and a column via position % 2.
                // Position 5, for example, is row 2, right column, so it gets dp6 on the left,
                // dp12 on the right and no top inset.
                val position = parent.getChildAdapterPosition(view)
                // 2 每一行Item的个数
                val column = position / 2
                // Only the first row gets a top inset. Lower rows rely on the bottom inset of the
                // row above, which keeps every vertical gap at dp12.
                if (column == 0) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp12)
                }
                when (position % 2) {
                    // The left column gets dp12 outside and dp6 inside, and the right column gets
                    // the mirror of that. Together they give a dp12 gap between the columns that
                    // matches the outer edges.
                    0 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp12)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp6)
                    }
                    1 -> {
                        outRect.left = resources.getDimensionPixelOffset(R.dimen.dp6)
                        outRect.right = resources.getDimensionPixelOffset(R.dimen.dp12)
                    }
                }
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp12)
            }
        })

        root.findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)
    }

    /**
     * 显示
     */
    fun show(pic: Int) {
        if (null == mDialog) {
            mDialog = DialogUtil.showBottomDialog(context, root, true)
        } else if (null != mDialog && !mDialog!!.isShowing) {
            mDialog!!.show()
        }

        // This runs after the dialog is shown on every call, so each show resets the adapter's
        // selector to the caller's pic.
        mSmartPicSelectorAdapter.selector = pic
    }

    fun setTitle(title: Int) {
        mTitle.text = context.getString(title)
    }

    fun setOnItemPicListener(listener: OnItemPicListener) {
        mOnItemPicListener = listener
    }

    /***
     * 是否在显示中
     */
    fun isShowing(): Boolean {
        return null != mDialog && mDialog!!.isShowing
    }

    /***
     * 关闭
     */
    fun dismiss() {
        mDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        if (null != v && R.id.image_cancel == v.id) {
            dismiss()
        }
    }


    interface OnItemPicListener {
        /**
         * pic is one of the numbers 1 to 16 from listData.
         */
        fun onPic(pic: Int)
    }
}
