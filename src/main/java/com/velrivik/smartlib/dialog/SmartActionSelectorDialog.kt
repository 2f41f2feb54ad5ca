/*
 * Shows a bottom dialog that lists string actions in a vertical list. Tapping a row reports its
 * position to the registered listener and closes the dialog, and the cancel icon only closes it.
 * The view tree and adapter are built once in the constructor. The dialog itself is created on the
 * first show() call and reused after that.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SmartActionSelectorAdapter

class SmartActionSelectorDialog constructor(var context: Context, val listData: ArrayList<String>) :
    View.OnClickListener {
    /**
     * Stays null until the first show(), so isShowing() returns false and dismiss() does nothing
     * before then.
     */
    private var mDialog: Dialog? = null
    private var rvAction: RecyclerView
    private var mSmartActionSelectorAdapter: SmartActionSelectorAdapter
    private var mTitle: TextView
    private var mOnItemActionListener: OnItemActionListener? = null
    /**
     * Inflated once with no parent; the same view is handed to the dialog and reused every time it
     * is shown.
     */
    private val root = LayoutInflater.from(context)
        .inflate(R.layout.smart_dialog_smart_action_selector, null)

    init {
        mSmartActionSelectorAdapter = SmartActionSelectorAdapter(context, listData)
        mSmartActionSelectorAdapter.setOnRvItemClickListener(object :
            BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The listener field is read when the tap happens, so setOnItemActionListener may
                // be called after construction; tapping the third row passes 2.
                mOnItemActionListener?.onAction(position)
                dismiss()
            }
        })

        rvAction = root.findViewById(R.id.rv_action) as RecyclerView
        mTitle = root.findViewById(R.id.tv_title) as TextView
        // The list gets a fixed height from the dp200 dimension, so a long action list scrolls
        // inside it instead of growing the dialog.
        rvAction.layoutParams.height = context.resources.getDimensionPixelOffset(R.dimen.dp200)
        rvAction.layoutManager = LinearLayoutManager(context)
        rvAction.adapter = mSmartActionSelectorAdapter

        root.findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)
    }

    /**
     * 显示
     */
    fun show() {
        // The first call builds and shows the dialog. Later calls only re-show it when it is
        // hidden, so repeated calls never create a second dialog.
        if (null == mDialog) {
            mDialog = DialogUtil.showBottomDialog(context, root, true)
        } else if (null != mDialog && !mDialog!!.isShowing) {
            mDialog!!.show()
        }
    }

    fun setTitle(titleId: Int) {
        mTitle.text = context.getString(titleId)
    }

    fun setOnItemActionListener(listener: OnItemActionListener) {
        mOnItemActionListener = listener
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
        // The cancel icon is the only view that registers this click listener.
        if (null != v && R.id.image_cancel == v.id) {
            dismiss()
        }
    }


    interface OnItemActionListener {
        /**
         * action is the zero-based index into listData.
         */
        fun onAction(action: Int)
    }
}
