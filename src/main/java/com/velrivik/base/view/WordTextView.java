package com.velrivik.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

/**
 * 标题栏按钮：只设了图片而没有文字时，以图片的字（word_图片名）为提示文字
 */
public class WordTextView extends AppCompatTextView {

    public WordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        showWordOf(left != 0 ? left : right != 0 ? right : top != 0 ? top : bottom, false);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        showWordOf(resId, true);
    }

    private void showWordOf(int resId, boolean onImage) {
        String word = WordImageView.wordOf(getContext(), resId);
        if (word == null) return;
        setHint(word);
        // 字在图片上为白色；在图片旁时，标题栏底色深则为白色
        Drawable bar = getParent() instanceof View ? ((View) getParent()).getBackground() : null;
        if (onImage || bar instanceof ColorDrawable && ColorUtils.calculateLuminance(((ColorDrawable) bar).getColor()) < 0.4) {
            setHintTextColor(Color.WHITE);
        }
    }
}
