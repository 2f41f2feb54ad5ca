// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// parameters of MeshService.startGattOta: the node and the firmware image.
package com.telink.ble.mesh.foundation.parameter;

public class GattOtaParameters {

    private final int meshAddress;
    private final byte[] firmware;

    public GattOtaParameters(int meshAddress, byte[] firmware) {
        this.meshAddress = meshAddress;
        this.firmware = firmware;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
