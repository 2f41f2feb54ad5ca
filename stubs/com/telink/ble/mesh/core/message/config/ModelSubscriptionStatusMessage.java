// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// the answer to ModelSubscriptionSetMessage.
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelSubscriptionStatusMessage extends StatusMessage {

    private final int status;

    public ModelSubscriptionStatusMessage(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
