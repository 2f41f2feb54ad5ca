// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// a message to a node (or group) address: opcode, parameters, the opcode of the expected answer.
package com.telink.ble.mesh.core.message;

public class MeshMessage {

    protected int destinationAddress;
    protected int opcode;
    protected byte[] params;
    protected int responseOpcode = -1;
    protected int tidPosition = -1;
    protected int responseMax;
    protected int retryCnt;

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(int destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public int getOpcode() {
        return opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public int getResponseOpcode() {
        return responseOpcode;
    }

    public void setResponseOpcode(int responseOpcode) {
        this.responseOpcode = responseOpcode;
    }

    public int getTidPosition() {
        return tidPosition;
    }

    public void setTidPosition(int tidPosition) {
        this.tidPosition = tidPosition;
    }

    public int getResponseMax() {
        return responseMax;
    }

    public void setResponseMax(int responseMax) {
        this.responseMax = responseMax;
    }

    public int getRetryCnt() {
        return retryCnt;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }
}
