/*
 * Builds and immediately shows a bottom-anchored dialog whose text, sizes, colors and click
 * handlers all come from a DialogCommonBottomEntity. The title decides which layout is inflated.
 * initView then fills the views from the entity once, inside the constructor, so later changes to
 * the entity or a new entity do not update what is shown. Window setup (bottom gravity, half dim,
 * transparent background) runs after the views are filled and just before show().
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.base.R

class CommonBottomDialog(context: Context, var entity: DialogCommonBottomEntity) : Dialog(context) {

    /**
     * Declared before the init block so it is inflated before setContentView uses it. A null or
     * empty title picks the layout without a title, matching the title check in initView.
     */
    private val root = if (TextUtils.isEmpty(entity.title)) {
        LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom_no_title, null, false)
    } else {
        LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom, null, false)
    }

    init {
        setContentView(root)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        initView()
        val win = window
        if (win != null) {
            win.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            win.setGravity(Gravity.BOTTOM)
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            win.setDimAmount(0.5f)
            win.setBackgroundDrawableResource(android.R.color.transparent)
            win.attributes.width=WindowManager.LayoutParams.MATCH_PARENT
            win.attributes.height=WindowManager.LayoutParams.WRAP_CONTENT
        }
        // Constructing the dialog shows it, so callers do not need to call show() themselves.
        show()
    }

    private fun initView() {
        val tv1 = root.findViewById<TextView>(R.id.tv_content1)
        val tv2 = root.findViewById<TextView>(R.id.tv_content2)
        val tv3 = root.findViewById<TextView>(R.id.tv_cancel)

        if (!TextUtils.isEmpty(entity.title)) {
            val tvTitle = root.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = entity.title
            // Sizes of zero or below, including the default -1, keep the layout's size; otherwise
            // a value such as 18 becomes 18sp.
            if (entity.titleSize>0){
                tvTitle.textSize=entity.titleSize.toFloat()
            }
            // -1 is also the int for opaque white (0xFFFFFFFF), so passing white here leaves the
            // layout's color unchanged.
            if (entity.titleColor!=-1){
                tvTitle.setTextColor(entity.titleColor)
            }
        }

        if (!TextUtils.isEmpty(entity.contentText1)){
            tv1.visibility=View.VISIBLE
            tv1.text=entity.contentText1
            tv1.setOnClickListener(entity.contentClick1)
            if (entity.contentSize1>0){
                tv1.textSize=entity.contentSize1.toFloat()
            }
            if (entity.contentColor1!=-1){
                tv1.setTextColor(entity.contentColor1)
            }
        }else{
            tv1.visibility=View.GONE
        }

        // Unlike the first line, the second line is never hidden; a null text simply leaves it
        // blank.
        tv2.text=entity.contentText2
        tv2.setOnClickListener(entity.contentClick2)
        if (entity.contentSize2>0){
            tv2.textSize=entity.contentSize2.toFloat()
        }
        if (entity.contentColor2!=-1){
            tv2.setTextColor(entity.contentColor2)
        }

        // An empty cancel text keeps the layout's own label, while the click listener below is set
        // either way.
        if (!TextUtils.isEmpty(entity.cancel)){
            tv3.text=entity.cancel
        }
        tv3.setOnClickListener(entity.cancelClick)
        if (entity.cancelSize>0){
            tv3.textSize=entity.cancelSize.toFloat()
        }
        if (entity.cancelColor!=-1){
            tv3.setTextColor(entity.cancelColor)
        }
    }

}
