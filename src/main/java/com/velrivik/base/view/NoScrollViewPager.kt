/*
 * ViewPager whose finger paging can be switched off through isScroll. Its one-argument
 * setCurrentItem always jumps to the page without animation.
 */
package com.velrivik.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {
    @JvmField
    var isScroll = true

    /**
     * With isScroll false, the pager neither intercepts nor consumes touches, so they stay with
     * the child views.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
