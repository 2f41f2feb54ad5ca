/*
 * Draws a circular gauge for a temperature value and, when the bar is selected, enabled and has
 * data, lets the user drag along the arc to change it. onTouchEvent turns each move into a value
 * through valueAt, stores it in progress and redraws. Listeners get onStartTrackingTouch on press
 * and onStopTrackingTouch on release or cancel, with onProgressChanged in between only for a real
 * change. onDraw reads the same progress, range, selected and enabled state, so every setter just
 * invalidates.
 */
package com.velrivik.noritz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.noritz.R;

/**
 * 圆弧温度调节控件（供暖/热水各一个）：选中（RChecked）的一个可沿圆弧拖动调温，
 * 松手时以用户操作回调新值；未选中时只响应点击（切换选中）和长按。
 * 进度为实际温度值，-1 表示无数据（显示"--"）。
 */
public class RArcSeekBar extends View {
    // 圆弧起始角度及扫过角度（开口朝下）
    private static final float START_ANGLE = 135f;
    /**
     * The arc starts at 135° (lower left, since canvas angles run clockwise from 3 o'clock) and
     * sweeps 270°, leaving a 90° gap centred straight down; valueAt and onDraw both use these
     * constants, so changing one moves drawing and touch mapping together.
     */
    private static final float SWEEP_ANGLE = 270f;

    private int minValue = 35;
    private int maxValue = 60;
    private int progress = -1;
    /**
     * Value at ACTION_DOWN, compared at release so a drag that ends where it began reports
     * nothing.
     */
    private int downProgress;
    private boolean rChecked;
    private boolean rEnable = true;
    /**
     * Reset on every ACTION_DOWN and set only when a move actually changes the value.
     */
    private boolean moved;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnProgressChangeListener listener;

    public RArcSeekBar(Context context) {
        this(context, null);
    }

    public RArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RArcSeekBar);
        rChecked = a.getBoolean(R.styleable.RArcSeekBar_r_checked, false);
        a.recycle();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * Notifies with isUser false on every call, even when the value is unchanged.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public boolean isRChecked() {
        return rChecked;
    }

    public void setRChecked(boolean checked) {
        this.rChecked = checked;
        invalidate();
    }

    /**
     * 本次触摸是否拖动过进度
     */
    public boolean isMoved() {
        return moved;
    }

    public boolean isREnable() {
        return rEnable;
    }

    public void setREnable(boolean enable) {
        this.rEnable = enable;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unselected, disabled or empty bars fall through to View's default handling, which gives
        // them only click and long click.
        if (!rChecked || !rEnable || progress == -1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downProgress = progress;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int value = valueAt(event.getX(), event.getY());
                if (value != progress) {
                    moved = true;
                    // Once the value changes, the pending long press is cancelled so a drag cannot
                    // also fire a long click.
                    cancelLongPress();
                    progress = value;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL commits like ACTION_UP; the user change fires only if the finger
                // moved and the final value differs from downProgress, while onStopTrackingTouch
                // fires either way.
                if (moved && progress != downProgress && listener != null) {
                    listener.onProgressChanged(this, progress, true);
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // super still receives every event, so a tap without movement reaches the normal click
        // handling; isMoved lets a click listener tell a tap from a drag.
        return super.onTouchEvent(event);
    }

    /**
     * 触摸点在圆弧上对应的温度值
     */
    private int valueAt(float x, float y) {
        // Screen y grows downward, so atan2 gives angles clockwise from 3 o'clock, the same
        // convention drawArc uses.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the operand positive before %; e.g. a touch straight right of centre
        // gives angle 0, offset (0-135+720)%360 = 225, and with 35–60 the value is
        // 35+round(225/270*25) = 56.
        float offset = (float) ((angle - START_ANGLE + 720) % 360);
        if (offset > SWEEP_ANGLE) {
            // 落在开口处，取较近的一端
            offset = offset - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        return minValue + Math.round(offset / SWEEP_ANGLE * (maxValue - minValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // A selected bar draws a thicker stroke; radius leaves one stroke width of margin so the
        // round caps stay inside the view.
        float stroke = size / (rChecked ? 12f : 16f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // The progress arc is skipped for no data or an empty or inverted range, and the clamp
        // keeps out-of-range values on the track; e.g. 50 in 35–60 gives ratio 0.6 and a 162°
        // sweep.
        if (progress != -1 && maxValue > minValue) {
            float ratio = Math.max(0f, Math.min(1f, (progress - minValue) / (float) (maxValue - minValue)));
            arcPaint.setColor(rEnable ? Color.rgb(0xF5, 0x8A, 0x1F) : Color.GRAY);
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);
        }
        textPaint.setColor(rEnable ? Color.WHITE : Color.GRAY);
        textPaint.setTextSize(size / 5f);
        // drawText puts the baseline at y, so it is lowered by size/15 to bring the text near the
        // vertical centre.
        canvas.drawText(progress == -1 ? "--" : progress + "℃", cx, cy + size / 15f, textPaint);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(RArcSeekBar seekBar, int progress, boolean isUser);

        void onStartTrackingTouch(RArcSeekBar seekBar);

        void onStopTrackingTouch(RArcSeekBar seekBar);
    }
}
