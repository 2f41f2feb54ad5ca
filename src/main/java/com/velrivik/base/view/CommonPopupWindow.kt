/*
 * Wraps a PopupWindow whose content is a shared layout holding a backdrop view plus a
 * caller-supplied view, configured through the nested Builder. Showing as a drop-down runs the
 * builder's enter animation on the supplied view and fades in the backdrop only once it ends.
 * Dismissing runs the exit animation alongside a backdrop fade-out and defers the real dismissal
 * until it ends. A flag set on the first dismiss call and cleared by the dismiss listener makes
 * repeated dismiss calls during the exit animation do nothing.
 */
package com.velrivik.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.widget.PopupWindow
import com.velrivik.base.R
import com.velrivik.base.utils.TextViewUtils

class CommonPopupWindow private constructor(context: Context, private val builder: Builder) :
    PopupWindow() {

    /**
     * Backdrop from the shared layout; tapping it dismisses, and its colour is set on show and
     * reset on dismiss.
     */
    private var vBackground: View
    private val root =
        LayoutInflater.from(context).inflate(R.layout.layout_common_popup, null,false) as ViewGroup

    /**
     * Blocks a second dismiss call from restarting the exit animation; only the dismiss listener
     * resets it.
     */
    private var isDismissing=false

    init {
        contentView = root
        // builder.view is lateinit, so building without calling either view() overload throws
        // here.
        root.addView(builder.view)
        // A size of 0 means unset and maps to WRAP_CONTENT; for example width(0) wraps while
        // width(500) gives 500 pixels.
        width = if (builder.width == 0) ViewGroup.LayoutParams.WRAP_CONTENT else builder.width
        height =
            if (builder.height == 0) ViewGroup.LayoutParams.WRAP_CONTENT else builder.height
        isOutsideTouchable = builder.cancelTouchable
        this.isFocusable = builder.isFocusable
        this.isTouchable = builder.isTouchable
        // A fully transparent window background leaves the dimming entirely to the backdrop view.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        vBackground = root.findViewById<View>(R.id.v_background)
        vBackground.setOnClickListener {
            dismiss()
        }
        // Runs after every real dismissal, whether from the exit animation, an outside touch or no
        // exit animation, clearing the flag so the next dismiss works and clearing the backdrop so
        // it starts transparent on the next show.
        this.setOnDismissListener {
            isDismissing=false
            vBackground.setBackgroundColor(Color.parseColor("#00000000"))
        }
    }

    /**
     * Searches only inside the caller's view, not the wrapper layout.
     */
    fun getChildView(viewId: Int): View {
        return builder.view.findViewById(viewId)
    }

    /**
     * Routes through the four-argument overload so the animation handling lives in one place.
     */
    override fun showAsDropDown(anchor: View) {
        this.showAsDropDown(anchor, 0, 0, 0)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        this.showAsDropDown(anchor, xoff, yoff, 0)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // The listener is set on the builder's shared Animation on every show, so the backdrop
        // fades in only after the enter animation finishes.
        builder.inAnimation?.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                fadeInBackground()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        val inAnimation = builder.inAnimation
        if (inAnimation != null) {
            builder.view.startAnimation(inAnimation)
        } else {
            fadeInBackground()
        }
    }

    /**
     * Transparent when isTransparency is set, otherwise semi-transparent black, then animated from
     * alpha 0 to 1 over 100 ms.
     */
    private fun fadeInBackground() {
        vBackground.setBackgroundColor(
            Color.parseColor(
                if (builder.isTransparency) "#00000000" else "#7f000000"
            )
        )
        vBackground.startAnimation(TextViewUtils.getAlphaAnimation(0f, 1f, 100))
    }

    override fun dismiss() {
       if (!isDismissing){
           isDismissing=true
           builder.outAnimation?.setAnimationListener(object : AnimationListener {
               override fun onAnimationStart(animation: Animation) {

               }

               // The window is only really dismissed once the exit animation has finished
               override fun onAnimationEnd(animation: Animation) {
                   super@CommonPopupWindow.dismiss()
               }

               override fun onAnimationRepeat(animation: Animation) {

               }
           })

           val outAnimation = builder.outAnimation
           if (outAnimation != null) {
               builder.view.startAnimation(outAnimation)
               // The backdrop fades out over 100 ms while the content view runs its exit
               // animation.
               vBackground.startAnimation(TextViewUtils.getAlphaAnimation(1f, 0f, 100))
           } else {
               // With no exit animation the window closes at once, and the dismiss listener resets
               // the flag.
               super.dismiss()
           }
       }
    }

    /**
     * Holds the settings that the popup's init block reads; each build() makes a new popup that
     * shares this builder's view and animation objects.
     */
    class Builder(var context: Context) {
        internal lateinit var view: View
        internal var width = 0
        internal var height = 0
        internal var isFocusable = true
        internal var isTouchable = true
        internal var cancelTouchable = true
        internal var inAnimation: Animation? = null
        internal var outAnimation: Animation? = null
        internal var isTransparency = false
        private var animationDuration: Long = 300

        fun view(resView: Int): Builder {
            // Inflated with a null parent, so layout params on the resource's root view are not
            // applied.
            this.view = LayoutInflater.from(context).inflate(resView, null)
            return this
        }

        fun view(view: View): Builder {
            this.view = view
            return this
        }

        fun height(height: Int): Builder {
            this.height = height
            return this
        }

        fun width(width: Int): Builder {
            this.width = width
            return this
        }

        fun cancelTouchable(cancelTouchable: Boolean): Builder {
            this.cancelTouchable = cancelTouchable
            return this
        }

        fun isFocusable(focusable: Boolean): Builder {
            this.isFocusable = focusable
            return this
        }

        fun isTouchable(touchable: Boolean): Builder {
            this.isTouchable = touchable
            return this
        }

        fun isTransparency(transparency: Boolean): Builder {
            this.isTransparency = transparency
            return this
        }

        fun animationDuration(duration: Long): Builder {
            this.animationDuration = duration
            return this
        }

        fun inAnimation(animation: Animation): Builder {
            this.inAnimation = animation
            return this
        }

        fun outAnimation(animation: Animation): Builder {
            this.outAnimation = animation
            return this
        }

        fun build(): CommonPopupWindow {

            return CommonPopupWindow(context, this)
        }
    }
}
