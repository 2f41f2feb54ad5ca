// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// a node's composition data page, kept as the raw bytes it was read from.
package com.telink.ble.mesh.entity;

import java.io.Serializable;

public class CompositionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] raw;

    public static CompositionData from(byte[] data) {
        CompositionData cps = new CompositionData();
        cps.raw = data == null ? new byte[0] : data.clone();
        return cps;
    }

    public byte[] getRaw() {
        return raw;
    }
}
