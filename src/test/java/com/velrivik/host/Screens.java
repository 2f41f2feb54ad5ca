package com.velrivik.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrivik.base.view.InputLayoutView;
import com.velrivik.base.view.SwipeCaptchaDialog;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Driving screens as a user does: the next screen, typing, the code boxes, the slide check. */
public final class Screens {
    private Screens() {
    }

    /** Waits for the screen the app starts next, checks that it is the expected one and opens it. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent started = nextIntent();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnTo(Activity caller, Activity finished) {
        Await.until(finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static void type(Activity screen, int inputLayoutId, String text) {
        ((InputLayoutView) screen.findViewById(inputLayoutId)).setText(text);
    }

    /** Types a verification code into the screen's four code boxes, one digit at a time. */
    public static void typeCode(Activity screen, String code) {
        EditText input = screen.findViewById(com.velrivik.tsmart.user.R.id.et_code);
        for (char digit : code.toCharArray()) input.setText(String.valueOf(digit));
    }

    /** Waits for the slide check to show its picture and piece. */
    public static SwipeCaptchaDialog captcha() {
        SwipeCaptchaDialog[] shown = new SwipeCaptchaDialog[1];
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SwipeCaptchaDialog && d.isShowing()) shown[0] = (SwipeCaptchaDialog) d;
            }
            return shown[0] != null && shown[0].findViewById(com.velrivik.base.R.id.image_swipe).getWidth() > 0
                    && ((ImageView) shown[0].findViewById(com.velrivik.base.R.id.image_swipe)).getDrawable() != null;
        });
        return shown[0];
    }

    /** Drags the slider so that the piece lands at milli thousandths of the picture's width. */
    public static void slide(SwipeCaptchaDialog captcha, int milli) {
        View picture = captcha.findViewById(com.velrivik.base.R.id.image_captcha), piece = captcha.findViewById(com.velrivik.base.R.id.image_swipe);
        SeekBar bar = captcha.findViewById(com.velrivik.base.R.id.seek_swipe);
        float share = milli / 1000f * picture.getWidth() / (picture.getWidth() - piece.getWidth());
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Slides the piece onto the gap of the picture the cloud showed (its place as the eye finds it). */
    public static SwipeCaptchaDialog slideOntoGap() {
        SwipeCaptchaDialog captcha = captcha();
        slide(captcha, TestApp.cloud.slideGap(TSmartApi.TSmartUser().getToken()));
        return captcha;
    }

    /** The slide check's verdict as it shows it. */
    public static String verdict(SwipeCaptchaDialog dialog) {
        TextView tip = dialog.findViewById(com.velrivik.base.R.id.text_tip);
        Await.until(() -> tip.getVisibility() == View.VISIBLE);
        return tip.getText().toString();
    }
}
