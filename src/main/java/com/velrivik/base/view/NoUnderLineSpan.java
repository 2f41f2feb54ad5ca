/*
 * Clickable span that turns off the underline and can draw faux-bold text. Subclasses supply
 * onClick.
 */
package com.velrivik.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 无下划线的可点击文字，颜色沿用文字本身的颜色
 */
public abstract class NoUnderLineSpan extends ClickableSpan {
    private final String text;
    private final boolean isBold;

    public NoUnderLineSpan(String text, boolean isBold) {
        this.text = text;
        this.isBold = isBold;
    }

    public String getText() {
        return text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // No colour is set here, so the span keeps the colour from any other span or the TextView,
        // not the usual link colour.
        ds.setUnderlineText(false);
        ds.setFakeBoldText(isBold);
    }
}
