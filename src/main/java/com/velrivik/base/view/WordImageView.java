package com.velrivik.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 只有图片的按钮：在图片上写出它的字（与图片同名的字符串 word_图片名）
 */
public class WordImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final RectF image = new RectF();
    private String word;

    public WordImageView(Context context) {
        this(context, null);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        word = attrs == null ? null : wordOf(context, attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
    }

    /** 图片 resId 的字，没有则为 null */
    public static String wordOf(Context context, int resId) {
        if (resId == 0) return null;
        int id = context.getResources().getIdentifier("word_" + context.getResources().getResourceEntryName(resId), "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        word = wordOf(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (word == null || d == null) return;
        // 图片在控件中所占的区域
        image.set(d.getBounds());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float w = image.width(), h = image.height();
        paint.setTextSize(h / 2);
        paint.getTextBounds(word, 0, word.length(), bounds);
        if (bounds.width() > w * 0.9f) paint.setTextSize(paint.getTextSize() * w * 0.9f / bounds.width());
        paint.getTextBounds(word, 0, word.length(), bounds);
        canvas.drawText(word, image.centerX(), image.centerY() + bounds.height() / 2f, paint);
    }
}
