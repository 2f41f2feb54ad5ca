package com.velrivik.host;

import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.velrivik.tsmart.cloud.entity.MeshEntity;
import com.velrivik.tsmart.interfaces.TSmartApi;

/** A family's mesh and its nodes, added through the SDK's mesh calls as the phone that provisioned them adds them. */
public final class MeshNodes {
    private MeshNodes() {
    }

    public static MeshEntity mesh(String familyId) {
        Got<MeshEntity> mesh = new Got<MeshEntity>() {};
        // Creates the family's mesh, or gets it if it exists, under the name "Home".
        TSmartApi.TSmartMesh().meshCreateOrGet(familyId, "Home", mesh);
        // Passes only when no failure code came back; the cloud's message becomes the assertion
        // text.
        assertNull(mesh.await().message, mesh.code);
        return mesh.data;
    }

    /** A one-element node of the product at the address the cloud hands out; returns its deviceId. */
    public static String node(MeshEntity mesh, String productId, String roomId, String mac) {
        Got<String> address = new Got<String>() {};
        // Asks for one address, matching the one-element node.
        TSmartApi.TSmartMesh().getUnicastAddress(mesh.getMeshId(), 1, address);
        Got<JsonObject> added = new Got<JsonObject>() {};
        // The same fixed key goes into both key arguments.
        String key = "00112233445566778899aabbccddeeff";
        // Waits for the address before adding the node with it.
        TSmartApi.TSmartMesh().addMeshNode(productId, mac, mesh.getMeshId(), address.await().data, roomId, key, key, 1, added);
        assertNull(added.await().message, added.code);
        // The deviceId is read from the reply's JSON object.
        return added.data.get("deviceId").getAsString();
    }
}
