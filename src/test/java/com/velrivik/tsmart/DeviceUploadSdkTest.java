package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.MeshNodes;
import com.velrivik.host.TestApp;
import com.velrivik.lib.itv.TBAttribute;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage;
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.cloud.entity.ModifyUserInfo;
import com.velrivik.tsmart.cloud.entity.RepairBillEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;
import com.velrivik.tsmart.interfaces.ITSmartDevice;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What the phone uploads for devices (Bluetooth points and versions, upgrade progress) and the account calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DeviceUploadSdkTest {
    /**
     * MAC address the phone reports for the kettle; every Bluetooth upload below and the version
     * entry carry it.
     */
    private static final String MAC = "C4:7C:8D:00:00:01";

    /**
     * Fetches a device's details from the cloud afresh on each call, so a check made after an
     * upload sees the cloud's current values. The empty braces make an anonymous subclass of Got,
     * which keeps its type argument readable at runtime through the class's generic superclass.
     */
    private static TBDevice info(String deviceId) {
        Got<TBDevice> got = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, got);
        return got.ok();
    }

    /**
     * Asks the cloud whether the repair red point is shown; the test calls it before and after the
     * ticket is handled and opened.
     */
    private static boolean repairRedPoint() {
        Got<Boolean> got = new Got<Boolean>() {};
        TSmartApi.TSmartOther().repairRedPoint(got);
        return got.ok();
    }

    @Test
    public void bluetoothUploadsFirmwareGatewaysRepairPointAddressAndTokens() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        StandInCloud cloud = TestApp.cloud;
        // The newly registered account already has a family with a room in the cloud, and the test
        // takes the first of each.
        String familyId = cloud.familyIds(account).get(0);
        String roomId = cloud.roomIds(familyId).get(0);
        ITSmartDevice devices = TSmartApi.TSmartDevice();
        ITSmartUser user = TSmartApi.TSmartUser();

        // a Bluetooth kettle: the phone uploads the points and versions it read from it
        String kettle = cloud.addProduct("Kitchen", "Kettle", "KT1", 6);
        // The kettle defines points 1 and 2 only, so the upload of point 9 below is refused, and
        // index 2 maps to the name Temperature that is read back later.
        cloud.addPoint(kettle, 1, "Power", 0, "0");
        cloud.addPoint(kettle, 2, "Temperature", 5, "20");
        String device = cloud.addDevice(familyId, roomId, kettle, "uid-k-1", "Kettle");
        Got<JsonObject> read = new Got<JsonObject>() {};
        devices.bluetoothUploadPointData(kettle, "uid-k-1", MAC, "report",
                Arrays.asList(TBAttribute.newBoolAttribute(1, true), TBAttribute.newIntAttribute(2, 95)), read);
        read.ok();
        Got<JsonObject> unknown = new Got<JsonObject>() {};
        devices.bluetoothUploadPointData(kettle, "uid-k-1", MAC, "report", Collections.singletonList(TBAttribute.newIntAttribute(9, 1)), unknown);
        // await() is used here rather than ok() because this call is expected to fail; a set code
        // marks the refusal.
        assertNotNull("a point the product does not define is refused", unknown.await().code);
        UploadVersionEntity main = new UploadVersionEntity();
        main.setMac(MAC);
        main.setVersion("1.2.0");
        Got<JsonObject> version = new Got<JsonObject>() {};
        devices.bluetoothUploadVersion(kettle, "uid-k-1", MAC, "version", Collections.singletonList(main), version);
        version.ok();
        // Point 2 was uploaded as 95, so Temperature, which the product defined as "20", now reads
        // "95"; the version "1.2.0" comes from the version upload.
        assertEquals("95", info(device).getPointDataMap().get("Temperature").getValue());
        assertEquals("1.2.0", info(device).getVersion());

        // the product's newest package, its link by name, and an upgrade the phone carries out
        cloud.addFirmware(kettle, "1.3.0", "Faster boil");
        Got<FirmwareUpdatePackage> newest = new Got<FirmwareUpdatePackage>() {};
        devices.getFirmwareProductUpgradePackage(kettle, newest);
        // The newest package is the firmware just added to the product, named after its version
        // "1.3.0".
        assertEquals("1.3.0", newest.ok().getName());
        Got<List<FirmwareUpdatePackage>> link = new Got<List<FirmwareUpdatePackage>>() {};
        devices.getUpgradePackageLink(kettle, "1.3.0", link);
        // Asking for the link by product and version name returns the same URL as the newest
        // package.
        assertEquals(newest.data.getUrl(), link.ok().get(0).getUrl());
        Got<JsonObject> half = new Got<JsonObject>() {};
        // Reports progress 50 for the package, and checkFirmwareVersion then shows 50 as the
        // update status. The later report of 100 makes the package's name, "1.3.0", the device's
        // version.
        devices.firmwareUpgradeStatus(device, newest.data.getId(), 0, 0, 50, half);
        half.ok();
        Got<List<FirmwareUpdateVersion>> underWay = new Got<List<FirmwareUpdateVersion>>() {};
        devices.checkFirmwareVersion(device, underWay);
        assertEquals(50, (int) underWay.ok().get(0).getUpdateStatus());
        Got<JsonObject> done = new Got<JsonObject>() {};
        devices.firmwareUpgradeStatus(device, newest.data.getId(), 0, 0, 100, done);
        done.ok();
        assertEquals("1.3.0", info(device).getVersion());

        // a hub joins the family's mesh as its gateway; a bulb of the mesh is its sub-device
        MeshEntity mesh = MeshNodes.mesh(familyId);
        String bulb = MeshNodes.node(mesh, cloud.addProduct("Lighting", "Bulb", "BB1", 3), roomId, "A4:C1:38:00:00:32");
        String hubProduct = cloud.addProduct("Gateway", "Hub", "HB1", 0);
        cloud.addDevice(familyId, roomId, hubProduct, "uid-hub-1", "Hub");
        Got<String> address = new Got<String>() {};
        // The unicast address is taken from the mesh first because the hub is added as gateway at
        // that address.
        TSmartApi.TSmartMesh().getUnicastAddress(mesh.getMeshId(), 1, address);
        Got<String> gateway = new Got<String>() {};
        TSmartApi.TSmartMesh().meshGatewayAdd("uid-hub-1", mesh.getMeshId(), "A4:C1:38:00:00:30", hubProduct, familyId, address.ok(), gateway);
        gateway.ok();
        Got<List<TBDevice>> gateways = new Got<List<TBDevice>>() {};
        devices.gatewayTypeDevicesList(gateways);
        assertEquals("Hub", gateways.ok().get(0).getDeviceName());
        // Only the hub is a gateway, while the kettle and the mesh bulb are not listed, so the
        // size is 1.
        assertEquals(1, gateways.data.size());
        Got<List<TBDevice>> subDevices = new Got<List<TBDevice>>() {};
        devices.subDeviceList("uid-hub-1", subDevices);
        // Once the hub is the mesh's gateway, the bulb added to the mesh is its one sub-device.
        assertEquals(bulb, subDevices.ok().get(0).getDeviceId());
        assertEquals(1, subDevices.data.size());

        // the repair red point: shown once the service side handled a ticket, until it is opened
        Got<JsonObject> made = new Got<JsonObject>() {};
        TSmartApi.TSmartOther().repairBillCreate("Hanako", "13800138000", "1-1 Chiyoda", "Room 3", device, "Leaking", "",
                Collections.emptyList(), made);
        String ticket = made.ok().get("id").getAsString();
        // The order of steps matters: the point is off after the ticket is made, on after the
        // cloud marks it handled, and off again once its detail is fetched.
        assertFalse(repairRedPoint());
        cloud.repairHandled(ticket, 1);
        assertTrue(repairRedPoint());
        Got<RepairBillEntity> opened = new Got<RepairBillEntity>() {};
        TSmartApi.TSmartOther().repairBillDetail(ticket, opened);
        opened.ok();
        assertFalse(repairRedPoint());

        // the account's address by regions, its nickname, the phone's token, whether it is deleted
        int province = cloud.addRegion(2, "Tokyo"), city = cloud.addRegion(province, "Chiyoda");
        Got<JsonObject> moved = new Got<JsonObject>() {};
        user.modifyAddress("1-1 Chiyoda", String.valueOf(province), String.valueOf(city), null, moved);
        moved.ok();
        Got<String> names = new Got<String>() {};
        user.getAddress(String.valueOf(province), String.valueOf(city), null, names);
        assertEquals("Tokyo Chiyoda", names.ok());
        ModifyUserInfo change = new ModifyUserInfo();
        change.userName = "Hanako";
        Got<TBUser> modified = new Got<TBUser>() {};
        user.modifyUserInfo(change, modified);
        assertEquals("Hanako", modified.ok().getUserName());
        // The nickname change sets only userName, yet the returned user still has the address and
        // city from modifyAddress, which shows that change was kept.
        assertEquals("1-1 Chiyoda", modified.data.appUserInfo.address);
        assertEquals(city, modified.data.getCity());
        Got<JsonObject> reported = new Got<JsonObject>() {};
        ((TSmartUser) user).reportToken(reported);
        reported.ok();
        Got<JsonObject> deleted = new Got<JsonObject>() {};
        user.isDelete(deleted);
        // An account that has not been deleted reports isDelete false.
        assertFalse(deleted.ok().get("isDelete").getAsBoolean());
    }
}
