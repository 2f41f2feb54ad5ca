/*
 * Vertical wheel that draws the selected item of a raw list in the middle, with neighbours above
 * and below, all shifted by a drag offset. Each time a drag carries the offset past half an item,
 * the selection steps to the next item and the offset is pulled back by one item height, so the
 * offset stays near zero inside the list. On release the offset resets to rest without animation,
 * and the listener receives the selected item.
 */
package com.velrivik.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动，松手后停在最近的一项并回调选中
 */
public class WheelPicker extends View {
    public static final int ALIGN_CENTER = 0, ALIGN_LEFT = 1, ALIGN_RIGHT = 2;
    private static final int VISIBLE_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Items of any type; each one is drawn with String.valueOf.
     */
    private List data = new ArrayList();
    private int selectedPosition;
    private int itemHeight;
    private int align = ALIGN_CENTER;
    private float lastY;
    /**
     * Pixel shift of all rows from rest; a positive value moves rows down, towards earlier items.
     */
    private float offset;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(18 * density);
        itemHeight = (int) (40 * density);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        if (selectedPosition > this.data.size() - 1) {
            // Keeps the selection inside a list that has shrunk, or at 0 when the list is empty.
            selectedPosition = Math.max(this.data.size() - 1, 0);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        // Clamps to the list; on an empty list, min gives -1 and max lifts it to 0.
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public int getCurrentItemPosition() {
        // Returns the same value as getSelectedItemPosition.
        return selectedPosition;
    }

    public void setItemAlign(int align) {
        this.align = align;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default width is six text sizes and the default height is five rows.
        int width = resolveSize((int) (paint.getTextSize() * 6), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_COUNT, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Runs i from -3 to 3, one row past each visible edge, so rows sliding in during a drag
        // are drawn.
        for (int i = -VISIBLE_COUNT / 2 - 1; i <= VISIBLE_COUNT / 2 + 1; i++) {
            int index = selectedPosition + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // Only the row within half an item of the centre is drawn in black.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            String text = String.valueOf(data.get(index));
            float textWidth = paint.measureText(text);
            float x = align == ALIGN_LEFT ? getPaddingLeft()
                    : align == ALIGN_RIGHT ? getWidth() - getPaddingRight() - textWidth
                    : (getWidth() - textWidth) / 2f;
            canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                //越过半项时换到相邻项
                while (offset > itemHeight / 2f && selectedPosition > 0) {
                    // With itemHeight 120 and offset 150, the selection moves up one item and the
                    // offset becomes 30. At the first item the loop stops, so the offset can keep
                    // growing until release.
                    selectedPosition--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    offset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    // Fires on every release, even when the selection did not change.
                    listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
