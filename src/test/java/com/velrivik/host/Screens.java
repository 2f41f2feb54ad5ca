package com.velrivik.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.base.view.SwipeCaptchaDialog;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Driving screens as a user does: the next screen, typing, the code boxes, the slide check, list rows by their text,
 * dialogs, toasts; finding what a screen shows and following it to the next screen. */
public final class Screens {
    private Screens() {
    }

    /** Waits for the screen the app starts next, checks that it is the expected one and opens it. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent started = nextIntent();
        // Fails on any other screen, comparing by class name.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        // Reads the application's started activities, not one activity's.
        Await.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }


    public static void type(Activity screen, int inputLayoutId, String text) {
        ((InputLayoutView) screen.findViewById(inputLayoutId)).setText(text);
    }

    /** Types a verification code into the screen's four code boxes, one digit at a time. */
    public static void typeCode(Activity screen, String code) {
        EditText input = screen.findViewById(com.velrivik.tsmart.user.R.id.et_code);
        // Each setText replaces the box's text with one digit, so every digit arrives as its own
        // text change.
        for (char digit : code.toCharArray()) input.setText(String.valueOf(digit));
    }

    /** Waits for the slide check to show its picture and piece. */
    public static SwipeCaptchaDialog captcha() {
        SwipeCaptchaDialog[] shown = new SwipeCaptchaDialog[1];
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Among shown slide checks, the last one in the list wins.
                if (d instanceof SwipeCaptchaDialog && d.isShowing()) shown[0] = (SwipeCaptchaDialog) d;
            }
            // Waits for a measured width and a drawable, because slide() computes from the widths.
            return shown[0] != null && shown[0].findViewById(com.velrivik.base.R.id.image_swipe).getWidth() > 0
                    && ((ImageView) shown[0].findViewById(com.velrivik.base.R.id.image_swipe)).getDrawable() != null;
        });
        return shown[0];
    }

    /** Drags the slider so that the piece lands at milli thousandths of the picture's width. */
    public static void slide(SwipeCaptchaDialog captcha, int milli) {
        View picture = captcha.findViewById(com.velrivik.base.R.id.image_captcha), piece = captcha.findViewById(com.velrivik.base.R.id.image_swipe);
        SeekBar bar = captcha.findViewById(com.velrivik.base.R.id.seek_swipe);
        // The piece's left edge travels over the picture width minus its own width, while the
        // thumb travels the whole track. With milli 500, a picture of 300 and a piece of 60, share
        // is 0.5 × 300 / 240 = 0.625.
        float share = milli / 1000f * picture.getWidth() / (picture.getWidth() - piece.getWidth());
        // With padding of 10 on each side and a bar width of 220, the track is 200, so x = 10 +
        // 0.625 × 200 = 135.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down at the track's start, then a move and an up at x, 100 ms apart, as a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Slides the piece onto the gap of the picture the cloud showed (its place as the eye finds it). */
    public static SwipeCaptchaDialog slideOntoGap() {
        SwipeCaptchaDialog captcha = captcha();
        // The gap belongs to the check the cloud issued for the current token.
        slide(captcha, TestApp.cloud.slideGap(TSmartApi.TSmartUser().getToken()));
        return captcha;
    }

    /** The slide check's verdict as it shows it. */
    public static String verdict(SwipeCaptchaDialog dialog) {
        TextView tip = dialog.findViewById(com.velrivik.base.R.id.text_tip);
        Await.until(() -> tip.getVisibility() == View.VISIBLE);
        return tip.getText().toString();
    }

    /** The screen that a tap on this one opened, built from the intent it started. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // Reads the activities this one started, not the application's.
        Await.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Waits for a screen to close and hands its result to the screen that opened it for one. */
    public static void returnTo(Activity opener, Activity closed) {
        Await.until(closed::isFinishing);
        ShadowActivity s = shadowOf(closed);
        // Hands the closed screen's result to the opener, then runs the looper so the opener's
        // result handling is done on return.
        shadowOf(opener).receiveResult(closed.getIntent(), s.getResultCode(), s.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the row of a list whose text view of that id shows the text. */
    public static View row(Activity screen, int listId, int textId, String text) {
        View[] found = new View[1];
        Await.until(() -> (found[0] = find(screen.findViewById(listId), textId, text)) != null);
        return found[0];
    }

    /** The row showing that text, or null once the list has been laid out without it. */
    public static View find(RecyclerView list, int textId, String text) {
        if (list == null) return null;
        // Measuring and laying out at 1080 × 4000 makes rows exist without a window. Only the rows
        // that fit are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            // Only visible text views with the same characters match.
            if (tv != null && tv.getVisibility() == View.VISIBLE && text.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits for a text view to show the text. */
    public static void shows(Activity screen, int id, String text) {
        Await.until(() -> {
            TextView tv = screen.findViewById(id);
            return tv != null && text.contentEquals(tv.getText());
        });
    }

    /** Waits for the toast with that text. */
    public static void toast(String text) {
        try {
            Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Names the latest toast, so a wrong text shows what appeared instead.
            throw new AssertionError("no toast \"" + text + "\"; the latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Types into the input dialog that is open and confirms. */
    public static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((InputLayoutView) dialog.findViewById(R.id.input_content)).setText(text);
        dialog.findViewById(R.id.text_confirm).performClick();
        // Runs the work the confirm posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the dialog that is open. */
    public static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView under root whose text is this, or null. */
    public static TextView find(View root, CharSequence text) {
        // isShown is false when the view or any ancestor is hidden or detached, so hidden subtrees
        // are skipped.
        if (root == null || !root.isShown()) return null;
        // contentEquals compares characters only, so styled text still matches.
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the views under root show the text; returns its view. */
    public static TextView await(View root, CharSequence text) {
        TextView[] found = new TextView[1];
        Await.until(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /** The item of a list (RecyclerView or ListView) under root that shows the text, once it does. */
    public static View row(View root, CharSequence text) {
        View v = await(root, text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /** The screen an activity starts next, once it does. */
    public static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen the intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            // The component's class must be an Activity. A missing class becomes an assertion
            // failure.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
