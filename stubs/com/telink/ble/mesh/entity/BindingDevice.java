// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// a provisioned device to bind the app key to; after binding it carries its composition data.
package com.telink.ble.mesh.entity;

public class BindingDevice {

    private final int meshAddress;
    private final byte[] deviceUUID;
    private final int appKeyIndex;
    /** the device is bound by the vendor already (private mode), no binding messages needed */
    private boolean defaultBound;
    private CompositionData compositionData;

    public BindingDevice(int meshAddress, byte[] deviceUUID, int appKeyIndex) {
        this.meshAddress = meshAddress;
        this.deviceUUID = deviceUUID;
        this.appKeyIndex = appKeyIndex;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public byte[] getDeviceUUID() {
        return deviceUUID;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public boolean isDefaultBound() {
        return defaultBound;
    }

    public void setDefaultBound(boolean defaultBound) {
        this.defaultBound = defaultBound;
    }

    public CompositionData getCompositionData() {
        return compositionData;
    }

    public void setCompositionData(CompositionData compositionData) {
        this.compositionData = compositionData;
    }
}
