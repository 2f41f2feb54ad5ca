/*
 * Wraps a single-line, borderless EditText in a FrameLayout. Its setters set text, hint, colours,
 * size in sp, maximum length and input type on that inner field.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 输入框：包一个EditText（input），提供文字、提示、颜色、长度、输入类型的设置
 */
public class InputLayoutView extends FrameLayout {
    public EditText input;

    public InputLayoutView(Context context) {
        this(context, null);
    }

    public InputLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setBackground(null);
        // The field fills the width and wraps its height, so the frame's own background and
        // padding frame it.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setText(String text) {
        input.setText(text);
        // Moves the cursor to the end so the user types after the filled-in text.
        input.setSelection(input.getText().length());
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setTextSize(int sp) {
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextColor(int color) {
        input.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        input.setHintTextColor(color);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter on the field, so each call drops earlier filters, including any
        // previous length limit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 输入类型：4 邮箱，5 密码，其它为InputType的值（1 文本，2 数字，3 电话）
     */
    public void setInputType(int type) {
        // In InputType, 1, 2 and 3 are the text, number and phone classes. That leaves 4 and 5
        // free for email and password, and any other value is passed through unchanged.
        if (type == 4) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (type == 5) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            input.setInputType(type);
        }
    }
}
