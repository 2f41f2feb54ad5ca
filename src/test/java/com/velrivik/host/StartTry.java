package com.velrivik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrivik.base.view.InputLayoutView;
import com.velrivik.lib.Await;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.user.R;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A try of the app, not a test: starts the stand-in cloud and broker, runs the app from its launcher
 * behind the licence check (TestApp) and prints each screen it shows and the screen it moves to,
 * agreeing to the privacy consent on the way and logging in to an account whose heater, a device
 * stand-in, is online in the home list. README: "Start".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTry {

    @Test
    public void run() throws Exception {
        TestApp.cloud.addAccount("13900000000", "secret1");
        String family = TestApp.cloud.familyIds("13900000000").get(0);
        String product = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        TestApp.cloud.addDevice(family, TestApp.cloud.roomIds(family).get(0), product, "try-heater", "Heater");
        new DeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "try-heater").online();
        // setup() takes the activity through create, start and resume, so its first screen is
        // drawn before the loop reads it.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class)).setup().get();
        for (int step = 0; step < 4; step++) {
            // 600 ms of simulated time lets work posted with delays up to that long run before the
            // texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            print(screen);
            // The latest pop-up may be one an earlier screen left behind, so only a showing one is
            // confirmed.
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (pop != null && pop.isShowing()) {
                System.out.println("  pop-up:" + texts(pop.getContentView()));
                View sure = pop.getContentView().findViewById(com.velrivik.base.R.id.tv_pop_sure);
                System.out.println("  tapping \"" + ((TextView) sure).getText() + "\"");
                sure.performClick();
            }
            // The agree box is checked before the click, together with both fields, as the login
            // form is sent as a whole.
            if (screen instanceof ActivityLogin) {
                System.out.println("  logging in as 13900000000");
                ((InputLayoutView) screen.findViewById(R.id.input_layout_account)).setText("13900000000");
                ((InputLayoutView) screen.findViewById(R.id.input_layout_password)).setText("secret1");
                ((CheckBox) screen.findViewById(R.id.cb_login_agree)).setChecked(true);
                screen.findViewById(R.id.btn_login).performClick();
            }
            // A one-element array and a copy of screen let the lambda, which may only capture
            // effectively final locals, store the intent it finds; screen itself is reassigned
            // below.
            Intent[] next = new Intent[1];
            Activity from = screen;
            // Await.until fails with "timed out" if no activity is started within about 10
            // seconds.
            Await.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
            System.out.println("  moves to " + next[0].getComponent().getClassName());
            // The activity is built with the intent it was started with, so its extras reach it.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
            // Step 3 is the last pass, so either reaching the home page or running out of steps
            // prints the final screen and stops.
            if (step == 3 || screen instanceof HomePageActivity) {
                // The home screen is passed to Screens.await with "Heater", the device name given
                // to addDevice above, before the final print.
                if (screen instanceof HomePageActivity) Screens.await(screen.getWindow().getDecorView(), "Heater");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                print(screen);
                return;
            }
        }
    }

    /** The activity the manifest names as the launcher. */
    private static String launcher() {
        // The query is limited to the app's own package, and the first matching activity is taken;
        // an empty result makes get(0) throw.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
    }

    private static void print(Activity screen) {
        System.out.println("screen " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        System.out.println("  texts:" + texts(screen.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        // A GONE or INVISIBLE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Texts are collected depth first in child order; for example a group holding a TextView
        // "A" and a GONE group with "B" gives " [A]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
