package com.velrivik.setupnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrivik.base.CommonWebPageActivity;
import com.velrivik.base.constant.Constant;
import com.velrivik.devicelist.ui.scan.ActivityScanQr;
import com.velrivik.host.Screens;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.setupnet.ui.ActivityAddDevice;
import com.velrivik.setupnet.ui.ActivityNetBindFail;
import com.velrivik.setupnet.ui.ActivityNetBindSuccess;
import com.velrivik.setupnet.ui.ActivityNetConnecting;
import com.velrivik.setupnet.ui.ActivityNetFirst;
import com.velrivik.setupnet.ui.ActivityNetSecond;
import com.velrivik.setupnet.ui.ActivityScanWifi;
import com.velrivik.setupnet.ui.HoneycombActivity;
import com.velrivik.setupnet.ui.HoneycombBindActivity;
import com.velrivik.setupnet.ui.MainActivity;
import com.velrivik.setupnet.ui.bluetooth.ActivityBleNetConnecting;
import com.velrivik.setupnet.ui.bluetooth.BleFirstActivity;
import com.velrivik.setupnet.ui.bluetooth.BleSecondActivity;
import com.velrivik.setupnet.ui.bluetooth.BleThirdActivity;
import com.velrivik.stubs.device.ApDeviceStandIn;
import com.velrivik.stubs.device.BleDeviceStandIn;
import com.velrivik.stubs.device.CellularDeviceStandIn;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.app.ui.HomePageActivity;
import com.velrivik.tsmart.setupnet.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Adding a device, from the home screen's "+" on a room through the catalogue and each path's set-up screens to the
 * device in that room: a Wi-Fi device through its hotspot (local TCP), one whose router refuses the password, a
 * Bluetooth one, a cellular one by its QR label; and the module's test page binding by uid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AddDeviceTest {
    private static final String ROUTER = "HomeNet", ROUTER_PASSWORD = "router-pass";
    /**
     * chooseProduct and roomDevices both wait for exactly two tabs before selecting this index.
     */
    private static final int ROOM_TAB = 1; // the family's own room; tab 0 lists all devices

    private final List<Runnable> off = new ArrayList<>();

    @After
    public void switchOff() {
        // Runs the actions in the order the test added them.
        off.forEach(Runnable::run);
        EventBus.getDefault().removeAllStickyEvents(); // the family and room the home screen handed on
    }

    @Test
    public void wifiDeviceIsSetUpThroughItsHotspotAndShowsInTheRoom() throws Exception {
        String product = TestApp.cloud.addProduct("Water heater", "Heater H1", "4001", 3);
        // Step 1 of the product's guide; its first text is what the second Wi-Fi screen must show
        // in text_tips.
        TestApp.cloud.addSetupStep(product, 1, null, "Hold the reset key until the light blinks", "It blinks");
        ApDeviceStandIn device = new ApDeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "ap-uid-1", ROUTER, ROUTER_PASSWORD).setupMode();
        // Registered right after the start so the device is stopped even if a later step throws.
        off.add(device::off);

        // The hotspot name is passed so the fake scan lists it beside the router.
        ActivityNetSecond second = toSecondStep("Heater H1", ROUTER_PASSWORD, device.hotspotName());
        // Polls because the guide text comes from the cloud after the screen has opened.
        Await.until(() -> "Hold the reset key until the light blinks".contentEquals(((TextView) second.findViewById(R.id.text_tips)).getText()));
        // The controller is kept so the test can tear the connecting screen down itself and then
        // check what it released.
        ActivityController<ActivityNetConnecting> connecting = throughHotspot(second, device.hotspotName());

        // The success page's start-use button leads to the home screen that is read at the end.
        Screens.next(ActivityNetBindSuccess.class).findViewById(R.id.btn_start_use).performClick();
        ConnectivityManager networks = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network id 1 is the one handed to every callback the app registered while connecting.
        Network router = ShadowNetwork.newInstance(1);
        shadowOf(networks).getNetworkCallbacks().forEach(c -> c.onAvailable(router)); // the system hands over the networks asked for
        // The app binds the whole process to the network it was handed, so its traffic leaves over
        // that network.
        assertEquals(router, networks.getBoundNetworkForProcess());
        connecting.pause().stop().destroy(); // the setup's network requests and the process's binding end with it
        // No callbacks remain: every request registered during setup was unregistered when the
        // screen was destroyed.
        assertTrue(shadowOf(networks).getNetworkCallbacks().isEmpty());
        assertNull(networks.getBoundNetworkForProcess());
        // joined() gives the device's record once it is on the router; the failure test expects
        // null there.
        assertTrue(device.joined().isOnline());
        // Only ROOM_TAB is read, the room chooseProduct selected before tapping "+".
        assertEquals(List.of("Heater H1"), roomDevices(Screens.next(HomePageActivity.class), ROOM_TAB));
    }

    @Test
    public void aRouterRefusingThePasswordEndsOnTheFailurePageWithTheProductsHelp() throws Exception {
        String product = TestApp.cloud.addProduct("Water heater", "Heater H2", "4002", 3);
        TestApp.cloud.addSetupStep(product, 1, null, "Hold the reset key", "Done");
        // Step 3 holds the text the failure page shows; setSetupHelp gives the address behind its
        // help link.
        TestApp.cloud.addSetupStep(product, 3, null, "Check the router's password and try again", "Try again");
        TestApp.cloud.setSetupHelp(product, "https://help.example/heater-h2");
        ApDeviceStandIn device = new ApDeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "ap-uid-2", ROUTER, ROUTER_PASSWORD).setupMode();
        off.add(device::off);

        // The wrong password reaches the device, which cannot join the router, so the flow ends on
        // the failure page.
        throughHotspot(toSecondStep("Heater H2", "not-the-password", device.hotspotName()), device.hotspotName());

        ActivityNetBindFail fail = Screens.next(ActivityNetBindFail.class);
        TextView tips = fail.findViewById(R.id.tv_net_bind_fail_1);
        // Waits for the step 3 text, fetched for this product after the page opens.
        Await.until(() -> "Check the router's password and try again".contentEquals(tips.getText()));
        TextView help = fail.findViewById(R.id.tv_net_bind_fail_help);
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        // Tapping the first clickable span must open the web page with the product's help address
        // as its intent extra.
        assertEquals("https://help.example/heater-h2", Screens.next(CommonWebPageActivity.class).getIntent().getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL));
        assertNull(device.joined());
    }

    @Test
    public void wifiDeviceIsSetUpOverBluetoothAndShowsInTheRoom() {
        String product = TestApp.cloud.addProduct("Water heater", "Heater B1", "4003", 3);
        BleDeviceStandIn device = new BleDeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, 4003,
                new byte[]{(byte) 0xA4, (byte) 0xC1, 0x38, 0, 0, 3}, ROUTER, ROUTER_PASSWORD).advertise();
        off.add(device::off);
        // Permissions and the adapter must be ready before any Bluetooth screen opens.
        bluetoothOn();

        toSecondStep("Heater B1", ROUTER_PASSWORD).findViewById(R.id.btn_next).performClick(); // the Bluetooth way
        Screens.next(BleSecondActivity.class);
        // Without this the search screen would stay open and the connecting screen would never
        // start.
        searchRunsOut();
        Screens.next(ActivityBleNetConnecting.class);

        Screens.next(ActivityNetBindSuccess.class).findViewById(R.id.btn_start_use).performClick();
        assertTrue(device.joined().isOnline());
        assertEquals(List.of("Heater B1"), roomDevices(Screens.next(HomePageActivity.class), ROOM_TAB));
    }

    @Test
    public void bluetoothOnlyDeviceIsFoundFromItsOwnFirstStepAndBound() {
        // This product's flow starts at BleFirstActivity, built below from the intent
        // chooseProduct returns.
        String product = TestApp.cloud.addProduct("Lock", "Lock L1", "5001", 6);
        TestApp.cloud.addSetupStep(product, 1, null, "Press the pairing key", "Paired");
        // Null router name and password: this device is bound with no Wi-Fi credentials.
        BleDeviceStandIn device = new BleDeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, 5001,
                new byte[]{(byte) 0xA4, (byte) 0xC1, 0x38, 0, 0, 6}, null, null).advertise();
        off.add(device::off);
        bluetoothOn();
        // Granted here because this test does not pass through toSecondStep, which grants location
        // for the Wi-Fi paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // chooseProduct only returns the intent the catalogue started; building the activity from
        // it gives the test the instance to drive.
        BleFirstActivity first = Robolectric.buildActivity(BleFirstActivity.class, chooseProduct("Lock L1")).setup().get();
        // The button's label comes from the step's second text, so waiting on it shows the step
        // has loaded.
        Await.until(() -> "Paired".contentEquals(((TextView) first.findViewById(R.id.btn_next)).getText()));
        first.findViewById(R.id.btn_next).performClick();
        Screens.next(BleSecondActivity.class);
        searchRunsOut();
        // After the search this path goes to the third screen, not to the connecting screen of the
        // Wi-Fi-over-Bluetooth path.
        Screens.next(BleThirdActivity.class);

        Screens.next(ActivityNetBindSuccess.class).findViewById(R.id.btn_start_use).performClick();
        assertEquals(List.of("Lock L1"), roomDevices(Screens.next(HomePageActivity.class), ROOM_TAB));
    }

    @Test
    public void cellularDeviceIsBoundByItsQrLabel() throws Exception {
        String product = TestApp.cloud.addProduct("Water heater", "Heater C1", "4004", 1);
        CellularDeviceStandIn device = new CellularDeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "a4c1389abcde").on();
        off.add(device::off);
        // The scan screen gets the camera before it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        HoneycombActivity honeycomb = Robolectric.buildActivity(HoneycombActivity.class, chooseProduct("Heater C1")).setup().get();
        honeycomb.findViewById(R.id.tv_scan_qr).performClick();
        ActivityScanQr scan = Screens.next(ActivityScanQr.class);
        scan.findViewById(R.id.tv_right2).performClick(); // a photo of the label from the album
        // The album picker belongs to another app, so the test takes its intent and answers for
        // it.
        Intent pick = Screens.nextIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // label() writes the device's QR label as an image file in the cache directory.
        File label = device.label(RuntimeEnvironment.getApplication().getCacheDir());
        // The file's URI comes back as the pick result; the scan screen reads the code from it and
        // moves on to binding.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(label)));
        Screens.next(HoneycombBindActivity.class);

        Screens.next(ActivityNetBindSuccess.class).findViewById(R.id.btn_start_use).performClick();
        assertEquals(List.of("Heater C1"), roomDevices(Screens.next(HomePageActivity.class), ROOM_TAB));
    }

    @Test
    public void theModulesTestPageBindsAnOnlineDeviceByItsUid() {
        // This test logs in itself because it opens the module's page directly rather than through
        // chooseProduct.
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String product = TestApp.cloud.addProduct("Water heater", "Heater M1", "4005", 3);
        // The cloud knows this uid for the product before the page asks to bind it.
        TestApp.cloud.madeDevice(product, "wifi-uid-5");
        DeviceStandIn device = new DeviceStandIn(TestApp.cloud, TestApp.broker.hostPort(), product, "wifi-uid-5").online();
        off.add(device::offline);
        Intent open = new Intent().putExtra("familyId", TestApp.cloud.familyIds(account).get(0));
        MainActivity page = Robolectric.buildActivity(MainActivity.class, open).setup().get();

        page.findViewById(R.id.btn_bind).performClick(); // no uid yet
        // With the uid field empty, the tap only shows the missing-uid prompt.
        assertEquals("请输入设备uid", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_uid)).setText("wifi-uid-5");
        page.findViewById(R.id.btn_bind).performClick();
        // The bind result arrives asynchronously, so the test polls for the success toast.
        Await.until(() -> "绑定设备成功".equals(ShadowToast.getTextOfLatestToast()));
        // Tab 0 lists all devices, so the bound device is found without choosing a room.
        assertEquals(List.of("Heater M1"), roomDevices(Robolectric.buildActivity(HomePageActivity.class).setup().get(), 0));
    }

    // ---------------------------------------------------------------- the screens

    /** Logs in, opens home on the family's room, taps "+" and the product in the catalogue; the screen it opens. */
    private static Intent chooseProduct(String name) {
        // Each call registers a new account, so every test gets its own family and rooms.
        TestApp.login(TestApp.register("secret1"), "secret1");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TabLayout tabs = home.findViewById(com.velrivik.tsmart.devicelist.R.id.tabLayout_device_list);
        // The family's room tab appears only once the rooms have loaded.
        Await.until(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(ROOM_TAB).select();
        home.findViewById(com.velrivik.tsmart.devicelist.R.id.image_add).performClick();
        ActivityAddDevice catalogue = Screens.next(ActivityAddDevice.class);
        View[] product = new View[1];
        // The one-element array lets the lambda hand the found row out; the wait ends on the first
        // poll that finds it.
        Await.until(() -> (product[0] = row(catalogue.findViewById(R.id.rv_product_list), R.id.tv_product_name, name)) != null);
        product[0].performClick();
        // The product's setup screen comes back as an intent, not an activity, so each caller
        // builds the class it expects.
        return Screens.nextIntent();
    }

    /**
     * The Wi-Fi steps up to the device's reset guide: the phone sees the router and the hotspot; the first step picks
     * the router from the scanned list and takes its password.
     */
    private static ActivityNetSecond toSecondStep(String product, String password, String... hotspots) {
        // Android returns Wi-Fi scan results only to apps that hold location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        networksAround(ROUTER, hotspots);
        Intent firstStep = chooseProduct(product);
        // A Wi-Fi product must lead to the first Wi-Fi step; any other screen fails the test here.
        assertEquals(ActivityNetFirst.class.getName(), firstStep.getComponent().getClassName());
        ActivityNetFirst first = Robolectric.buildActivity(ActivityNetFirst.class, firstStep).setup().get();
        first.findViewById(R.id.tv_change_wifi).performClick();
        ActivityScanWifi list = Screens.next(ActivityScanWifi.class);
        View[] router = new View[1];
        Await.until(() -> (router[0] = row(list.findViewById(R.id.rv_wifi_list), R.id.text_ssid, ROUTER)) != null);
        router[0].performClick();
        // Hands the list's result back to the first step so it takes the chosen router.
        Screens.returnTo(first, list);
        Screens.type(first, R.id.input_layout_password, password);
        first.findViewById(R.id.btn_next).performClick();
        return Screens.next(ActivityNetSecond.class);
    }

    /** Picks the hotspot way on the reset guide, joins the device's hotspot and connects to the device. */
    private static ActivityController<ActivityNetConnecting> throughHotspot(ActivityNetSecond second, String hotspot) throws Exception {
        // The right-hand action opens a popup of setup methods; picking the Wi-Fi one chooses the
        // hotspot way.
        second.findViewById(R.id.tv_right2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cl_wifi_method).performClick();
        second.findViewById(R.id.btn_next).performClick();
        // Waits until the app has asked to join the hotspot, then fakes the phone being on it so
        // the connecting screen can reach the device.
        joined(hotspot);
        Intent connecting = Screens.nextIntent();
        assertEquals(ActivityNetConnecting.class.getName(), connecting.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityNetConnecting.class, connecting).setup();
    }

    /** The names of the devices that a tab of the home screen lists. */
    private static List<String> roomDevices(HomePageActivity home, int tab) {
        TabLayout tabs = home.findViewById(com.velrivik.tsmart.devicelist.R.id.tabLayout_device_list);
        Await.until(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(tab).select();
        ViewPager pages = home.findViewById(com.velrivik.tsmart.devicelist.R.id.view_pager_device);
        // instantiateItem gives the fragment the pager shows for that tab.
        Fragment room = (Fragment) pages.getAdapter().instantiateItem(pages, tab);
        List<String> names = new ArrayList<>();
        Await.until(() -> {
            // Looked up on each poll, so a view that is created after the first poll is still
            // found.
            RecyclerView list = room.getView().findViewById(com.velrivik.tsmart.devicelist.R.id.rv_room_device_list);
            // Laying out and idling binds rows for devices that loaded since the last poll.
            layout(list);
            // Cleared on each poll so a retry does not add the same names twice.
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(com.velrivik.tsmart.devicelist.R.id.tv_device_list_device_name);
                // Rows with no name view, or with an empty name, are skipped.
                if (name != null && name.length() > 0) names.add(name.getText().toString());
            }
            // The wait ends at the first poll that finds a name, so an empty list is never
            // returned.
            return !names.isEmpty();
        });
        return names;
    }

    /** Bluetooth is on and the app may use it. */
    private static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // Turns the default adapter on so the Bluetooth screens find it enabled.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /** The Bluetooth search screen runs its ten seconds. */
    private static void searchRunsOut() {
        // Moves the main looper's clock ten seconds on and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    // ---------------------------------------------------------------- the phone's Wi-Fi

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The 2.4 GHz networks in reach of the phone (on none yet): the router (WPA2) and open hotspots. */
    private static void networksAround(String router, String... hotspots) {
        List<ScanResult> seen = new ArrayList<>();
        List<String> ssids = new ArrayList<>(List.of(hotspots));
        // The router goes first, ahead of the hotspots.
        ssids.add(0, router);
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            // The BSSID follows the position: the router gets 02:00:00:00:00:01 and the first
            // hotspot ...:02.
            r.BSSID = String.format("02:00:00:00:00:%02x", seen.size() + 1);
            // Only the router is secured; the hotspots are listed open.
            r.capabilities = ssid.equals(router) ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
            r.frequency = 2437;
            r.level = -50;
            seen.add(r);
        }
        shadowOf(wifi()).setScanResults(seen);
        // An empty DhcpInfo leaves the phone with no address until joined() sets one.
        shadowOf(wifi()).setDhcpInfo(new DhcpInfo());
    }

    /**
     * Once the app has asked the phone to join the network, the phone is on it: the network hands it 127.0.0.2 with
     * the device at the gateway 127.0.0.1, and the system says it is connected.
     */
    private static void joined(String ssid) throws Exception {
        WifiManager wifi = wifi();
        // getSSID reports the name in double quotes, so the name is quoted before comparing; the
        // match means the app has asked to connect.
        Await.until(() -> ("\"" + ssid + "\"").equals(wifi.getConnectionInfo().getSSID()));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F; // 127.0.0.2, low byte first as Android keeps it
        // Same low-byte-first order as ipAddress.
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = wifi.getConnectionInfo();
        // The phone's own address is set on the connection info as well as in DhcpInfo.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        // Receivers learn that Wi-Fi is connected, and the broadcast carries the info with the
        // address set above.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
    }

    // ---------------------------------------------------------------- lists

    /** The row of a list whose text view of that id shows the text. */
    private static View row(RecyclerView list, int id, String text) {
        // Null while the screen has no such list yet, so the caller keeps polling.
        if (list == null) return null;
        // Children exist only after layout, so the list is laid out before it is searched.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            // contentEquals compares with any CharSequence, spanned text included.
            if (tv != null && text.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static void layout(View v) {
        // Exact 1080 by 1920 specs give the RecyclerView a size to lay rows out in; a list never
        // laid out has no children to search.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        // Runs main-thread work that was posted, such as adapter updates, before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
