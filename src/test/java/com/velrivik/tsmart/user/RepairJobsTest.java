/*
 * Robolectric tests that drive the repair screens (list, create/edit form, device picker, detail)
 * and then read back what reached TestApp.cloud. The @Before step registers and logs in one
 * account, adds a product and one device, enables location with a GPS fix, and gives the geocoder
 * a single address, so the form's address tip resolves to ADDRESS. Each test starts screens by
 * taking the next started intent from the caller's shadow and building that activity, and hands
 * results back by hand. RecyclerView rows are only read after a forced measure, layout and
 * main-looper idle, which the helpers repeat inside Await.until polls. The server side is checked
 * through TSmartApi detail calls and cloud.repairPhotos rather than through the screens alone.
 */
package com.velrivik.tsmart.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.velrivik.base.view.InputLayoutView;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.user.ui.repair.RepairCreateActivity;
import com.velrivik.tsmart.user.ui.repair.RepairDetailActivity;
import com.velrivik.tsmart.user.ui.repair.RepairListActivity;
import com.velrivik.tsmart.user.ui.repair.RepairSelectDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The repair-ticket jobs through the repair screens against the stand-in cloud: a new ticket from the empty list
 * (device picked over two families, located address, two photos), a ticket's detail and its edit, and the list in the
 * cloud's order refreshed after a new ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RepairJobsTest {
    /**
     * The single geocoder result set in setup; fillIn waits for the address field to show it, and
     * the sent addr and the detail screen's address are compared against it.
     */
    private static final String ADDRESS = "1-1 Chiyoda, Tokyo";
    /**
     * Its shadow grants the location permission, and its cache dir holds the pictures written by
     * picture().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew before each test: the logged-in account name, the product id, and the id of the
     * device named "Kitchen heater".
     */
    private String account, product, heater;

    @Before
    public void accountWithADeviceAndALocatedPhone() {
        // Registering and then logging in means the screens and the helpers' TSmartApi calls all
        // run as this account.
        account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String home = TestApp.cloud.familyIds(account).get(0);
        // The product name "Noritz GQ" is what list rows show as the device name and what the
        // detail screen shows as the service content.
        product = TestApp.cloud.addProduct("Water heater", "Noritz GQ", "5001", 3);
        // The device goes into the first room of the account's first family; tickets made by
        // ticket() and the list test name this device.
        heater = TestApp.cloud.addDevice(home, TestApp.cloud.roomIds(home).get(0), product, "uid-r1", "Kitchen heater");

        // Granted up front so the address tip can read the location without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setTime(1);
        // Location and the GPS provider are enabled before the fix is fed, so the screen can get
        // this fix when it asks for the location.
        shadowOf(lm).simulateLocation(fix);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, ADDRESS);
        List<Address> found = new ArrayList<>();
        found.add(address);
        // The reverse lookup of the fix then yields this one-element list, whose first line is
        // ADDRESS.
        shadowOf(GeocodeSearch.geocoder(app, ServiceSettings.ENGLISH)).setFromLocation(found);
    }

    @Test
    public void createATicketFromTheEmptyList() throws Exception {
        // A second family makes the picker show three tabs: all devices, the first family and this
        // one; the cabin device is added with an empty room id.
        String holiday = TestApp.cloud.addFamily(account, "Holiday home");
        String cabin = TestApp.cloud.addDevice(holiday, "", product, "uid-r2", "Cabin heater");
        ActivityController<RepairListActivity> list = Robolectric.buildActivity(RepairListActivity.class).setup();
        View now = list.get().findViewById(R.id.text_now_repair);
        // Each poll lays out and idles the looper, so the empty-list button becomes visible once
        // the list has loaded with no rows.
        Await.until(() -> {
            layout(list.get());
            return now.isShown();
        });
        now.performClick();
        RepairCreateActivity create = open(list.get(), RepairCreateActivity.class);

        // a form without device, contact, address and fault is refused by the screen
        create.findViewById(R.id.btn_repair_submit).performClick();
        // Submitting before any field is filled must raise the fill-all toast and leave the form
        // open.
        assertEquals(create.getString(R.string.user_repair_fill_all), ShadowToast.getTextOfLatestToast());

        // the device picker: all devices of both families, then one family's tab
        create.findViewById(R.id.tv_repair_device).performClick();
        // The picker is started for a result; its intent builds the picker, and the same intent is
        // used later to return the result.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        RepairSelectDeviceActivity select = Robolectric.buildActivity(RepairSelectDeviceActivity.class, pick.intent).setup().get();
        TabLayout tabs = select.findViewById(R.id.tab_layout);
        // page() returns null until tab 0's fragment has a view, and texts() turns null into an
        // empty list, so the poll simply keeps waiting.
        Await.until(() -> tabs.getTabCount() == 3 && texts(page(select, 0), R.id.tv_title).size() == 2);
        assertEquals(Arrays.asList("Kitchen heater", "Cabin heater"), texts(page(select, 0), R.id.tv_title));
        // Tab titles show as six characters followed by "...", e.g. "All de" + "..." and "Holida"
        // + "...".
        assertEquals("All de...|My Hom...|Holida...", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText()
                + "|" + tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        // Tab 2 is the Holiday home family, so only the cabin device may be listed there.
        Await.until(() -> texts(page(select, 2), R.id.tv_title).equals(Collections.singletonList("Cabin heater")));
        row(page(select, 2), R.id.tv_title, "Cabin heater").performClick();
        assertTrue(select.isFinishing());
        // The picker's own result code and result intent are handed to the create screen by hand,
        // as if the picker had returned to it.
        shadowOf(create).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Cabin heater", text(create, R.id.tv_repair_device));

        fillIn(create, "No hot water");
        // Random pixels hardly compress: 900 x 900 x 4 bytes = 3,240,000 bytes raw, against 64 x
        // 64 x 4 = 16,384 bytes, so the two PNGs land on either side of 2048 KB.
        File big = picture("big.png", 900), small = picture("small.png", 64); // over and under Luban's 2048 KB
        // The last argument is the photo count the grid must reach, so the second photo waits for
        // a grid of 2.
        addPhoto(create, big, 1);
        addPhoto(create, small, 2);
        submit(create);

        // Pausing and resuming the list is what makes it load again and show the new ticket.
        list.pause().resume();
        List<String> ids = await(list, 1);
        View row = row(list.get().findViewById(R.id.xrv_list_content_container), R.id.text_service_number_value, ids.get(0));
        assertEquals("Noritz GQ", text(row, R.id.text_device_name));
        assertEquals(create.getString(R.string.user_untreated), text(row, R.id.text_status));
        RepairBillEntity sent = detail(ids.get(0));
        assertEquals(cabin, sent.getDeviceId());
        // Joining address, address detail and fault with "|" checks all three in one assertion.
        assertEquals(ADDRESS + "|Room 3|No hot water", sent.getAddr() + "|" + sent.getAddrDetail() + "|" + sent.getFaultDesc());
        List<byte[]> photos = TestApp.cloud.repairPhotos(ids.get(0));
        assertEquals(2, photos.size());
        assertEquals(0xd8, photos.get(0)[1] & 0xff); // the big one as Luban's JPEG, smaller
        assertTrue(photos.get(0).length < big.length());
        // A picture under the size limit reaches the cloud byte for byte, so only its length needs
        // comparing.
        assertEquals(small.length(), photos.get(1).length); // the small one as it was
    }

    @Test
    public void detailShowsTheTicketAndEditingChangesIt() throws Exception {
        // The ticket is made through the SDK with one 64-px photo, contact Hanako and the kitchen
        // heater, so that the edit below has a saved photo to delete.
        String id = ticket("No hot water", picture("old.png", 64));
        ActivityController<RepairListActivity> list = Robolectric.buildActivity(RepairListActivity.class).setup();
        await(list, 1);
        View row = row(list.get().findViewById(R.id.xrv_list_content_container), R.id.text_service_number_value, id);
        row.performClick();
        RepairDetailActivity detail = open(list.get(), RepairDetailActivity.class);
        // The screen's fields are only read once its view model holds the loaded ticket.
        Await.until(() -> detail.getVm().getRepairBillDetailLiveData().getValue() != null);
        assertEquals(id, text(detail, R.id.text_service_number_value));
        assertEquals("Kitchen heater", text(detail, R.id.text_device_name_value));
        assertEquals("Noritz GQ", text(detail, R.id.text_service_content_value));
        // The address value is addr and addrDetail joined with no separator: ADDRESS + "Room 3".
        assertEquals(ADDRESS + "Room 3", text(detail, R.id.text_service_address_value));
        // Contact name and phone are joined by one space.
        assertEquals("Hanako 13800138000", text(detail, R.id.text_service_user_info));
        assertEquals(detail.getString(R.string.user_untreated), text(detail, R.id.text_status));

        // The edit icon sits on the same list row; the list is still the activity that starts the
        // edit screen.
        row.findViewById(R.id.image_repair_edit).performClick();
        RepairCreateActivity edit = open(list.get(), RepairCreateActivity.class);
        Await.until(() -> edit.getVm().getRepairBillDetailLiveData().getValue() != null);
        assertEquals("No hot water", ((InputLayoutView) edit.findViewById(R.id.input_repair_fault)).getText());
        assertEquals("Kitchen heater", text(edit, R.id.tv_repair_device));
        ((InputLayoutView) edit.findViewById(R.id.input_repair_fault)).setText("Water only lukewarm");
        ((InputLayoutView) edit.findViewById(R.id.input_repair_linkman)).setText("Taro");
        RecyclerView grid = edit.findViewById(R.id.rv_repair_image); // the saved photo shows and is deleted
        Await.until(() -> {
            layout(edit);
            return grid.getChildCount() == 1;
        });
        // Clicking the saved photo asks for confirmation; confirming removes it, so the grid
        // adapter is left with no items.
        grid.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        File added = picture("new.png", 48);
        // The count is 1 because the grid was emptied by the deletion above.
        addPhoto(edit, added, 1);
        submit(edit);

        RepairBillEntity changed = detail(id);
        // The device is not re-picked during the edit, so the ticket keeps the heater id while the
        // contact and fault change.
        assertEquals("Taro|Water only lukewarm|" + heater, changed.getLinkman() + "|" + changed.getFaultDesc() + "|" + changed.getDeviceId());
        List<byte[]> photos = TestApp.cloud.repairPhotos(id);
        assertEquals(1, photos.size());
        // Only the newly added photo remains, and it is unchanged.
        assertEquals(added.length(), photos.get(0).length);
    }

    @Test
    public void listFollowsTheCloudAndRefreshesAfterANewTicket() throws Exception {
        // Made one after the other, so the second ticket is the newer one.
        String first = ticket("No hot water"), second = ticket("Error 11");
        ActivityController<RepairListActivity> list = Robolectric.buildActivity(RepairListActivity.class).setup();
        // The list shows the cloud's order, newest first.
        assertEquals(Arrays.asList(second, first), await(list, 2));

        // The toolbar action opens the create form even when the list already has rows.
        list.get().findViewById(R.id.tv_right2).performClick();
        RepairCreateActivity create = open(list.get(), RepairCreateActivity.class);
        create.findViewById(R.id.tv_repair_device).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // The picker is skipped: a result is built directly with the deviceId and deviceName
        // extras the form reads from the picker.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("deviceId", heater).putExtra("deviceName", "Kitchen heater"));
        fillIn(create, "Leaking");
        submit(create);

        list.pause().resume();
        List<String> ids = await(list, 3);
        // The new ticket takes the top row, and the two older tickets keep their order below it.
        assertEquals(Arrays.asList(second, first), ids.subList(1, 3));
        assertEquals("Leaking", detail(ids.get(0)).getFaultDesc());
    }

    // ------------------------------------------------------------------ helpers

    /** A ticket made through the SDK as the create screen makes it. */
    private String ticket(String fault, File... photos) {
        // await blocks until the reply arrives; a null message is taken as success, and data
        // carries the reply, here the new ticket's id.
        Got<JsonObject> made = new Got<JsonObject>() {};
        TSmartApi.TSmartOther().repairBillCreate("Hanako", "13800138000", ADDRESS, "Room 3", heater, fault, "",
                Arrays.asList(photos), made);
        assertNull(made.await().message);
        return made.data.get("id").getAsString();
    }

    private static RepairBillEntity detail(String id) {
        // Reads the ticket back through the SDK as the server returns it, independent of any
        // screen.
        Got<RepairBillEntity> got = new Got<RepairBillEntity>() {};
        TSmartApi.TSmartOther().repairBillDetail(id, got);
        assertNull(got.await().message);
        return got.data;
    }

    /** Contact, the located address (location tip, "agree"), its detail and the fault. */
    private static void fillIn(RepairCreateActivity create, String fault) {
        ((InputLayoutView) create.findViewById(R.id.input_repair_linkman)).setText("Hanako");
        ((InputLayoutView) create.findViewById(R.id.input_repair_phone)).setText("13800138000");
        // Clicking the address field shows the location tip; confirming it lets the screen locate
        // and geocode, and the poll waits for ADDRESS to appear in the field.
        create.findViewById(R.id.tv_repair_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        Await.until(() -> ADDRESS.equals(text(create, R.id.tv_repair_address)));
        ((InputLayoutView) create.findViewById(R.id.input_repair_address_detail)).setText("Room 3");
        ((InputLayoutView) create.findViewById(R.id.input_repair_fault)).setText(fault);
    }

    /** Picks a gallery picture as the picker hands it back, and waits for it in the photo grid. */
    private static void addPhoto(RepairCreateActivity create, File picture, int count) {
        create.findViewById(R.id.tv_repair_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker's answer is a file: Uri for the picture, returned with RESULT_OK.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView grid = create.findViewById(R.id.rv_repair_image);
        Await.until(() -> grid.getAdapter().getItemCount() == count);
    }

    private static void submit(RepairCreateActivity create) {
        create.findViewById(R.id.btn_repair_submit).performClick();
        // The form finishes only after a successful submit, so a failed submit times out here
        // instead of passing.
        Await.until(create::isFinishing);
        assertEquals(create.getString(R.string.user_repair_success), ShadowToast.getTextOfLatestToast());
    }

    /** The ticket numbers the list shows, once it shows that many. */
    private static List<String> await(ActivityController<RepairListActivity> list, int count) {
        // Only laid-out children are read, so the count is the rows visible in the 1080 x 1920
        // window.
        RecyclerView rows = list.get().findViewById(R.id.xrv_list_content_container);
        Await.until(() -> {
            layout(list.get());
            return texts(rows, R.id.text_service_number_value).size() == count;
        });
        return texts(rows, R.id.text_service_number_value);
    }

    /** The device list of one tab of the device picker. */
    private static RecyclerView page(RepairSelectDeviceActivity select, int tab) {
        // A layout pass comes first so that the pager's fragments have views before they are read.
        layout(select);
        ViewPager pager = select.findViewById(R.id.vp_content);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // Null while the tab's fragment has no view yet; the callers poll until it has one.
        return page == null ? null : page.findViewById(R.id.xrv_list_content_container);
    }

    /** The screen that {@code from} started, as Robolectric starts it. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started some other screen.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A null list, such as a page not yet created, gives an empty list rather than an error.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null) texts.add(tv.getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) return list.getChildAt(i);
        }
        // Thrown when no visible row carries the text, which fails the test with the missing text
        // in its message.
        throw new AssertionError("no row " + text);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        TextView tv = v.findViewById(id);
        // Null when the view has no TextView with this id.
        return tv == null ? null : tv.getText().toString();
    }

    private static void layout(Activity a) {
        View v = a.getWindow().getDecorView();
        // Exact 1080 x 1920 specs give every screen the same size, so RecyclerViews bind their
        // visible rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        // Idling the main looper runs the work the screens have posted, such as adapter updates
        // and callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gallery picture: a bitmap of random pixels (side x side) written as PNG to the app's cache. */
    private File picture(String name, int side) throws Exception {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int[] px = new int[side * side];
        // Seeding with the side makes each size always yield the same pixels, so the pictures and
        // their sizes repeat from run to run.
        Random r = new Random(side);
        // OR-ing in 0xff000000 makes every pixel fully opaque.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt();
        b.setPixels(px, 0, side, 0, 0, side, side);
        File f = new File(app.getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
