/*
 * Wraps the title bar's left, title, right1 and right2 TextViews. Any of them may be null, and a
 * call on a missing view does nothing. The text setters hide their view when given an empty string
 * and show it otherwise. The string resource overloads resolve the text through context and
 * delegate to those setters. The Kotlin properties store the value and forward it to the matching
 * setter.
 */
package com.velrivik.base

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.velrivik.base.utils.TextViewUtils

class BaseActivityTitleHandle(
        var context: Context,
        var tv_left: TextView?,
        val tv_title: TextView?,
        val tv_right1: TextView?,
        val tv_right2: TextView?
) {
    // 供按属性赋值的Kotlin页面（mTitleBar.titleText = ...）
    var titleText: String = ""
        /**
         * These setters get JVM names because a property setter setTitleText(String) would clash
         * with the explicit setTitleText(String) method. The same applies to leftText, right2Text
         * and leftDrawable.
         */
        @JvmName("assignTitleText") set(value) { field = value; setTitleText(value) }
    var leftText: String = ""
        @JvmName("assignLeftText") set(value) { field = value; setLeftText(value) }
    var right2Text: String = ""
        @JvmName("assignRight2Text") set(value) { field = value; setRight2Text(value) }
    var leftDrawable: Int = 0
        @JvmName("assignLeftDrawable") set(value) { field = value; setLeftDrawable(value) }

    /**
     * The text is assigned even when it is empty, so a view that gets hidden also has its old text
     * cleared.
     */
    fun setLeftText(s: String) {
        if (TextUtils.isEmpty(s))
            tv_left?.visibility = View.GONE
        else
            tv_left?.visibility = View.VISIBLE
        tv_left?.text = s
    }

    fun setLeftText(@StringRes stringRes: Int) {
        val string = context.resources.getString(stringRes)
        setLeftText(string)
    }

    /**
     * 设置颜色
     *
     * @param colorInt
     */
    fun setLeftTextColor(@ColorInt colorInt: Int) {
        tv_left?.setTextColor(colorInt)
    }

    /**
     * A negative value hides the left view and any other value shows it. The resource is applied
     * as the left compound drawable, with 0 for the other three sides.
     */
    fun setLeftDrawable(@DrawableRes colorInt: Int) {
        if (colorInt < 0)
            tv_left?.visibility = View.GONE
        else
            tv_left?.visibility = View.VISIBLE
        TextViewUtils.setTextViewDrawable(context, tv_left, colorInt, 0, 0, 0)
    }

    fun setTitleText(s: String) {
        if (TextUtils.isEmpty(s))
            tv_title?.visibility = View.GONE
        else
            tv_title?.visibility = View.VISIBLE
        tv_title?.text = s
    }

    fun setTitleText(@StringRes stringRes: Int) {
        val string = context.resources.getString(stringRes)
        setTitleText(string)
    }

    /**
     * 设置颜色
     *
     * @param colorInt
     */
    fun setTitleTextColor(@ColorInt colorInt: Int) {
        tv_title?.setTextColor(colorInt)
    }

    /**
     * Unlike the other drawable setters, this one leaves the title's visibility unchanged.
     */
    fun setTitleDrawable(@DrawableRes leftRes: Int, @DrawableRes topRes: Int, @DrawableRes rightRes: Int,  @DrawableRes bottomRes: Int) {
        TextViewUtils.setTextViewDrawable(context, tv_title, leftRes, topRes, rightRes, bottomRes)
    }

    fun setRight2Text(s: String) {
        if (TextUtils.isEmpty(s))
            tv_right2?.visibility = View.GONE
        else
            tv_right2?.visibility = View.VISIBLE
        tv_right2?.text = s
    }

    fun setRight2Text(@StringRes stringRes: Int) {
        val string = context.resources.getString(stringRes)
        setRight2Text(string)
    }

    /**
     * 设置颜色
     *
     * @param colorInt
     */
    fun setRight2TextColor(@ColorInt colorInt: Int) {
        tv_right2?.setTextColor(colorInt)
    }

    /**
     * Follows the same visibility rule as setLeftDrawable, but the resource goes on the right side
     * of right2.
     */
    fun setRight2Drawable(@DrawableRes colorInt: Int) {
        if (colorInt < 0)
            tv_right2?.visibility = View.GONE
        else
            tv_right2?.visibility = View.VISIBLE
        TextViewUtils.setTextViewDrawable(context, tv_right2, 0, 0, colorInt, 0)
    }

    fun setRight1Text(s: String) {
        if (TextUtils.isEmpty(s))
            tv_right1?.visibility = View.GONE
        else
            tv_right1?.visibility = View.VISIBLE
        tv_right1?.text = s
    }

    fun setRight1Text(@StringRes stringRes: Int) {
        val string = context.resources.getString(stringRes)
            setRight1Text(string)
    }

    /**
     * 设置颜色
     *
     * @param colorInt
     */
    fun setRight1TextColor(@ColorInt colorInt: Int) {
        tv_right1?.setTextColor(colorInt)
    }

    /**
     * Unlike right2, right1 gets its drawable on its left side.
     */
    fun setRight1Drawable(@DrawableRes colorInt: Int) {
        if (colorInt < 0)
            tv_right1?.visibility = View.GONE
        else
            tv_right1?.visibility = View.VISIBLE
        TextViewUtils.setTextViewDrawable(context, tv_right1, colorInt, 0, 0, 0)
    }
}
