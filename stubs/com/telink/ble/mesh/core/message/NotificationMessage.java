// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// an answer from a node: source address, opcode, raw parameters and, for SIG opcodes, the parsed status.
package com.telink.ble.mesh.core.message;

public class NotificationMessage {

    private final int src;
    private final int opcode;
    private final byte[] params;
    private final StatusMessage statusMessage;

    public NotificationMessage(int src, int opcode, byte[] params, StatusMessage statusMessage) {
        this.src = src;
        this.opcode = opcode;
        this.params = params;
        this.statusMessage = statusMessage;
    }

    public int getSrc() {
        return src;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getParams() {
        return params;
    }

    public StatusMessage getStatusMessage() {
        return statusMessage;
    }
}
