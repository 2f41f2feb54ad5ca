/*
 * Checks, with no cloud behind it, that the login screen answers bad input with a toast and sends
 * no request. tryLogin fills both fields and the agreement box, taps login, runs the main looper
 * and returns the newest toast, and the test walks the cases in order on one activity.
 */
package com.velrivik.tsmart.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.velrivik.base.BaseApplication;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screen's own rule: agreement ticked, account and password filled and well-formed, before any cloud call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginRuleTest {

    /**
     * Idling the main looper lets a posted toast show before it is read; if a tap showed none, an
     * earlier toast would be returned.
     */
    private String tryLogin(ActivityLogin a, String account, String password, boolean agree) {
        ((InputLayoutView) a.findViewById(R.id.input_layout_account)).setText(account);
        ((InputLayoutView) a.findViewById(R.id.input_layout_password)).setText(password);
        ((CheckBox) a.findViewById(R.id.cb_login_agree)).setChecked(agree);
        a.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginNeedsAgreementAndWellFormedAccount() {
        ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The agreement is checked first: even a well-formed account and password get the
        // agreement hint.
        assertEquals(a.getString(R.string.user_login_pop_hint), tryLogin(a, "13800000000", "abc123", false));
        assertEquals(a.getString(R.string.user_login_account_empty), tryLogin(a, "", "abc123", true));
        assertEquals(a.getString(R.string.user_login_password_empty), tryLogin(a, "13800000000", "", true));
        // A five-digit number, and an e-mail address with a six-letter password, both get the
        // combined account-or-password error.
        assertEquals(a.getString(R.string.user_login_account_or_password_error), tryLogin(a, "12345", "abc123", true));
        assertEquals(a.getString(R.string.user_login_account_or_password_error), tryLogin(a, "a@b.com", "abcdef", true));
        // nothing went to the cloud
        assertNull(a.getVm().getLoginLiveData().getValue());
    }
}
