/*
 * Wraps SeekBar's 0-based integer progress around a [min, max] range read from XML attributes. The
 * stored progress is the value minus min, and getValue adds min back, so every listener callback
 * receives the actual value. One internal OnSeekBarChangeListener forwards drags to the
 * OnProgressChangedListener, and setProgress(float) reports changes made in code.
 */
package com.velrivik.base.view.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.velrivik.base.R;

/**
 * 取值范围为[min,max]的整数步进SeekBar（如冰箱温度-24..-14），进度以实际值回调
 */
public class SignSeekBar extends SeekBar {
    private float min;
    private float max;
    private OnProgressChangedListener listener;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignSeekBar);
        min = a.getFloat(R.styleable.SignSeekBar_ssb_min, 0f);
        max = a.getFloat(R.styleable.SignSeekBar_ssb_max, 100f);
        float progress = a.getFloat(R.styleable.SignSeekBar_ssb_progress, min);
        a.recycle();
        // With min -24 and max -14 the bar has 10 steps; fractional bounds are rounded.
        setMax(Math.round(max - min));
        // The initial progress is set before any listener exists, so no callback fires during
        // construction.
        super.setProgress(Math.round(progress - min));
        // Registered through super; a later call to setOnSeekBarChangeListener would replace this
        // bridge and cut off the OnProgressChangedListener callbacks.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (listener != null) {
                    // Both progress arguments carry the same rounded actual value.
                    listener.onProgressChanged(SignSeekBar.this, getValue(), getValue(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(SignSeekBar.this, getValue(), getValue());
                    listener.getProgressOnFinally(SignSeekBar.this, getValue(), getValue(), true);
                }
            }
        });
    }

    private int getValue() {
        // With min -24 and progress 4 this returns -20.
        return Math.round(min) + getProgress();
    }

    /**
     * 按实际值设置进度
     */
    public void setProgress(float value) {
        // The value is clamped to [min, max] first: with a range of -24..-14, a value of 0 becomes
        // -14 and progress 10. An int argument resolves to the inherited setProgress(int) instead,
        // which takes raw 0-based progress.
        super.setProgress(Math.round(Math.max(min, Math.min(max, value)) - min));
        if (listener != null) {
            listener.getProgressOnFinally(this, getValue(), getValue(), false);
        }
    }

    /**
     * 是否可拖动
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
