/*
 * Checks how the room view model builds a tab's list from the device SDK's cache, and how the
 * adapter types each item. Before each test, a fresh TSmartDevice gets three devices written
 * straight into its private device map and is put into TSmartApi's static slot. After each test,
 * the previous object goes back, so other tests don't see these devices. Each load builds a new
 * view model, runs its load and drains the main looper before reading the LiveData.
 */
package com.velrivik.devicelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velrivik.devicelist.adapter.DeviceListAdapter;
import com.velrivik.devicelist.vm.RoomDeviceListViewModel;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.cloud.entity.FamilyRoomEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A room tab lists the family's cached devices of that room (the "all" tab, a room without an id,
 * lists every device), followed by the "add" tile that the adapter shows with its own layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomDeviceListTest {
    /**
     * The object that sat in TSmartApi's static field before the test; restore puts it back.
     */
    private Object savedDevice;

    @Before
    public void putDevices() throws Exception {
        TSmartDevice sdk = new TSmartDevice();
        Field devices = TSmartDevice.class.getDeclaredField("mDevices");
        devices.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, TBDevice> map = (Map<String, TBDevice>) devices.get(sdk);
        map.put("d1", device("d1", "Heater", "kitchen"));
        map.put("d2", device("d2", "Fridge", "kitchen"));
        map.put("d3", device("d3", "Boiler", "bath"));
        savedDevice = swapSdk(sdk);
    }

    @After
    public void restore() throws Exception {
        swapSdk(savedDevice);
    }

    @Test
    public void roomTabListsItsDevicesThenTheAddTile() {
        // Kitchen holds Heater and Fridge, so two devices plus the add tile make 3, with the tile
        // last.
        List<TBDevice> kitchen = load("kitchen");
        assertEquals(3, kitchen.size());
        assertEquals("Heater", kitchen.get(0).getDeviceName());
        assertEquals("Fridge", kitchen.get(1).getDeviceName());
        assertEquals("add", kitchen.get(2).getDeviceName());

        // A null room id takes all three devices, with Boiler after the two kitchen ones, plus the
        // tile: 4 items.
        List<TBDevice> all = load(null);
        assertEquals(4, all.size());
        assertEquals("Boiler", all.get(2).getDeviceName());

        // A room with no devices still lists the add tile on its own.
        assertEquals(1, load("garage").size());

        DeviceListAdapter adapter = new DeviceListAdapter(RuntimeEnvironment.getApplication(), kitchen, new HashMap<>());
        assertEquals(DeviceListAdapter.TYPE_DEVICE, adapter.getItemViewType(0));
        assertEquals(DeviceListAdapter.TYPE_ADD, adapter.getItemViewType(2));
    }

    private static List<TBDevice> load(String roomId) {
        FamilyRoomEntity room = new FamilyRoomEntity();
        room.setId(roomId);
        RoomDeviceListViewModel vm = new RoomDeviceListViewModel();
        vm.init(new FamilyEntity(), room);
        vm.loadListData();
        // Drains the main looper so that any work the load queued there has run before the value
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(vm.getDeviceListLiveData().getValue());
    }

    private static TBDevice device(String id, String name, String roomId) {
        TBDevice device = TBDevice.newTBDevice();
        device.setDeviceId(id);
        device.setDeviceName(name);
        device.setRoomId(roomId);
        return device;
    }

    private static Object swapSdk(Object sdk) throws Exception {
        // The field is static, so get and set take null as their target. The old value is returned
        // so that the @After method can put it back.
        Field field = TSmartApi.class.getDeclaredField("device");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, sdk);
        return old;
    }
}
