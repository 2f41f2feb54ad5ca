package com.velrivik.tsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.telink.ble.mesh.foundation.MeshService;
import com.velrivik.host.Got;
import com.velrivik.host.TestApp;
import com.velrivik.lib.Await;
import com.velrivik.lib.itv.Tools;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import com.velrivik.tsmart.cloud.entity.UploadVersionEntity;
import com.velrivik.tsmart.interfaces.ITSmartMesh;
import com.velrivik.tsmart.interfaces.OnBindDeviceCallback;
import com.velrivik.tsmart.interfaces.TSmartApi;
import com.velrivik.tsmart.mesh.NodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's mesh calls with AppSigMesh and the Telink stand-in, through TSmartApi, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MeshSdkTest {

    @Test
    public void aNodeProvisionedAtTheCloudsAddressIsAddedAsNodeAndGatewayReportsItsVersionAndIsDeleted() {
        String account = TestApp.register("secret1");
        TestApp.login(account, "secret1");
        String familyId = TestApp.cloud.familyIds(account).get(0);
        String roomId = TestApp.cloud.roomIds(familyId).get(0);
        String productId = TestApp.cloud.addProduct("Lighting", "Mesh bulb", "MB1", 3);
        ITSmartMesh cloudMesh = TSmartApi.TSmartMesh();

        Got<MeshEntity> created = new Got<MeshEntity>() {};
        cloudMesh.meshCreateOrGet(familyId, "Home", created);
        MeshEntity mesh = created.await().data;
        Got<MeshEntity> again = new Got<MeshEntity>() {};
        // A second create-or-get for the same family must return the same mesh id and unicast
        // address, not a new mesh.
        cloudMesh.meshCreateOrGet(familyId, "Home", again);
        assertEquals(mesh.getMeshId(), again.await().data.getMeshId());
        assertEquals(mesh.getUnicastAddr(), again.data.getUnicastAddr());

        // a two-element bulb in range; the phone provisions it at the address the cloud hands out
        String mac = "A4:C1:38:00:00:01";
        byte[] uuid = Tools.hexStringToBytes("0102030405060708090a0b0c0d0e0f10");
        MeshService.getInstance().addDevice(mac, uuid, 2, null);
        // The mesh's unicast address is parsed as hex, so a value such as "7f" becomes 127.
        AppSigMesh.instance().initMeshInfo(familyId, mesh.getMeshId(), mesh.getAppKey(), mesh.getNetKey(),
                Integer.parseInt(mesh.getUnicastAddr(), 16));
        Got<String> address = new Got<String>() {};
        cloudMesh.getUnicastAddress(mesh.getMeshId(), 2, address);
        int unicast = Integer.parseInt(address.await().data, 16);
        AtomicReference<NodeInfo> joined = new AtomicReference<>();
        // joinMesh reports on a callback. onFail throws so a failed join ends the test, and the
        // reference is polled until onComplete fills it.
        AppSigMesh.instance().joinMesh(mac, unicast, uuid, new OnBindDeviceCallback() {
            @Override
            public void onComplete(NodeInfo nodeInfo) {
                joined.set(nodeInfo);
            }

            @Override
            public void onFail(int deviceAddr, int errorCode) {
                throw new AssertionError("join failed " + errorCode);
            }
        });
        Await.until(() -> joined.get() != null);
        NodeInfo node = joined.get();
        assertEquals(unicast, node.meshAddress);

        Got<JsonObject> added = new Got<JsonObject>() {};
        // The device key and UUID are sent as hex strings and the address as unpadded hex.
        // node.elementCnt carries the element count learned during provisioning.
        cloudMesh.addMeshNode(productId, node.macAddress, mesh.getMeshId(), Integer.toHexString(node.meshAddress), roomId,
                Tools.bytesToHexString(node.deviceKey), Tools.bytesToHexString(node.deviceUUID), node.elementCnt, added);
        assertNull(added.await().message, added.code);
        String deviceId = added.data.get("deviceId").getAsString();
        Got<JsonObject> sameAddress = new Got<JsonObject>() {};
        // A second node claiming unicast + 1, which is the first node's second element, must be
        // answered with a status code instead of success.
        cloudMesh.addMeshNode(productId, "A4:C1:38:00:00:02", mesh.getMeshId(), Integer.toHexString(unicast + 1), roomId,
                Tools.bytesToHexString(node.deviceKey), Tools.bytesToHexString(uuid), 1, sameAddress);
        assertNotNull("an address the node holds is refused", sameAddress.await().code);

        Got<TBDevice> info = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, info);
        assertEquals("Mesh bulb", info.await().data.getDeviceName());
        String uid = info.data.getDeviceUid();
        Got<String> gateway = new Got<String>() {};
        // The gateway is added using the uid the cloud reports for the device together with the
        // bulb's MAC, and the answer must be that device's id.
        cloudMesh.meshGatewayAdd(uid, mesh.getMeshId(), mac, productId, familyId, Integer.toHexString(unicast), gateway);
        assertEquals(deviceId, gateway.await().data);

        UploadVersionEntity version = new UploadVersionEntity();
        version.setMac(mac);
        version.setVersion("2.1.0");
        Got<JsonObject> uploaded = new Got<JsonObject>() {};
        // The single version entry is keyed by the bulb's MAC; reading the device back shows
        // whether the cloud stored the version.
        TSmartApi.TSmartDevice().bluetoothMeshUploadVersion(productId, deviceId, mac, 1, Collections.singletonList(version), uploaded);
        assertNull(uploaded.await().message, uploaded.code);
        Got<TBDevice> after = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, after);
        assertEquals("2.1.0", after.await().data.getVersion());

        Got<JsonObject> removed = new Got<JsonObject>() {};
        // The gateway is removed before the node is deleted. After deletion, the device lookup
        // must return status 200203 instead of data.
        cloudMesh.meshGatewayRemove(mesh.getMeshId(), uid, familyId, removed);
        assertNull(removed.await().message, removed.code);
        Got<JsonObject> deleted = new Got<JsonObject>() {};
        cloudMesh.deleteMeshNode(deviceId, deleted);
        assertNull(deleted.await().message, deleted.code);
        Got<TBDevice> gone = new Got<TBDevice>() {};
        TSmartApi.TSmartDevice().getDeviceInfo(deviceId, gone);
        assertEquals(200203, (int) gone.await().code);
    }
}
