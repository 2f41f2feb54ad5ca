/*
 * Draws a ring or oval progress indicator. It has a track arc in the background color, a two-color
 * gradient progress arc whose sweep is the progress fraction of mMaxAngle, and the rounded
 * progress number centred in the view. An optional unit sits to the right of the number and an
 * optional description one text line above it. The constructor reads all settings from XML
 * attributes before building the paints. onMeasure stores the padding offsets that onDraw uses to
 * inset the arc bounds, and setProgress clamps the value and requests a redraw.
 */
package com.velrivik.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.R;

public class ArcProgressView extends View {

    // 起始角度
    private int mStartAngle = -90;
    // 最大角度
    private int mMaxAngle = 360;
    // 圆弧宽度
    private float mStrokeWith = 20f;
    // 当前进度
    private float mProgress = 20f;
    // 总进度
    private float mMaxProgress = 100f;
    // 背景色
    private int mBackgroundColor = Color.TRANSPARENT;
    // 开始颜色
    private int mStartColor = Color.BLUE;
    // 结束颜色
    private int mEndColor = Color.GREEN;
    // 进度文本颜色
    private int mTextColor = Color.YELLOW;
    // 进度文本大小
    private int mTextSize = 80;

    /**
     * Read from the arc_unit attribute, so it becomes null when the attribute is absent; onDraw
     * tests it with TextUtils.isEmpty, which treats null and empty alike.
     */
    private String mUnit = "";
    private int mUnitColor = Color.YELLOW;
    private int mUnitSize = 80;

    private String mDescribe = "";
    private int mDescribeColor = Color.YELLOW;
    private int mDescribeSize = 80;

    /**
     * When false the progress sweep is negated, so the arc grows counterclockwise from
     * mStartAngle.
     */
    private boolean clockwise = true;


    /**
     * Shared by the track and the progress arc; onDraw replaces its shader before each drawArc
     * call.
     */
    private Paint mArcPaint;
    private Paint mPaint;
    /**
     * Used for both the unit and the description, so its color and size are set again right before
     * each of those texts is drawn.
     */
    private Paint mUnitPaint;


    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray theme = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgressView, defStyleAttr, 0);

        mStartAngle = theme.getInt(R.styleable.ArcProgressView_arc_start_angle, mStartAngle);
        mMaxAngle = theme.getInt(R.styleable.ArcProgressView_arc_max_angle, mMaxAngle);
        mStrokeWith = theme.getDimension(R.styleable.ArcProgressView_arc_stroke_with, mStrokeWith);
        mProgress = theme.getFloat(R.styleable.ArcProgressView_arc_progress, mProgress);
        mMaxProgress = theme.getFloat(R.styleable.ArcProgressView_arc_max_progress, mMaxProgress);
        mBackgroundColor = theme.getColor(R.styleable.ArcProgressView_arc_background_color, mBackgroundColor);
        mStartColor = theme.getColor(R.styleable.ArcProgressView_arc_start_color, mStartColor);
        mEndColor = theme.getColor(R.styleable.ArcProgressView_arc_end_color, mEndColor);
        mTextColor = theme.getColor(R.styleable.ArcProgressView_arc_text_color, mTextColor);
        mTextSize = theme.getDimensionPixelOffset(R.styleable.ArcProgressView_arc_text_size, mTextSize);

        mUnit = theme.getString(R.styleable.ArcProgressView_arc_unit);
        // Defaults to the text color and size resolved just above, so these reads must stay after
        // the mTextColor and mTextSize lines.
        mUnitColor = theme.getColor(R.styleable.ArcProgressView_arc_unit_color, mTextColor);
        mUnitSize = theme.getDimensionPixelOffset(R.styleable.ArcProgressView_arc_unit_size, mTextSize);

        mDescribe = theme.getString(R.styleable.ArcProgressView_arc_describe);
        mDescribeColor = theme.getColor(R.styleable.ArcProgressView_arc_describe_color, mTextColor);
        mDescribeSize = theme.getDimensionPixelOffset(R.styleable.ArcProgressView_arc_describe_size, mTextSize);

        clockwise = theme.getBoolean(R.styleable.ArcProgressView_arc_clockwise,true);

        // Runs last because the arc stroke width comes from mStrokeWith, which the attribute reads
        // may have changed.
        initPaint();
    }


    private void initPaint() {
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeJoin(Paint.Join.BEVEL);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mStrokeWith);


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mUnitPaint = new Paint();
        mUnitPaint.setAntiAlias(true);
        mUnitPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Content size without padding; x and y are half the horizontal and vertical padding totals,
     * e.g. width 300 with left 20 and right 40 padding gives mWidth 240 and x 30.
     */
    private int mWidth;
    private int mHeight;
    private float x;
    private float y;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        mHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        x = ((float) getWidth() - (float) mWidth) / 2;
        y = ((float) getHeight() - (float) mHeight) / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 背景圆弧
        LinearGradient linearGradient = new LinearGradient(mWidth, 0, 0, mHeight, new int[]{mBackgroundColor, mBackgroundColor}, null, Shader.TileMode.CLAMP);
        // Two equal gradient stops give a solid background color; once a shader is set the paint
        // ignores its own color.
        mArcPaint.setShader(linearGradient);

        // 决定圆弧绘制的边界矩形
        RectF rectF = new RectF(mStrokeWith + 10 + x, mStrokeWith + 10 + y, getWidth() - mStrokeWith - 10 - x, getHeight() - mStrokeWith - 10 - y);
        // The bounds are inset on every side by the stroke width plus 10 pixels plus x or y, so a
        // non-square view draws an ellipse.
        canvas.drawArc(rectF, mStartAngle, mMaxAngle, false, mArcPaint);

        // 当前进度
        linearGradient = new LinearGradient(mWidth, 0, 0, mHeight, new int[]{mStartColor, mEndColor}, null, Shader.TileMode.CLAMP);
        mArcPaint.setShader(linearGradient);

        if (clockwise) {
            // Sweep is the progress fraction of mMaxAngle: progress 20 of 100 with 360 gives 72
            // degrees. A maximum of 0 makes the float division Infinity or NaN rather than
            // throwing.
            canvas.drawArc(rectF, mStartAngle, mMaxAngle * (mProgress / mMaxProgress), false, mArcPaint);
        } else {
            canvas.drawArc(rectF, mStartAngle, -mMaxAngle * (mProgress / mMaxProgress), false, mArcPaint);
        }

        // Rounds to a whole number, so 66.6 shows as 67.
        String indicator = String.format("%.0f", mProgress);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);

        // Line height from ascent to descent, rounded up; number and unit baselines sit a quarter
        // of it below the vertical centre, the description baseline one whole line higher.
        float mTextOffsetY = (float) Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent);

        float textWidth = mPaint.measureText(indicator, 0, indicator.length());

        if (!TextUtils.isEmpty(mUnit)) {
            mUnitPaint.setColor(mUnitColor);
            mUnitPaint.setTextSize(mUnitSize);
            float unitWidth = mUnitPaint.measureText(mUnit, 0, mUnit.length());
            // Number and unit are centred as a pair: it starts at (W - T - U) / 2 and the unit
            // follows at (W + T - U) / 2, e.g. W 400, T 100, U 40 puts the number at 130 and the
            // unit at 230.
            canvas.drawText(mUnit, (getWidth() + textWidth - unitWidth) / 2, getHeight() / 2 + mTextOffsetY / 4, mUnitPaint);
            // Widening textWidth shifts the number, drawn last, left to make room for the unit.
            textWidth += unitWidth;
        }

        if (!TextUtils.isEmpty(mDescribe)) {
            mUnitPaint.setColor(mDescribeColor);
            mUnitPaint.setTextSize(mDescribeSize);
            float unitWidth = mUnitPaint.measureText(mDescribe, 0, mDescribe.length());
            canvas.drawText(mDescribe, (getWidth() - unitWidth) / 2, getHeight() / 2 + mTextOffsetY / 4 - mTextOffsetY, mUnitPaint);
        }

        // 文本
        canvas.drawText(indicator, (getWidth() - textWidth) / 2, getHeight() / 2 + mTextOffsetY / 4, mPaint);
    }


    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(float progress) {
        // Clamps into 0..mMaxProgress; postInvalidate lets callers update from a non-UI thread.
        if (progress < 0) progress = 0;
        if (progress > mMaxProgress) progress = mMaxProgress;
        if (progress <= mMaxProgress) {
            mProgress = progress;
            this.postInvalidate();
        }
    }


    /**
     * 设置最大进度值
     *
     * @param maxProgress 不小于0的值
     */
    public void setMaxProgress(float maxProgress) {
        // Zero is accepted. No redraw is requested and the current progress is not re-clamped, so
        // the new maximum shows on the next draw.
        if (maxProgress < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        mMaxProgress = maxProgress;
    }

}
