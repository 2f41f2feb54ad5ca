/*
 * Exercises the family settings screens against TestApp.cloud: renaming and locating a family
 * while the home page's weather follows it, and leaving a family as a member versus as its owner.
 * Accounts come from TestApp.register and login, and membership is set up through
 * MemberJobsTest.aliceHasMember, so these tests share that helper and managing with the member
 * tests. The location test first fixes the phone's GPS position and Geocoder answer in
 * phoneIsAtOsakaCastle, then expects the location screens and the home page to show what the
 * geocoder and the cloud return for that spot. The home page is built before the family screens
 * and stays open so that its later values can be checked.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.family.FamilyLocationActivity;
import com.velrivik.tsmart.user.ui.family.FamilyManagementActivity;
import com.velrivik.tsmart.user.ui.family.FamilySettingActivity;
import com.velrivik.tsmart.user.ui.family.LocationSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A family's settings and leaving a family, from family management against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FamilyJobsTest {
    /**
     * Id of the list container that holds the rows on both family management and family settings.
     */
    private static final int LIST = R.id.xrv_list_content_container;

    @Test
    public void theFamilyIsRenamedAndLocatedAndTheHomePageShowsItsWeather() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String product = TestApp.cloud.addProduct("Water heater", "GQ-1650", "NQ1650", 1);
        // The account's first family and its first room get one device, so the settings screen
        // shows a device count of 1.
        TestApp.cloud.addDevice(familyId, TestApp.cloud.roomIds(familyId).get(0), product, "uid-fam-1", "Heater");
        // The position is fixed before the home page is built, and the test waits until the home
        // page shows its location setting view.
        phoneIsAtOsakaCastle();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Await.until(() -> home.findViewById(R.id.text_setting_location).getVisibility() == View.VISIBLE);

        FamilyManagementActivity families = Robolectric.buildActivity(FamilyManagementActivity.class).setup().get();
        row(families, LIST, R.id.tv_family_name, "My Home").performClick();
        FamilySettingActivity settings = opened(families, FamilySettingActivity.class);
        shows(settings, R.id.tv_device_num_value, settings.getString(R.string.user_device_num, 1));
        row(settings, LIST, R.id.tv_member_type, settings.getString(R.string.user_family_owner));
        // managing waits for the add-member row, the sign that the owner's controls have loaded,
        // before the rename is tried.
        MemberJobsTest.managing(settings);
        settings.findViewById(R.id.tv_family_name).performClick();
        enter("Seaside House");
        toast(settings.getString(R.string.common_modify_success));
        shows(settings, R.id.tv_family_name_value, "Seaside House");

        settings.findViewById(R.id.tv_family_location).performClick();
        FamilyLocationActivity location = opened(settings, FamilyLocationActivity.class);
        shows(location, R.id.text_location, "OsakaChuo"); // where the phone is
        location.findViewById(R.id.text_location).performClick();
        LocationSearchActivity search = opened(location, LocationSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("Osaka Castle");
        // The search lists the geocoder's feature name; picking it and returning puts that name on
        // the location screen.
        row(search, R.id.rv_search, R.id.tv_location, "Osaka Castle").performClick();
        returnTo(location, search);
        shows(location, R.id.text_location, "Osaka Castle");
        location.findViewById(R.id.tv_right2).performClick();
        // The right-hand action finishes the location screen, and the settings value is checked
        // only after it has finished.
        Await.until(location::isFinishing);
        shows(settings, R.id.tv_family_location_value, "OsakaChuo");

        // The home page built at the start now shows weather for the saved spot without being
        // rebuilt.
        shows(home, R.id.tv_weather_value, "Cloudy");
        shows(home, R.id.tv_temp_value, "19℃");
        shows(home, R.id.tv_humidity_value, "62%");
        shows(home, R.id.tv_location, "Chuo");
        Got<List<FamilyEntity>> list = new Got<List<FamilyEntity>>() {};
        TSmartApi.TSmartFamily().getFamilyList(list);
        assertEquals("Seaside House", list.await().data.get(0).getFamilyName());
        // The cloud returns the latitude as text; parsed, it must equal the phone's fix within
        // 1e-9.
        assertEquals(34.6873, Double.parseDouble(list.data.get(0).getLatotide()), 1e-9);
    }

    @Test
    public void aMemberLeavesAFamilyButTheOwnerCannot() {
        String alice = TestApp.register("secret1"), bob = TestApp.register("secret2");
        // aliceHasMember ends logged in as Bob, who then holds his own My Home and Alice's Home.
        MemberJobsTest.aliceHasMember(alice, bob);

        FamilyManagementActivity families = Robolectric.buildActivity(FamilyManagementActivity.class).setup().get();
        row(families, LIST, R.id.tv_family_name, "My Home").performClick();
        FamilySettingActivity own = opened(families, FamilySettingActivity.class);
        row(own, LIST, R.id.tv_member_type, own.getString(R.string.user_family_owner));
        // In his own family Bob is the owner, and the leave row there opens a dialog refusing to
        // let him leave.
        row(own, LIST, R.id.tv_leave_family, own.getString(R.string.user_confirm_leave_family)).findViewById(R.id.tv_leave_family).performClick();
        Dialog cannot = ShadowDialog.getLatestDialog();
        assertEquals(own.getString(R.string.user_unable_leave_family), ((TextView) cannot.findViewById(R.id.text_title)).getText().toString());
        assertEquals(own.getString(R.string.user_unable_leave_family_hint), ((TextView) cannot.findViewById(R.id.text_content)).getText().toString());
        tapInDialog(R.id.text_cancel);
        // The owner's settings screen is finished by hand so that family management is back on top
        // for the next tap.
        own.finish();

        row(families, LIST, R.id.tv_family_name, "Alice's Home").performClick();
        FamilySettingActivity joined = opened(families, FamilySettingActivity.class);
        row(joined, LIST, R.id.tv_leave_family, joined.getString(R.string.user_confirm_leave_family)).findViewById(R.id.tv_leave_family).performClick();
        tapInDialog(R.id.tv_content2);
        toast(joined.getString(R.string.user_leave_family_success));
        returnTo(families, joined);
        // The joined family's row must disappear once the cloud has removed Bob, while his own
        // family stays listed.
        Await.until(() -> find(families.findViewById(LIST), R.id.tv_family_name, "Alice's Home") == null);
        row(families, LIST, R.id.tv_family_name, "My Home");
        assertEquals(1, TestApp.cloud.familyIds(bob).size());
    }

    /** The phone's position, and what its Geocoder answers for it and for a search by name. */
    private static void phoneIsAtOsakaCastle() {
        Context app = RuntimeEnvironment.getApplication();
        // The fine-location permission is granted on the application so the app may read the GPS
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.6873);
        fix.setLongitude(135.5262);
        fix.setTime(1);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled before the fix is simulated, and that fix carries the same
        // coordinates as the castle address below.
        shadowOf(lm).simulateLocation(fix);
        Address castle = new Address(Locale.ENGLISH);
        castle.setFeatureName("Osaka Castle");
        castle.setAddressLine(0, "1-1 Osakajo, Chuo, Osaka");
        castle.setCountryName("Japan");
        castle.setAdminArea("Osaka");
        castle.setLocality("Osaka");
        castle.setSubLocality("Chuo");
        castle.setLatitude(34.6873);
        castle.setLongitude(135.5262);
        // The geocoder obtained through GeocodeSearch.geocoder with English answers lookups with
        // this single address.
        shadowOf(GeocodeSearch.geocoder(app, "en")).setFromLocation(Collections.singletonList(castle));
    }
}
