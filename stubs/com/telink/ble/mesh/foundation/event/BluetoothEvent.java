// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// the phone's Bluetooth adapter changed state (BluetoothAdapter.STATE_ON / STATE_OFF).
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class BluetoothEvent extends Event<String> {

    public static final String EVENT_TYPE_BLUETOOTH_STATE_CHANGE = "com.telink.ble.mesh.EVENT_TYPE_BLUETOOTH_STATE_CHANGE";

    private final int state;

    public BluetoothEvent(Object sender, String type, int state) {
        super(sender, type);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
