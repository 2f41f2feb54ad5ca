/*
 * Checks that the manifest declares devicelist.ui.MainActivity and that opening it shows an empty
 * page. resolveActivity gives null for an activity the merged manifest lacks, so that assertion
 * fails before Screens.open is tried; the page's root is then a FrameLayout with no children.
 */
package com.velrivik.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrivik.devicelist.ui.MainActivity;
import com.velrivik.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The module's own test page (devicelist.ui.MainActivity) is declared and opens its page; it has no buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModulePageTest {

    @Test
    public void modulePageOpens() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
        Activity page = Screens.open(open);
        ViewGroup content = page.findViewById(android.R.id.content);
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass()); // device_list_activity_main: an empty page
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }
}
