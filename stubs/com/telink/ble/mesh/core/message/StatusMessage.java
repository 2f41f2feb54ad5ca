// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// the parsed body of a SIG status answer (null for vendor opcodes).
package com.telink.ble.mesh.core.message;

public abstract class StatusMessage {
}
