/*
 * Covers family membership across two accounts: inviting by account, joining through a scanned
 * family QR code, and the owner renaming, promoting, demoting and removing a member. Each person's
 * part is played by logging the SDK in as that account with TestApp.login before their steps, so
 * screens built under one login stay open while the other account acts. managing and
 * aliceHasMember are also used by FamilyJobsTest, and aliceHasMember returns with Bob logged in.
 * press toggles the admin switch and waits until the view model reports the cloud's answer for
 * that tap.
 */
package com.velrivik.tsmart.user;

import static com.velrivik.host.Screens.enter;
import static com.velrivik.host.Screens.find;
import static com.velrivik.host.Screens.opened;
import static com.velrivik.host.Screens.returnTo;
import static com.velrivik.host.Screens.row;
import static com.velrivik.host.Screens.shows;
import static com.velrivik.host.Screens.tapInDialog;
import static com.velrivik.host.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;
import com.velrivik.devicelist.ui.scan.ActivityScanSuccess;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.family.AccountAddMemberActivity;
import com.velrivik.tsmart.user.ui.family.FamilyManagementActivity;
import com.velrivik.tsmart.user.ui.family.FamilyMemberActivity;
import com.velrivik.tsmart.user.ui.family.FamilySettingActivity;
import com.velrivik.tsmart.user.ui.family.QrAddMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Members of a family: invitations by account and by QR code, and what the owner changes about a member.
 * The SDK holds one login: logging in with the other account stands for that person's own phone (the
 * first account's session stays valid on the cloud, as on its phone), and its screens stay open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MemberJobsTest {
    /**
     * Id of the list container that holds the rows on family management and family settings.
     */
    private static final int LIST = R.id.xrv_list_content_container;

    @Test
    public void anInviteByAccountIsRefusedThenAccepted() {
        String alice = TestApp.register("secret1"), bob = TestApp.register("secret2");
        TestApp.login(alice, "secret1");
        String aliceHome = TestApp.cloud.familyIds(alice).get(0);
        FamilySettingActivity settings = settingsOf(Robolectric.buildActivity(FamilyManagementActivity.class).setup().get(), "My Home");
        row(settings, LIST, R.id.tv_add_member, settings.getString(R.string.user_add_member)).findViewById(R.id.tv_add_member).performClick();
        AccountAddMemberActivity add = opened(settings, AccountAddMemberActivity.class);
        ((EditText) add.findViewById(R.id.et_member_account)).setText(bob);
        add.findViewById(R.id.tv_right2).performClick(); // no name given
        // Without a name the nickname hint is shown and the screen stays open.
        toast(add.getString(R.string.user_setting_member_nickname));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_member_name)).setText("Bob");
        add.findViewById(R.id.tv_right2).performClick();
        toast(add.getString(R.string.user_invitation_sent));

        // Logging in as Bob switches the SDK's user, while Alice's add-member screen stays open.
        TestApp.login(bob, "secret2");
        FamilyManagementActivity bobs = Robolectric.buildActivity(FamilyManagementActivity.class).setup().get();
        String waiting = bobs.getString(R.string.user_wait_join);
        // The pending invitation is found by the waiting label in its row's right-hand slot.
        row(bobs, LIST, R.id.tv_right_icon, waiting).performClick();
        tapInDialog(R.id.text_cancel); // refuse
        // Refusing removes the waiting row and leaves Bob with only his own family on the cloud.
        Await.until(() -> find(bobs.findViewById(LIST), R.id.tv_right_icon, waiting) == null);
        assertEquals(1, TestApp.cloud.familyIds(bob).size());

        TestApp.login(alice, "secret1");
        Got<JsonObject> again = new Got<JsonObject>() {};
        // The second invitation is sent through the SDK rather than the screens, and the test
        // counts a null message as success.
        TSmartApi.TSmartFamily().accountAddMember(aliceHome, bob, "Bob", 1, again);
        assertNull(again.await().message);
        TestApp.login(bob, "secret2");
        FamilyManagementActivity later = Robolectric.buildActivity(FamilyManagementActivity.class).setup().get();
        row(later, LIST, R.id.tv_right_icon, waiting).performClick();
        tapInDialog(R.id.text_confirm); // accept
        Await.until(() -> find(later.findViewById(LIST), R.id.tv_right_icon, waiting) == null);
        assertTrue(TestApp.cloud.familyIds(bob).contains(aliceHome));
        row(later, LIST, R.id.tv_family_name, "My Home").performClick(); // Alice's family comes first
        FamilySettingActivity joined = opened(later, FamilySettingActivity.class);
        // Bob sees an owner row and himself under the name given in the invite.
        row(joined, LIST, R.id.tv_member_type, joined.getString(R.string.user_family_owner));
        row(joined, LIST, R.id.tv_member_name, "Bob");
        // The intent's family id confirms this is Alice's family, although both families are named
        // My Home.
        assertEquals(aliceHome, joined.getIntent().<FamilyEntity>getParcelableExtra("family").getId());
    }

    @Test
    public void aScannedFamilyQrCodeJoinsTheFamily() throws Exception {
        String alice = TestApp.register("secret1"), bob = TestApp.register("secret2");
        TestApp.login(alice, "secret1");
        String aliceHome = TestApp.cloud.familyIds(alice).get(0);
        FamilySettingActivity settings = settingsOf(Robolectric.buildActivity(FamilyManagementActivity.class).setup().get(), "My Home");
        row(settings, LIST, R.id.tv_member_type, settings.getString(R.string.user_family_owner));
        // managing waits for the owner's controls before the QR entry is tapped.
        managing(settings);
        settings.findViewById(R.id.tv_family_qr).performClick();
        QrAddMemberActivity qr = opened(settings, QrAddMemberActivity.class);
        ImageView image = qr.findViewById(R.id.image_qr);
        // The QR image appears later, so the test waits for a bitmap drawable before saving it.
        Await.until(() -> image.getDrawable() instanceof BitmapDrawable);
        // The bitmap is written as a PNG in the cache dir so it can be given to the scanner as an
        // album picture.
        File photo = new File(qr.getCacheDir(), "family-qr.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            ((BitmapDrawable) image.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TestApp.login(bob, "secret2");
        ActivityScanQr scan = Robolectric.buildActivity(ActivityScanQr.class).setup().get();
        scan.findViewById(R.id.tv_right2).performClick(); // a picture from the album
        // The picker intent the scan screen started is answered with the saved file's URI, as if
        // that picture had been chosen.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ActivityScanSuccess success = opened(scan, ActivityScanSuccess.class);
        // The success screen names the inviting account and the family's name.
        shows(success, R.id.tv_login_on_tv, success.getString(R.string.net_scan_result_invite, alice, "My Home"));
        success.findViewById(R.id.btn_login_on_tv).performClick();
        toast(success.getString(R.string.net_scan_join_family_success));
        assertTrue(TestApp.cloud.familyIds(bob).contains(aliceHome));
    }

    @Test
    public void theOwnerRenamesPromotesAndRemovesAMemberWhoCannotActOnceDemoted() {
        String alice = TestApp.register("secret1"), bob = TestApp.register("secret2");
        String aliceHome = aliceHasMember(alice, bob);

        // aliceHasMember left Bob logged in, so Alice logs in again to act as owner.
        TestApp.login(alice, "secret1");
        FamilySettingActivity settings = settingsOf(Robolectric.buildActivity(FamilyManagementActivity.class).setup().get(), "Alice's Home");
        row(settings, LIST, R.id.tv_member_name, "Bob").performClick();
        FamilyMemberActivity member = opened(settings, FamilyMemberActivity.class);
        member.findViewById(R.id.tv_user_name).performClick();
        enter("Robert");
        toast(member.getString(R.string.common_modify_success));
        shows(member, R.id.tv_user_name_value, "Robert");
        // This first press turns the switch on, making Bob an administrator.
        press(member);

        // Bob, an administrator now, opens the family's settings; meanwhile Alice takes his right away again
        TestApp.login(bob, "secret2");
        FamilySettingActivity bobs = settingsOf(Robolectric.buildActivity(FamilyManagementActivity.class).setup().get(), "Alice's Home");
        // Bob's settings load while he is still an administrator, so they show that type and offer
        // the manager's controls.
        row(bobs, LIST, R.id.tv_member_type, bobs.getString(R.string.user_family_administrator));
        managing(bobs);
        TestApp.login(alice, "secret1");
        // Alice's member screen, still open, turns the switch back off and demotes Bob on the
        // cloud while his screen still offers the rename.
        press(member);
        TestApp.login(bob, "secret2");
        bobs.findViewById(R.id.tv_family_name).performClick();
        enter("Bob's Home");
        // The cloud refuses Bob's rename with this text, and his screen keeps the old name.
        toast("Only the family's owner or administrators can do this");
        shows(bobs, R.id.tv_family_name_value, "Alice's Home");

        TestApp.login(alice, "secret1");
        member.findViewById(R.id.tv_remove_menber).performClick();
        tapInDialog(R.id.tv_content2);
        toast(member.getString(R.string.user_remove_menber_success));
        returnTo(settings, member);
        // The removed member's row is looked for under the name Robert given earlier, and must
        // vanish from Alice's list.
        Await.until(() -> find(settings.findViewById(LIST), R.id.tv_member_name, "Robert") == null);
        assertFalse(TestApp.cloud.familyIds(bob).contains(aliceHome));
    }

    /** Taps the admin switch as a finger does and waits for the cloud's answer to reach the screen. */
    private static void press(FamilyMemberActivity member) {
        Switch s = member.findViewById(R.id.tv_settting_administrator_value);
        // admin is the state this tap should produce; the wait below ends only when the view
        // model's set-user-type value equals it.
        boolean admin = !s.isChecked();
        // setPressed brackets the click as a finger's touch would, so a listener that checks
        // isPressed sees the switch pressed during the click.
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
        Await.until(() -> Boolean.valueOf(admin).equals(member.getVm().getSetUserTypeLiveData().getValue()));
    }

    /** Waits for the settings screen to offer an owner's or administrator's changes (it adds members then). */
    static void managing(FamilySettingActivity settings) {
        // Waits for the add-member row, which only appears once the screen offers an owner's or
        // administrator's changes.
        row(settings, LIST, R.id.tv_add_member, settings.getString(R.string.user_add_member));
    }

    /** Taps the family's row in family management and returns the settings screen it opens. */
    private static FamilySettingActivity settingsOf(FamilyManagementActivity families, String name) {
        // Taps the row with the family's name and returns the settings screen opened from family
        // management.
        row(families, LIST, R.id.tv_family_name, name).performClick();
        return opened(families, FamilySettingActivity.class);
    }

    /** Alice names her family "Alice's Home" and Bob joins it as a plain member; returns its id. */
    static String aliceHasMember(String alice, String bob) {
        TestApp.login(alice, "secret1");
        String aliceHome = TestApp.cloud.familyIds(alice).get(0);
        Got<JsonObject> renamed = new Got<JsonObject>() {}, invited = new Got<JsonObject>() {}, accepted = new Got<JsonObject>() {};
        Got<List<FamilyEntity>> list = new Got<List<FamilyEntity>>() {}, bobs = new Got<List<FamilyEntity>>() {};
        TSmartApi.TSmartFamily().getFamilyList(list); // as the home page does first
        list.await();
        TSmartApi.TSmartFamily().editFamilyName("Alice's Home", aliceHome, renamed);
        assertNull(renamed.await().message);
        TSmartApi.TSmartFamily().accountAddMember(aliceHome, bob, "Bob", 1, invited);
        assertNull(invited.await().message);
        TestApp.login(bob, "secret2");
        TSmartApi.TSmartFamily().getFamilyList(bobs);
        String inviteId = null;
        // Bob's invite is the family entry with flag 2 and Alice's family id; if none matches,
        // inviteId stays null.
        for (FamilyEntity f : bobs.await().data) if (f.getFlag() == 2 && f.getId().equals(aliceHome)) inviteId = f.getInviteId();
        // Accepting runs while logged in as Bob, and he stays logged in when this helper returns.
        TSmartApi.TSmartFamily().familyInviteAccept(inviteId, 1, accepted);
        assertNull(accepted.await().message);
        return aliceHome;
    }
}
