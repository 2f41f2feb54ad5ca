/*
 * A bottom-sheet dialog that lists a data point's enum entries on a WheelPicker and returns the
 * chosen entry through OnItemSelectedListener. The wheel labels are built in dataPointEnums order,
 * so mPosition serves as both the wheel position and the enum index. Confirm writes that entry's
 * entryValue into the entity's dataValue before calling the listener, and any dismissal drops the
 * held entity.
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
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmart.cloud.entity.DataPointEntity

class ActionWheelDialog(context: Context, var listener: OnItemSelectedListener? = null) :
    Dialog(context), View.OnClickListener {

    private var mPosition: Int =0
    private var mDataPointEntity: DataPointEntity? = null

    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_action_wheel, null)

    init {
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initUI()
        setOnDismissListener {
            mDataPointEntity = null
        }

        window?.run {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initUI() {

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        findViewById<WheelPicker>(R.id.wp_data).setOnItemSelectedListener(
            object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                    // Keeps mPosition in step with the wheel as the user scrolls, so confirm reads
                    // the latest choice.
                    mPosition = position
                }
            })
    }

    /**
     * 展示弹窗
     * @param entity 数据点，其枚举值作为选项
     */
    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        // Reset so a position from an earlier show does not carry over. A null dataValue targets
        // the first entry, which selects index 0. If several entries match, the last one wins; if
        // none match, the index stays 0.
        mPosition = 0
        entity.dataPointEnums.forEachIndexed { it, e ->
            if (e.entryValue == (entity.dataValue
                    ?: entity.dataPointEnums[0].entryValue)
            ) {
                mPosition = it
            }
        }
        findViewById<TextView>(R.id.tv_title).text =
            entity.pointAttribute ?: entity.pointName
        val data = mutableListOf<String>()
        entity.dataPointEnums.forEach {
            // The unit follows two spaces; an empty unit adds nothing.
            val postfix = if (TextUtils.isEmpty(entity.unit)) "" else "  " + entity.unit
            var name = (it.entryName + postfix)
            // A label longer than 20 characters is cut to exactly 20. With unit "cm" the postfix
            // is 4 characters, so an 18-character name becomes its first 13 characters plus "...
            // cm".
            if (name.length > 20) {
                val postfix2 = "...$postfix"
                name = it.entryName.substring(0, 17 - postfix.length) + postfix2
            }
            data.add(name)
        }
        findViewById<WheelPicker>(R.id.wp_data).data = data
        findViewById<WheelPicker>(R.id.wp_data).selectedItemPosition = mPosition
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                mDataPointEntity?.let {
                    // Indexes dataPointEnums with the wheel position, which depends on the wheel
                    // list mirroring that list one-to-one.
                    it.dataValue = it.dataPointEnums[mPosition].entryValue
                    listener?.onCallback(it)
                }
                dismiss()
            }
        }
    }

    interface OnItemSelectedListener {
        fun onCallback(entity: DataPointEntity)
    }
}
