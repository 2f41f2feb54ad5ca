/*
 * A bottom-sheet dialog that edits a numeric data point with a SeekBar and returns the edited
 * entity through OnItemProgressListener. The SeekBar counts integer step indices, and each shown
 * or returned value is rebuilt as index × step + min. show(entity) sets the range, the step and
 * the starting value; until it runs, min, max and step stay at zero. Confirm writes the value into
 * the entity's dataValue before calling the listener, and any dismissal drops the held entity.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.velrivik.base.R
import com.velrivik.tsmart.cloud.entity.DataPointEntity

class ActionProgressDialog(context: Context, var listener: OnItemProgressListener? = null) :
    Dialog(context), View.OnClickListener {

    private var min = 0f
    private var max = 0f
    private var step = 0f
    private var mProgress = 0f

    private var mDataPointEntity: DataPointEntity? = null

    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_action_progress, null)

    init {
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initUI()
        // Clearing the entity on every dismissal, whether by cancel, confirm or an outside tap,
        // keeps a stale entity from being formatted or reported later.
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

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Turns the index back into a value: with min 10 and step 0.5, index 4 shows 12.
                mProgress = progress.toFloat()
                setTextUI(mProgress * step + min)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        max = entity.maxValue
        min = entity.minValue
        // A missing step falls back to 1, so each SeekBar index is one unit of the value.
        step = (entity.step ?: "1").toFloat()

        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName

        // The SeekBar range counts steps: min 10, max 30 and step 0.5 give a maximum index of 40.
        findViewById<SeekBar>(R.id.seekBar).max = ((max - min) / step).toInt()
        // An empty current value starts the bar at min; otherwise, in the example above, value 15
        // becomes index (15 − 10) / 0.5 = 10.
        val value = if (TextUtils.isEmpty(entity.dataValue)) min else entity.dataValue.toFloat()
        mProgress = (value - min) / step
        findViewById<SeekBar>(R.id.seekBar).progress = mProgress.toInt()
        setTextUI(value)
    }

    private fun setTextUI(progress: Float) {
        // Posted so the SeekBar and the label are laid out and have real widths before the
        // position is worked out.
        findViewById<SeekBar>(R.id.seekBar).post {
            val progressLength = findViewById<SeekBar>(R.id.seekBar).width
            val mProgressLength =
                progressLength - findViewById<SeekBar>(R.id.seekBar).thumb.intrinsicWidth
            val k = mProgressLength * 1f / findViewById<SeekBar>(R.id.seekBar).max
            // The thumb centre is the bar's left edge plus half a thumb plus (progress − min) /
            // step indices times the pixels per index. The label is then centred on that point.
            val x = (findViewById<SeekBar>(R.id.seekBar).left
                    + findViewById<SeekBar>(R.id.seekBar).thumb.intrinsicWidth / 2
                    + k * (progress - min) / step
                    )
            findViewById<TextView>(R.id.seek_text).x = x - findViewById<TextView>(R.id.seek_text).width / 2f
            // 2 and 7 narrow the Int to Short and Byte, 5 goes through Long, and 6 and unknown
            // types keep the float text; the unit is appended when present.
            findViewById<TextView>(R.id.seek_text).text = when (mDataPointEntity?.dataType) {
                1 -> progress.toInt().toString()
                2 -> progress.toInt().toShort().toString()
                3 -> progress.toInt().toString()
                4 -> progress.toInt().toString()
                5 -> progress.toLong().toString()
                6 -> progress.toString() //float
                7 -> progress.toInt().toByte().toString()
                else -> progress.toString()
            } + (mDataPointEntity?.unit ?: "")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                mDataPointEntity?.let {
                    // Type 6 keeps the fraction. Other types multiply by the step as an Int and
                    // truncate, so index 5 with step "2" and min 0 gives "10".
                    val value = if (it.dataType == 6) {
                        (mProgress * (it.step ?: "1").toFloat() + min).toString()
                    } else {
                        (mProgress * (it.step ?: "1").toInt() + min).toInt().toString()
                    }
                    it.dataValue = value
                    listener?.onCallback(it)
                }
                dismiss()
            }
        }
    }

    interface OnItemProgressListener {
        fun onCallback(entity: DataPointEntity)
    }
}
