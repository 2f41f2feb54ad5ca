/*
 * Shows a modal slider captcha: the caller supplies a background bitmap, a puzzle-piece bitmap and
 * a vertical offset, and the user drags a SeekBar that moves the piece sideways across the image.
 * When the drag ends, the piece's offset goes to the listener, and the caller later reports the
 * outcome through verification. A failed result shows a red tip, animates the bar back to zero and
 * hides the tip after two seconds. The shared Handler carries only that pending hide, and it is
 * cleared on a new drag, a new result or dismiss.
 */
package com.velrivik.base.view

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.velrivik.base.R
import com.velrivik.base.utils.TextViewUtils

class SwipeCaptchaDialog(context: Context) : Dialog(context), View.OnClickListener {

    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_swipe_captcha, null)
    private var mAnimation: ObjectAnimator? = null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the dialog.
     */
    private val mHandle = Handler()

    init {
        setContentView(dialogView)
        // Back presses and outside touches do nothing, so only the cancel image closes the dialog
        // and reports onCancel.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initUI()

        window?.let {
            it.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(.5f)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)
        findViewById<SeekBar>(R.id.seek_swipe).progressDrawable = ContextCompat.getDrawable(context, R.drawable.seekbar_swipe_progress_chinese)
        findViewById<SeekBar>(R.id.seek_swipe).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps progress linearly over the free width; for an image 600 px wide, a piece
                // 100 px wide, max 100 and progress 50, this gives (500*50)/100 = 250 px.
                findViewById<ImageView>(R.id.image_swipe).translationX =
                    ((findViewById<ImageView>(R.id.image_captcha).width - findViewById<ImageView>(R.id.image_swipe).width) * seekBar.progress).toFloat() / seekBar.max
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Stops a failure reset that is still running so it does not fight the new drag.
                mAnimation?.cancel()
                mHandle.removeCallbacksAndMessages(null)
                findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
                findViewById<TextView>(R.id.text_tip).visibility = View.GONE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Offset reported in thousandths of the captcha image width
                val x = (findViewById<ImageView>(R.id.image_swipe).translationX / findViewById<ImageView>(R.id.image_captcha).width * 1000).toInt()
                // Worked example: 250 px over a 600 px image gives 416 after the Int conversion
                // truncates.
                mOnSwipeCaptchaListener?.onSwipe(x)
            }
        })
    }

    /**
     * Can be called while already showing to load a new puzzle into the same dialog.
     */
    fun show(captcha: Bitmap, swipe: Bitmap, y: Int) {
        if (!isShowing) {
            super.show()
        }
        findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
        findViewById<TextView>(R.id.text_tip).visibility = View.GONE
        // Deferred until layout so that the image view's measured width and height are nonzero.
        findViewById<ImageView>(R.id.image_captcha).post {
            findViewById<ImageView>(R.id.image_captcha).setImageBitmap(captcha)
            val layoutParams = findViewById<ImageView>(R.id.image_swipe).layoutParams as ConstraintLayout.LayoutParams
            // The piece is scaled by the same ratio as the background; a 300 px bitmap drawn 600
            // px wide turns a 50 px piece into 100 px.
            layoutParams.width = (swipe.width * (findViewById<ImageView>(R.id.image_captcha).width.toFloat() / captcha.width)).toInt()
            layoutParams.height = (swipe.height * (findViewById<ImageView>(R.id.image_captcha).height.toFloat() / captcha.height)).toInt()
            findViewById<ImageView>(R.id.image_swipe).layoutParams = layoutParams
            findViewById<ImageView>(R.id.image_swipe).setImageBitmap(swipe)
            findViewById<ImageView>(R.id.image_swipe).translationX = 0f
            // y is given in thousandths of the captcha image height
            findViewById<ImageView>(R.id.image_swipe).translationY = (findViewById<ImageView>(R.id.image_captcha).height * y).toFloat() / 1000
        }
        // Runs before the posted block, so the block's own translationX reset is what finally
        // places the piece at the start.
        findViewById<SeekBar>(R.id.seek_swipe).progress = 0
    }

    override fun dismiss() {
        super.dismiss()
        // Drops any pending tip-hiding runnable so it does not run after the dialog is gone.
        mHandle.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_cancel -> {
                this.dismiss()
                mOnSwipeCaptchaListener?.onCancel()
            }
        }
    }

    fun verification(success: Boolean) {
        // Clears an earlier failure's two-second hide so that it cannot cut this new tip short.
        mHandle.removeCallbacksAndMessages(null)
        findViewById<View>(R.id.v_tip_bg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_tip).visibility = View.VISIBLE
        if (success) {
            findViewById<View>(R.id.v_tip_bg).setBackgroundColor(ContextCompat.getColor(context, R.color.color_green))
            findViewById<TextView>(R.id.text_tip).text = context.getString(R.string.user_validation_successful)
            TextViewUtils.setTextViewDrawable(context, findViewById(R.id.text_tip), R.drawable.login_code_success_icon, 0, 0, 0)
        } else {
            findViewById<View>(R.id.v_tip_bg).setBackgroundColor(ContextCompat.getColor(context, R.color.color_red))
            findViewById<TextView>(R.id.text_tip).text = context.getString(R.string.user_validation_failed)
            TextViewUtils.setTextViewDrawable(context, findViewById(R.id.text_tip), R.drawable.login_code_failure_icon, 0, 0, 0)
            // Drives setProgress through the "progress" property, and each step fires
            // onProgressChanged, so the piece slides back with the thumb.
            mAnimation = ObjectAnimator.ofInt(findViewById<SeekBar>(R.id.seek_swipe), "progress", findViewById<SeekBar>(R.id.seek_swipe).progress, 0)
            mAnimation?.duration = 500L
            mAnimation?.interpolator = LinearInterpolator()
            mAnimation?.start()
            // Only failure tips hide on their own, and a success tip stays until the dialog
            // changes state.
            mHandle.postDelayed(object : Runnable {
                override fun run() {
                    findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
                    findViewById<TextView>(R.id.text_tip).visibility = View.GONE
                }

            }, 2000L)
        }
    }

    /**
     * Stays null until set, and the safe calls then skip both callbacks.
     */
    private var mOnSwipeCaptchaListener: OnSwipeCaptchaListener? = null
    fun setOnSwipeCaptchaListener(listener: OnSwipeCaptchaListener) {
        mOnSwipeCaptchaListener = listener
    }

    interface OnSwipeCaptchaListener {
        fun onCancel()
        /**
         * x is the piece offset in thousandths of the captcha image width.
         */
        fun onSwipe(x: Int)
    }
}
