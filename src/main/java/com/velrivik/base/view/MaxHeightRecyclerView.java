/*
 * A RecyclerView whose measured height is capped at half the screen height, so longer lists scroll
 * inside it.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 高度不超过屏幕高度一半的RecyclerView（超出后内部滚动）
 */
public class MaxHeightRecyclerView extends RecyclerView {

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        // Example: on a screen 2000 px tall, the list is at most 1000 px. The parent's height spec
        // is dropped, so an exact height from the layout is not honoured either.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
