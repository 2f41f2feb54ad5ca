// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// progress and result of a GATT firmware update.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class GattOtaEvent extends Event<String> {

    public static final String EVENT_TYPE_OTA_PROGRESS = "com.telink.sig.mesh.OTA_PROGRESS";
    public static final String EVENT_TYPE_OTA_SUCCESS = "com.telink.sig.mesh.OTA_SUCCESS";
    public static final String EVENT_TYPE_OTA_FAIL = "com.telink.sig.mesh.OTA_FAIL";

    private final int meshAddress;
    private final int progress;

    public GattOtaEvent(Object sender, String type, int meshAddress, int progress) {
        super(sender, type);
        this.meshAddress = meshAddress;
        this.progress = progress;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getProgress() {
        return progress;
    }
}
