package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.velrivik.tsmart.app.MyApp;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** MyApp's own start runs into the SDK's native signature check, which refuses on this host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceCheckTest {

    @Test
    public void myAppsOwnStartIsRefusedBeforeAnyManagerExists() throws Exception {
        MyApp app = new MyApp();
        // attachBaseContext is protected on ContextWrapper, so it is reached by reflection to give
        // the bare MyApp a base context before onCreate, as the system would.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication().getBaseContext());

        RuntimeException refused = assertThrows(RuntimeException.class, app::onCreate);
        // This is the exact message the SDK throws when its signature check refuses on this host.
        assertEquals("SDK校验签名失败", refused.getMessage());
        // The refused start leaves no user manager behind.
        assertNull(TSmartApi.TSmartUser());
    }
}
