package com.velrivik.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.lib.Await;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Driving screens as a user does: the screen a tap opens, list rows by their text, dialogs, toasts. */
public final class Screens {
    private Screens() {
    }

    /** The screen that a tap on this one opened, built from the intent it started. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Waits for a screen to close and hands its result to the screen that opened it for one. */
    public static void returnTo(Activity opener, Activity closed) {
        Await.until(closed::isFinishing);
        ShadowActivity s = shadowOf(closed);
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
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
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the input dialog that is open and confirms. */
    public static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((InputLayoutView) dialog.findViewById(R.id.input_content)).setText(text);
        dialog.findViewById(R.id.text_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the dialog that is open. */
    public static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
