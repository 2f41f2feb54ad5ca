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
        String heater = TestApp.cloud.addProduct("Water heater", "Heater N1", "4001", 3);

        ActivityAddDevice page = Robolectric.buildActivity(ActivityAddDevice.class).setup().get();
        RecyclerView categories = page.findViewById(R.id.rv_category);
        Await.until(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        RecyclerView products = page.findViewById(R.id.rv_product_list);
        Await.until(() -> {
            layout(categories);
            layout(products);
            return categories.getChildCount() > 0 && products.getChildCount() > 1;
        });
        assertEquals(1, categories.getAdapter().getItemCount());
        assertEquals("Water heater", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_category)).getText().toString());
        assertEquals(2, products.getAdapter().getItemCount());
        View product = products.getChildAt(1);
        assertEquals("Heater N1", ((TextView) product.findViewById(R.id.tv_product_name)).getText().toString());

        product.performClick();
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(ActivityNetFirst.class.getName(), started[0].getComponent().getClassName());
        assertEquals(heater, started[0].getStringExtra("productId"));
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
