package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velrivik.host.Got;
import com.velrivik.host.MeshNodes;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.stubs.cloud.StandInCloud;
import com.velrivik.stubs.device.DeviceStandIn;
import com.velrivik.tsmart.cloud.entity.GroupDeviceAddrListEntity;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.TBGroup;
import com.velrivik.tsmart.interfaces.ITSmartGroup;
import com.velrivik.tsmart.interfaces.TSmartApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's group calls, through TSmartApi, against the stand-in cloud and two device stand-ins on the broker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GroupSdkTest {

    @Test
    public void aGroupOfTwoLampsIsMadeRenamedListedControlledAndDissolved() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        StandInCloud cloud = TestApp.cloud;
        String familyId = cloud.familyIds(account).get(0);
        String roomId = cloud.roomIds(familyId).get(0);
        String lamp = cloud.addProduct("Lighting", "Lamp", "LP1", 0);
        cloud.addPoint(lamp, 1, "Power", 0, "0");
        cloud.addPoint(lamp, 2, "Brightness", 5, "50");
        String desk = cloud.addDevice(familyId, roomId, lamp, "uid-g-1", "Desk lamp");
        String floor = cloud.addDevice(familyId, roomId, lamp, "uid-g-2", "Floor lamp");
        String heater = cloud.addDevice(familyId, roomId, cloud.addProduct("Heating", "Heater", "HT1", 0), "uid-g-3", "Heater");
        DeviceStandIn deskLamp = new DeviceStandIn(cloud, TestApp.broker.hostPort(), lamp, "uid-g-1").online();
        DeviceStandIn floorLamp = new DeviceStandIn(cloud, TestApp.broker.hostPort(), lamp, "uid-g-2").online();
        ITSmartGroup groups = TSmartApi.TSmartGroup();

        Got<List<TBDevice>> able = new Got<List<TBDevice>>() {};
        // Only the two lamps can join a group of the lamp product; the heater is left out.
        TSmartApi.TSmartDevice().groupAbleDeviceList(familyId, null, lamp, able);
        assertEquals(2, able.await().data.size());
        Got<JsonObject> mixed = new Got<JsonObject>() {};
        // A group mixing the desk lamp with the heater, with no product given, is refused, and the
        // set code is read through await().
        groups.groupCreateOrUpdate(null, "Mixed", familyId, Arrays.asList(desk, heater), null, mixed);
        assertNotNull("a group's devices are of one product", mixed.await().code);

        Got<JsonObject> made = new Got<JsonObject>() {};
        groups.groupCreateOrUpdate(null, "Lamps", familyId, Arrays.asList(desk, floor), lamp, made);
        made.ok();
        String groupId = made.data.get("id").getAsString();
        Got<JsonObject> renamed = new Got<JsonObject>() {};
        groups.groupNameEdit(groupId, "Living lamps", renamed);
        renamed.ok();
        Got<List<TBGroup>> listed = new Got<List<TBGroup>>() {};
        groups.groupList(familyId, listed);
        assertEquals("Living lamps", listed.await().data.get(0).getGroupName());

        Got<JsonObject> controlled = new Got<JsonObject>() {};
        groups.groupDeviceControl(groupId, Collections.singletonMap("Brightness", 80), controlled);
        controlled.ok();
        Await.until(() -> "80".equals(deskLamp.value("Brightness")) && "80".equals(floorLamp.value("Brightness")));
        Got<JsonObject> switched = new Got<JsonObject>() {};
        groups.groupShortcutOnoff(groupId, true, switched);
        switched.ok();
        Await.until(() -> "1".equals(deskLamp.value("Power")) && "1".equals(floorLamp.value("Power")));
        Got<TBGroup> detail = new Got<TBGroup>() {};
        groups.groupDetail(groupId, detail);
        // After the shortcut switch the group's details show it on and keep Brightness at point
        // index 2, as the product defined it.
        assertTrue(detail.await().data.getOnoff());
        assertEquals(2, (int) detail.data.getAbstractCategoriesMap().get("Brightness").getPointIndex());

        Got<JsonObject> dissolved = new Got<JsonObject>() {};
        groups.groupDissolve(groupId, dissolved);
        dissolved.ok();
        Got<List<TBGroup>> none = new Got<List<TBGroup>>() {};
        groups.groupList(familyId, none);
        assertEquals(0, none.await().data.size());
        // The lamps leave the broker once the group is dissolved, before the mesh part begins.
        deskLamp.offline();
        floorLamp.offline();

        // a mesh group: its nodes' addresses by product, a free group address of the mesh
        MeshEntity mesh = MeshNodes.mesh(familyId);
        String bulb1 = MeshNodes.node(mesh, lamp, roomId, "A4:C1:38:00:00:11");
        String bulb2 = MeshNodes.node(mesh, lamp, roomId, "A4:C1:38:00:00:12");
        Got<List<GroupDeviceAddrListEntity>> addresses = new Got<List<GroupDeviceAddrListEntity>>() {};
        groups.getGroupDeviceAddrList(Arrays.asList(bulb1, bulb2), addresses);
        // Addresses come back grouped by product: one entry keyed by the lamp product's id holds
        // both bulbs' addresses.
        assertEquals(lamp, addresses.await().data.get(0).getGroupId());
        assertEquals(2, addresses.data.get(0).getAddrList().size());
        Got<String> address = new Got<String>() {};
        groups.getGroupAddress(mesh.getMeshId(), address);
        // A mesh with no groups hands out "c000"; once a group is made at that address, the next
        // one offered is "c001".
        assertEquals("c000", address.await().data);
        Got<JsonObject> meshGroup = new Got<JsonObject>() {};
        groups.groupCreateOrUpdate(null, "Bulbs", familyId, Arrays.asList(bulb1, bulb2), lamp, mesh.getMeshId(), address.data, meshGroup);
        meshGroup.ok();
        Got<String> next = new Got<String>() {};
        groups.getGroupAddress(mesh.getMeshId(), next);
        assertEquals("c001", next.await().data);
    }
}
