// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// asks nodes (unicast or 0xFFFF) for their on/off state.
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.MeshMessage;

public class OnOffGetMessage extends MeshMessage {

    public static final int OPCODE = 0x8201;

    private int appKeyIndex;

    public static OnOffGetMessage getSimple(int destinationAddress, int appKeyIndex, int rspMax) {
        OnOffGetMessage message = new OnOffGetMessage();
        message.setDestinationAddress(destinationAddress);
        message.setOpcode(OPCODE);
        message.setParams(new byte[0]);
        message.appKeyIndex = appKeyIndex;
        message.setResponseMax(rspMax);
        return message;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }
}
