/*
 * Drives the personal-centre screens end to end under Robolectric against TestApp's cloud. Every
 * test starts from openPersonalCentre, which creates and logs in the fixed phone account, builds
 * the home page and taps through to the personal centre. Each test then walks the screens in the
 * order its clicks open them, picking each one up with the host's Screens helpers. Asynchronous
 * results are awaited with Await.until or Got.await and checked both on screen and in the cloud's
 * own records.
 */
package com.velrivik.tsmart.user;

import static com.velrivik.host.Screens.next;
import static com.velrivik.host.Screens.nextIntent;
import static com.velrivik.host.Screens.returnTo;
import static com.velrivik.host.Screens.type;
import static com.velrivik.host.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.base.view.ucrop.UCropActivity;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.cloud.entity.TBProduct;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.loginregister.ActivityLogin;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityAbout;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityAccountAndSafe;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityBindPhoneOrEmailFirst;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityBindPhoneOrEmailSecond;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityConfirmDeleteAccount;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityModifyPhoneOrEmailFirst;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityModifyPhoneOrEmailSecond;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityModifyPsw;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityModifyPswSecond;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityFeedback;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter;
import com.velrivik.tsmart.user.ui.personalcenter.ActivityUserGuide;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

/** The jobs behind the Mine tab, from their screens against the stand-in cloud: personal centre, about, guide, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PersonalCenterTest {
    /**
     * The one account every test logs in with; the feedback check and the account-deletion check
     * look it up again by this number.
     */
    private static final String PHONE = "13812345678";

    /** Logs in, opens the home page on its Mine tab and taps the user's card: the personal centre. */
    private static ActivityPersonalCenter openPersonalCentre(HomePageActivity[] home) {
        // The account must exist in the cloud before login can find it; home is a one-element
        // out-parameter so the caller also gets the home page, whose Mine tab holds the nickname
        // and version rows.
        TestApp.cloud.addAccount(PHONE, "secret1");
        TestApp.login(PHONE, "secret1");
        // setup() takes the home page through create, start and resume so its tabs can be clicked.
        home[0] = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home[0].findViewById(R.id.tab_mine).performClick();
        home[0].findViewById(R.id.cl_user_info).performClick();
        return next(ActivityPersonalCenter.class);
    }

    /**
     * Throws if the id is missing (NullPointerException) or is not a TextView
     * (ClassCastException).
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void personalCentreChangesNicknameAndAvatar() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        ActivityPersonalCenter centre = openPersonalCentre(home);
        centre.findViewById(R.id.tv_personal_nickname).performClick();
        // The nickname editor is the dialog shown most recently after the click.
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((InputLayoutView) nickname.findViewById(com.velrivik.base.R.id.input_content)).setText("Mika");
        nickname.findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        // Waits on the home page's Mine tab rather than the centre, so the new nickname must reach
        // the other screen too.
        Await.until(() -> text(home[0], R.id.text_mine_nick_name).equals("Mika"));

        centre.findViewById(R.id.ll_personal_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_photo).performClick();
        // Choosing a photo first asks the system for a gallery pick.
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(centre.getCacheDir(), "photo.png");
        // A black 400 by 300 PNG in the cache serves as the picked photo.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Hands the pick back with the photo's file URI, as a gallery would, which leads on to the
        // crop screen.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        UCropActivity crop = next(UCropActivity.class);
        crop.findViewById(com.velrivik.base.R.id.tv_ucrop_confirm).performClick();
        returnTo(centre, crop);
        // The upload has finished once the logged-in user's head image URL is non-empty.
        Await.until(() -> !TSmartApi.TSmartUser().loginUser().getAppUserInfo().getHeadImgUrl().isEmpty());

        // An anonymous subclass, so Got keeps TBUser as a type argument in its class signature.
        Got<TBUser> self = new Got<TBUser>() {};
        // Reads the user back from the cloud rather than trusting the local copy.
        TSmartApi.TSmartUser().refreshUserInfo(self);
        assertEquals("Mika", self.await().data.getUserName());
        String avatar = self.data.getAppUserInfo().getHeadImgUrl();
        // The stored avatar carries a prefix up to its first comma, and the Base64 after that
        // comma decodes to the image; with no comma, indexOf gives -1, so the whole string is
        // decoded.
        BufferedImage held = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(avatar.substring(avatar.indexOf(',') + 1))));
        // From a 400 by 300 photo the crop keeps a square, so both sides come out as 250.
        assertEquals("the square crop within 250 px", 250, held.getWidth());
        assertEquals(250, held.getHeight());
    }

    @Test
    public void accountAndSecurityBindsChangesResetsAndDeletes() {
        ActivityPersonalCenter centre = openPersonalCentre(new HomePageActivity[1]);
        centre.findViewById(R.id.tv_personal_account_and_safe).performClick();
        ActivityAccountAndSafe safe = next(ActivityAccountAndSafe.class);
        // A fresh phone account starts with no email bound.
        assertEquals(safe.getString(R.string.user_personal_not_bind_yet), text(safe, R.id.tv_account_email_num));

        safe.findViewById(R.id.tv_account_email_bg).performClick();
        // An email is bound through the bind screens; the phone is changed below through the
        // modify screens.
        changeAccount(safe, next(ActivityBindPhoneOrEmailFirst.class), ActivityBindPhoneOrEmailSecond.class, "mika@mail.example");
        assertEquals("mika@mail.example", text(safe, R.id.tv_account_email_num));
        safe.findViewById(R.id.tv_account_phone_bg).performClick();
        // The new number replaces PHONE as the account's phone.
        changeAccount(safe, next(ActivityModifyPhoneOrEmailFirst.class), ActivityModifyPhoneOrEmailSecond.class, "13987654321");
        assertEquals("13987654321", text(safe, R.id.tv_account_phone_num));

        safe.findViewById(R.id.tv_account_modify_psw_bg).performClick();
        ActivityModifyPsw modify = next(ActivityModifyPsw.class);
        // Clears earlier toasts so that only this screen's code-sent toast can end the wait.
        ShadowToast.reset();
        modify.findViewById(R.id.tv_resend_sms_code).performClick();
        Await.until(() -> modify.getString(R.string.user_ver_code_has_send).equals(ShadowToast.getTextOfLatestToast()));
        // The code goes to the new number, because the phone was changed above.
        typeCode(modify, TestApp.cloud.lastCode("13987654321"));
        ActivityModifyPswSecond second = next(ActivityModifyPswSecond.class);
        type(second, R.id.input_layout_password, "secret2");
        second.findViewById(R.id.btn_sure).performClick();
        returnTo(modify, second);
        returnTo(safe, modify);
        // Email plus the new password log in as the same user the cloud holds for that email.
        assertEquals(TestApp.cloud.userId("mika@mail.example"), TestApp.login("mika@mail.example", "secret2").getUserId());
        assertEquals(null, TestApp.cloud.userId(PHONE)); // the old phone is no longer an account

        safe.findViewById(R.id.tv_account_delete_account_bg).performClick();
        // Confirming the deletion leads to the login screen.
        next(ActivityConfirmDeleteAccount.class).findViewById(R.id.tv_confirm_delete_account).performClick();
        next(ActivityLogin.class);
        Got<TBUser> gone = new Got<TBUser>() {};
        // Logs in with the deleted account's current phone and password, which must fail.
        TSmartApi.TSmartUser().appLogin("13987654321", "secret2", gone);
        // The cloud must answer with this code rather than a user.
        assertEquals(Integer.valueOf(200110), gone.await().code);
    }

    /** Types the new phone or email on a bind/change screen, takes the code sent to it and returns to account and security. */
    private static void changeAccount(Activity safe, Activity first, Class<? extends Activity> secondScreen, String account) {
        // Asking for a code on the first screen opens the second screen, where the code is typed.
        type(first, R.id.input_layout_account, account);
        first.findViewById(R.id.btn_get_code).performClick();
        Activity second = next(secondScreen);
        // The code the cloud sent to the new account is read back from the cloud and typed in.
        typeCode(second, TestApp.cloud.lastCode(account));
        returnTo(first, second);
        returnTo(safe, first);
    }

    @Test
    public void aboutGuideAndFeedback() {
        HomePageActivity[] home = new HomePageActivity[1];
        ActivityPersonalCenter centre = openPersonalCentre(home);
        // The version as the Mine tab shows it.
        assertEquals("V1.0.9", text(home[0], R.id.text_mine_app_version_value));
        home[0].findViewById(R.id.text_user_agreement).performClick();
        // The agreement opens the web page screen, which gets the asset URL under
        // KEY_FOR_WEB_PAGE_URL.
        assertEquals("file:///android_asset/user_agreement.html", nextIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));
        centre.findViewById(R.id.tv_personal_about).performClick();
        next(ActivityAbout.class).findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals("file:///android_asset/privacy_policy.html", nextIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));

        // the user guide as a device's "more" page opens it: the product's id and name
        TBProduct product = new TBProduct();
        // The id that addProduct returns ties the product to its guide.
        product.setId(TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1));
        product.setName("GQ-1650");
        TestApp.cloud.addGuide(product.getId(), "Filling the heater", "https://guide.example/fill");
        // Opens the guide straight through the router, with no device screen in between.
        RouterRuler.getInstance().startUserGuideActivity(centre, product);
        ActivityUserGuide guide = next(ActivityUserGuide.class);
        // The guide list loads asynchronously, so this waits until its first row is bound.
        Await.until(() -> guide.findViewById(R.id.tv_user_guide_title) != null);
        View row = guide.findViewById(R.id.tv_user_guide_title);
        assertEquals("Filling the heater", ((TextView) row).getText().toString());
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // Tapping a guide opens its URL in the web page screen.
        assertEquals("https://guide.example/fill", nextIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));

        centre.findViewById(R.id.tv_personal_feedback).performClick();
        ActivityFeedback feedback = next(ActivityFeedback.class);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The display is too dim");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // Waits for the screen to finish before reading the cloud's record.
        Await.until(feedback::isFinishing);
        // The feedback is filed under the logged-in phone, as that account's first entry.
        assertEquals("The display is too dim", TestApp.cloud.feedbacks(PHONE).get(0));
    }

    @Test
    public void versionRowSaysLatestThenOffersTheStoresNewerBuild() {
        HomePageActivity[] home = new HomePageActivity[1];
        openPersonalCentre(home);
        home[0].findViewById(R.id.text_mine_app_version).performClick();
        // With no build published yet, the first check ends in this toast.
        Await.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The version row shows the plain version number.
        assertEquals("1.0.9", text(home[0], R.id.text_mine_app_version_value));

        // A newer build with its version code, name and update log.
        UpdateResponse build = new UpdateResponse();
        build.versionCode = 223;
        build.versionName = "1.1.0";
        build.updateLog = "Faster start";
        // Publishes the build for this app's package so that the second check finds it.
        XiaomiUpdateAgent.publish(home[0].getPackageName(), build);
        home[0].findViewById(R.id.text_mine_app_version).performClick();
        // Waits for the version row to switch to the new-version label.
        Await.until(() -> "发现新版本".equals(text(home[0], R.id.text_mine_app_version_value)));
        String offer = ((TextView) ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_content)).getText().toString();
        // The offer shows the version with a "v" prefix plus the update log; on failure the
        // message is the whole offer text.
        assertTrue(offer, offer.contains("v1.1.0") && offer.contains("Faster start"));
    }

    @Test
    public void logOutReturnsToTheLoginScreenAndForgetsTheLogin() {
        HomePageActivity[] home = new HomePageActivity[1];
        ActivityPersonalCenter centre = openPersonalCentre(home);
        // Keeps the token from before logout so the test can check the cloud forgot it.
        String token = TSmartApi.TSmartUser().getToken();
        centre.findViewById(R.id.btn_personal_logout).performClick();
        // Logging out asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(com.velrivik.base.R.id.text_confirm).performClick();
        next(ActivityLogin.class);
        // The cloud no longer maps the old token to any account.
        assertEquals(null, TestApp.cloud.accountOfToken(token));
        // The refresh token stored locally is cleared too.
        assertTrue(TSmartApi.TSmartUser().getRefreshToken().isEmpty());
    }
}
