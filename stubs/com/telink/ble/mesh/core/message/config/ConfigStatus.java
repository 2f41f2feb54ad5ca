// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// status codes of configuration answers.
package com.telink.ble.mesh.core.message.config;

public enum ConfigStatus {
    SUCCESS(0x00),
    CANNOT_SET(0x0F);

    public final int code;

    ConfigStatus(int code) {
        this.code = code;
    }
}
