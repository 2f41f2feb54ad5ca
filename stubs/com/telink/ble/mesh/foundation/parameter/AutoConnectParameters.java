// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// parameters of MeshService.autoConnect (none are used here).
package com.telink.ble.mesh.foundation.parameter;

public class AutoConnectParameters {
}
