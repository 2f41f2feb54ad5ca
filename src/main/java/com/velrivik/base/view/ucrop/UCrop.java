/*
 * Builds an Intent for the crop screen step by step, starts it for a result, and offers static
 * getters that read the returned Intent. The extra keys are package-private and shared with
 * UCropActivity. That activity reads the input and output uris, the ratio and the size limit, and
 * replies under the same keys.
 */
package com.velrivik.base.view.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 裁剪图片的入口：of(源, 目标).withTargetActivity(裁剪页).withAspectRatio(x, y).start(activity)，
 * 结果在onActivityResult(REQUEST_CROP)中用getOutput/getError取出
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    /**
     * Result code the crop screen sets on failure, with the exception stored under EXTRA_ERROR.
     */
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.velrivik.base.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.velrivik.base.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.velrivik.base.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.velrivik.base.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.velrivik.base.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.velrivik.base.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.velrivik.base.ucrop.MaxSizeY";

    private final Intent intent = new Intent();
    private Class<?> targetActivity = UCropActivity.class;

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withTargetActivity(Class<?> activity) {
        targetActivity = activity;
        return this;
    }

    /**
     * The crop applies a ratio only when both values are positive.
     */
    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * The limits only shrink the result, and only when both are positive.
     */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width);
        intent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity) {
        // The class is bound only here, so withTargetActivity can be called at any point before
        // start.
        intent.setClass(activity, targetActivity);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Returns null when the Intent carries no output uri, as in an error result.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
