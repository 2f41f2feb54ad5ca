/*
 * Drives each pre-login account flow through its real screens under Robolectric, with
 * TestApp.cloud supplying the slide gap, the sent codes and the tokens that the assertions check.
 * Each test builds its first activity, fills fields through the Screens helpers, and follows the
 * chain of started activities with next, so the steps run in the order the app opens its screens.
 * Every code typed is read back with lastCode after the request that sent it. The last test makes
 * the same kinds of calls through the debug MainActivity page, using press to fill its fields and
 * wait for each toast.
 */
package com.velrivik.tsmart.user;

import static com.velrivik.host.Screens.captcha;
import static com.velrivik.host.Screens.next;
import static com.velrivik.host.Screens.nextIntent;
import static com.velrivik.host.Screens.returnTo;
import static com.velrivik.host.Screens.slide;
import static com.velrivik.host.Screens.slideOntoGap;
import static com.velrivik.host.Screens.type;
import static com.velrivik.host.Screens.typeCode;
import static com.velrivik.host.Screens.verdict;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.view.SwipeCaptchaDialog;
import com.velrivik.lib.Await;
import com.velrivik.host.TestApp;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswFirst;
import com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswSecond;
import com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswThird;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;
import com.velrivik.tsmart.user.ui.loginregister.ActivityRegisterFirst;
import com.velrivik.tsmart.user.ui.loginregister.ActivityRegisterSecond;
import com.velrivik.tsmart.user.ui.loginregister.ActivityRegisterThird;
import com.velrivik.tsmart.user.ui.loginregister.ActivityVerCodeLoginFist;
import com.velrivik.tsmart.user.ui.loginregister.ActivityVerCodeLoginSecond;

import debug.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account jobs before login, from their screens against the stand-in cloud: register, code login, forgot password, password login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AccountJobsTest {
    /**
     * One phone number serves every test; the login tests add it to the cloud with addAccount
     * first, while the register test and the test-page test create it themselves.
     */
    private static final String PHONE = "13812345678";

    @Test
    public void registerPassesTheSlideCheckTakesTheCodeAndLogsIn() {
        ActivityRegisterFirst first = Robolectric.buildActivity(ActivityRegisterFirst.class).setup().get();
        type(first, R.id.input_layout_account, PHONE);
        first.findViewById(R.id.btn_get_code).performClick();
        SwipeCaptchaDialog check = captcha();
        int gap = TestApp.cloud.slideGap("");
        // Slides 250 away from the gap on whichever side has room, so this attempt misses: a gap
        // at 600 gives 350, and a gap at 120 gives 370.
        slide(check, gap > 500 ? gap - 250 : gap + 250);
        // The dialog's verdict must be the failure text before the correct slide is tried.
        assertEquals(first.getString(R.string.user_validation_failed), verdict(check));
        // Only a second slide, onto the gap, passes the check, and only after it does the code
        // screen open.
        slideOntoGap();

        ActivityRegisterSecond second = next(ActivityRegisterSecond.class);
        // The code is the cloud's record of the last one sent to PHONE, so it matches what the
        // get-code tap requested.
        typeCode(second, TestApp.cloud.lastCode(PHONE));
        ActivityRegisterThird third = next(ActivityRegisterThird.class);
        type(third, R.id.input_layout_password, "secret1");
        third.findViewById(R.id.btn_sure).performClick();
        next(HomePageActivity.class);
        // Success is checked twice: the SDK's logged-in user has the phone, and the cloud maps the
        // SDK's token back to the same account.
        assertEquals(PHONE, TSmartApi.TSmartUser().loginUser().getPhone());
        assertEquals(PHONE, TestApp.cloud.accountOfToken(TSmartApi.TSmartUser().getToken()));
    }

    @Test
    public void codeLoginFromTheLoginScreenReachesHome() {
        String account = PHONE;
        // The account is put on the cloud before the login screen opens, so the code login acts on
        // an existing account.
        TestApp.cloud.addAccount(account, "secret1");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.input_layout_account, account);
        login.findViewById(R.id.tv_login_ver_code).performClick();
        ActivityVerCodeLoginFist first = next(ActivityVerCodeLoginFist.class);
        ((CheckBox) first.findViewById(R.id.cb_login_agree)).setChecked(true);
        first.findViewById(R.id.btn_get_code).performClick();
        // The slide check is passed at once, with no failed attempt as in the register test.
        slideOntoGap();
        typeCode(next(ActivityVerCodeLoginSecond.class), TestApp.cloud.lastCode(account));
        next(HomePageActivity.class);
        assertEquals(account, TestApp.cloud.accountOfToken(TSmartApi.TSmartUser().getToken()));
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        String account = PHONE;
        TestApp.cloud.addAccount(account, "secret1");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.input_layout_account, account);
        login.findViewById(R.id.tv_login_forget_psw).performClick();
        ActivityForgetPswFirst first = next(ActivityForgetPswFirst.class);
        first.findViewById(R.id.btn_get_code).performClick();
        slideOntoGap();
        ActivityForgetPswSecond second = next(ActivityForgetPswSecond.class);
        typeCode(second, TestApp.cloud.lastCode(account));
        ActivityForgetPswThird third = next(ActivityForgetPswThird.class);
        type(third, R.id.input_layout_password, "secret2");
        third.findViewById(R.id.btn_sure).performClick();
        // returnTo is called innermost first, so third closes back to second, second to first, and
        // first to the login screen.
        returnTo(second, third);
        returnTo(first, second);
        returnTo(login, first);
        next(HomePageActivity.class); // the login screen logs in with the new password

        // The same login screen then tries the old password with the agreement ticked.
        type(login, R.id.input_layout_password, "secret1");
        ((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The cloud's answer arrives later, so the test waits until the latest toast is the
        // wrong-password text, which shows that the reset replaced secret1.
        Await.until(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginNeedsTheAgreementAndShowsItFromTheCloud() {
        String account = PHONE;
        TestApp.cloud.addAccount(account, "secret1");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.input_layout_account, account);
        type(login, R.id.input_layout_password, "secret1");
        // This first tap is made with the agreement unticked, so the expected toast is the hint
        // asking for it.
        login.findViewById(R.id.btn_login).performClick();
        Await.until(() -> login.getString(R.string.user_login_pop_hint).equals(ShadowToast.getTextOfLatestToast()));

        TextView tips = login.findViewById(R.id.tv_login_tips);
        Spanned text = (Spanned) tips.getText();
        // Walks every clickable span in the tips text and clicks only the one whose text equals
        // the protocol string; any other link is left alone.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString()
                    .equals(login.getString(R.string.user_login_top_title_hint_protocol))) link.onClick(tips);
        }
        // The web screen started by that link must carry the packaged user agreement page as its
        // URL extra.
        assertEquals("file:///android_asset/user_agreement.html", nextIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));

        ((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        next(HomePageActivity.class);
        // After the ticked second tap reaches home, the account is also saved through SPHelper.
        assertEquals(account, SPHelper.getAccount());
    }

    @Test
    public void theUserModulesTestPageRunsItsCallsAgainstTheCloud() {
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.et_account)).setText(PHONE);
        // An empty code asks the cloud to send one, and the next press passes lastCode to finish
        // the same action; register, forgot password and modify password each follow this pair.
        press(page, "secret1", "", R.id.btn_register, "发送验证码成功");
        press(page, "secret1", TestApp.cloud.lastCode(PHONE), R.id.btn_register, "注册成功");
        press(page, "secret1", "", R.id.btn_login, "登录成功");
        press(page, "secret2", "", R.id.btn_forgot_password, "发送验证码成功");
        press(page, "secret2", TestApp.cloud.lastCode(PHONE), R.id.btn_forgot_password, "重置密码成功");
        press(page, "secret3", "", R.id.btn_modify_password, "发送验证码成功");
        press(page, "secret3", TestApp.cloud.lastCode(PHONE), R.id.btn_modify_password, "修改密码成功");
        press(page, "", "", R.id.btn_logout, "退出成功");
        // After logout, secret2 from the reset no longer works because the modify step changed it
        // to secret3, and only secret3 logs in.
        press(page, "secret2", "", R.id.btn_login, "wrong password");
        press(page, "secret3", "", R.id.btn_login, "登录成功");
    }

    /** Fills the test page's password and code, taps a button and waits for the toast it shows. */
    private static void press(MainActivity page, String password, String code, int button, String toast) {
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        ((EditText) page.findViewById(R.id.et_code)).setText(code);
        // Clearing earlier toasts stops a previous press from satisfying this wait when two
        // presses expect the same text, as the register and forgot-password code requests do.
        ShadowToast.reset();
        page.findViewById(button).performClick();
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
