package com.velrivik.setupnet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.setupnet.ui.ActivityAddDevice;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.tsmart.setupnet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "add device" screen lists the cloud's product catalogue by category, and a Wi-Fi product
 * opens the first step of its network setup with its productId.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AddDeviceTest {

    @Test
    public void catalogueIsListedAndAWifiProductOpensTheFirstSetupStep() {
        TestApp.login(TestApp.register("secret1"), "secret1");
        String name = "Heater " + System.nanoTime();
        String heater = TestApp.cloud.addProduct("Water heater", name, "4001", 3);

        ActivityAddDevice page = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        View[] found = new View[2];
        Await.until(() -> {
            // the product list is in a fragment that comes with the catalogue
            RecyclerView categories = page.findViewById(R.id.rv_category);
            RecyclerView products = page.findViewById(R.id.rv_product_list);
            layout(categories);
            layout(products);
            found[0] = child(categories, R.id.tv_category, "Water heater");
            found[1] = child(products, R.id.tv_product_name, name);
            return found[0] != null && found[1] != null;
        });
        View product = found[1];

        product.performClick();
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(ActivityNetFirst.class.getName(), started[0].getComponent().getClassName());
        assertEquals(heater, started[0].getStringExtra("productId"));
    }

    /** The row of a list whose text view of that id shows the text. */
    private static View child(RecyclerView list, int id, String text) {
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null && text.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static void layout(View v) {
        if (v == null) return;
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
