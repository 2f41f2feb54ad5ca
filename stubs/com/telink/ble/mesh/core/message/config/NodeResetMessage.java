// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// removes a node from the network.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class NodeResetMessage extends MeshMessage {

    public static final int OPCODE = 0x8049;

    public NodeResetMessage(int destinationAddress) {
        setDestinationAddress(destinationAddress);
        // Telink's version expects a Node Reset Status answer; here responseOpcode stays -1.
        setOpcode(OPCODE);
        setParams(new byte[0]);
    }
}
