// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// one node's entry in an online-status report: address, sequence (0 = offline) and status bytes
// (status[0] != 0 = on).
package com.telink.ble.mesh.entity;

public class OnlineStatusInfo {

    public int address;
    public int sn;
    public byte[] status;

    public OnlineStatusInfo(int address, int sn, byte[] status) {
        this.address = address;
        this.sn = sn;
        this.status = status;
    }
}
