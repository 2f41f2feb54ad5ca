/*
 * Draws a pinned white header over the top of a product list, showing the title of the item in the
 * first visible row. On each redraw it compares that item's tag with a static current tag. When
 * the tag differs, it stores the new tag and passes it as an integer category position to the
 * CheckListener with isScroll false, so the companion category list can follow the scroll.
 */
package com.velrivik.base.view.linkrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.tsmart.cloud.entity.TBProduct;

import java.util.List;

/**
 * 右侧产品列表的悬停标题：在顶部画出第一个可见项所属分类的标题，分类变化时通知CheckListener
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Static, so every instance and setCurrentTag share it; a caller can set it after a click so
     * the next redraw sees no change and fires no callback.
     */
    private static String currentTag = "0";

    private List<TBProduct> data;
    private CheckListener checkListener;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;

    public ItemHeaderDecoration(Context context, List<TBProduct> data) {
        this.data = data;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (32 * density);
        bgPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * density);
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public void setData(List<TBProduct> data) {
        this.data = data;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0 || data == null || data.isEmpty()) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position < 0 || position >= data.size()) {
            return;
        }
        TBProduct item = data.get(position);
        String tag = item.getTag();
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getWidth() - parent.getPaddingRight(),
                parent.getPaddingTop() + titleHeight, bgPaint);
        String title = item.getTitleName() == null ? "" : item.getTitleName();
        // The baseline sits at the bar's centre minus half of (descent + ascent); with ascent -14
        // and descent 4 it lands 5 px below centre, which centres the glyphs vertically.
        c.drawText(title, parent.getPaddingLeft() + titleHeight / 2f,
                parent.getPaddingTop() + titleHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        if (tag != null && !tag.equals(currentTag)) {
            currentTag = tag;
            if (checkListener != null) {
                // Tags must be decimal integers, since parseInt throws on anything else.
                checkListener.check(Integer.parseInt(tag), false);
            }
        }
    }
}
