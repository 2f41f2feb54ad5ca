// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// adds (type 0) or deletes (type 1) a group address to a model of an element.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class ModelSubscriptionSetMessage extends MeshMessage {

    public static final int MODE_ADD = 0;
    public static final int MODE_DELETE = 1;

    private int mode;
    private int elementAddress;
    private int groupAddress;
    private int modelIdentifier;
    private boolean isSig;

    public static ModelSubscriptionSetMessage getSimple(int destinationAddress, int mode, int elementAddress,
                                                        int groupAddress, int modelId, boolean isSig) {
        ModelSubscriptionSetMessage message = new ModelSubscriptionSetMessage();
        // Unlike the SDK, no opcode or parameter bytes are set. The fields are only kept for the
        // simulated MeshService to read.
        message.setDestinationAddress(destinationAddress);
        message.mode = mode;
        message.elementAddress = elementAddress;
        message.groupAddress = groupAddress;
        message.modelIdentifier = modelId;
        message.isSig = isSig;
        return message;
    }

    public int getMode() {
        return mode;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public int getGroupAddress() {
        return groupAddress;
    }

    public int getModelIdentifier() {
        return modelIdentifier;
    }

    public boolean isSig() {
        return isSig;
    }
}
