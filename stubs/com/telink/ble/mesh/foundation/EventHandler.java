// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// receives the events of MeshService (on the main thread).
package com.telink.ble.mesh.foundation;

public interface EventHandler {

    void onEventHandle(Event<String> event);
}
