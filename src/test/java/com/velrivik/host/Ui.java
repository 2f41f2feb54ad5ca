package com.velrivik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.lib.Await;

import org.robolectric.Robolectric;

/** Driving screens as a user does: find what a screen shows, tap it, follow it to the next screen. */
public final class Ui {
    private Ui() {
    }

    /** The shown TextView under root whose text is this, or null. */
    public static TextView find(View root, CharSequence text) {
        if (root == null || !root.isShown()) return null;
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
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
