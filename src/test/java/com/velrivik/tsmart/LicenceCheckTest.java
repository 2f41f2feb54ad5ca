package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's own start is guarded by the native signature check, which refuses on this host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceCheckTest {

    @Test
    public void theSdksOwnStartIsRefusedBeforeAnyManagerExists() {
        RuntimeException refused = assertThrows(RuntimeException.class,
                () -> TSmartFullSdk.init(RuntimeEnvironment.getApplication(), 3, false, true));
        assertEquals("SDK校验签名失败", refused.getMessage());
        assertNull(TSmartApi.TSmartUser());
    }
}
