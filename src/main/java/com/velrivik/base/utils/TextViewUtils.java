/*
 * Helpers for TextViews: compound drawables, alpha and vertical translate animations, keyword
 * highlighting with optional clickable spans, and a plain number check.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.velrivik.base.view.NoUnderLineSpan;

/**
 * TextView及动画工具
 */
public class TextViewUtils {

    /**
     * 设置TextView四周的图片，资源id不大于0表示不设置
     */
    public static void setTextViewDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        if (textView == null) {
            return;
        }
        // A resource id of 0 means no drawable here, so negative ids are turned into 0 and that
        // side is left empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(Math.max(left, 0), Math.max(top, 0),
                Math.max(right, 0), Math.max(bottom, 0));
    }

    public static Animation getAlphaAnimation(float from, float to, long duration) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        // setFillAfter keeps the end alpha after the animation stops, so a fade to 0 stays
        // invisible.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 纵向平移动画，起止位置为自身高度的倍数
     */
    public static Animation getTranslateAnimation(int fromY, int toY, int duration, Interpolator interpolator) {
        // The Y values are multiples of the view's own height. For example, fromY=1 and toY=0
        // slides the view up from one height below into place, with no horizontal movement.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 把text中每个关键字标成color色，clickable时关键字keys[i]响应spans[i]的点击
     */
    public static CharSequence matcherSearchTitle(@ColorInt int color, String text, boolean clickable,
                                                  String[] keys, NoUnderLineSpan[] spans) {
        SpannableString spannable = new SpannableString(text);
        // Each key is matched on its own. Empty keys are skipped, and keys that overlap each other
        // can both colour the same characters.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Every occurrence is marked. For "abab" with key "ab", ranges 0–2 and 2–4 get the
            // colour.
            int start = text.indexOf(key);
            while (start >= 0) {
                int end = start + key.length();
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The click span is found by the key's index, so keys[i] pairs with spans[i]. A
                // missing, shorter or null spans array only drops the click, never the colour.
                if (clickable && spans != null && i < spans.length && spans[i] != null) {
                    spannable.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search starts again at the end of the last match, so overlapping matches are
                // skipped. In "aaa", key "aa" marks only 0–2.
                start = text.indexOf(key, end);
            }
        }
        return spannable;
    }

    /**
     * 是否是数字（可带负号和小数）
     */
    public static boolean isNumber(String s) {
        // Example: "-3.5" and "42" pass, while "3.", ".5", "+3" and "" fail, because the digits on
        // both sides of the dot are required.
        return s != null && s.matches("-?\\d+(\\.\\d+)?");
    }
}
