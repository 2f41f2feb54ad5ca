/*
 * Holds one Bluetooth packet's fields as separate values, with each header field stored as an int
 * whatever its wire width, and the payload array kept without copying. Nothing here packs, unpacks
 * or checks the CRC.
 */
package com.velrivik.tsmart.entity;

/**
 * 蓝牙数据包：head(2) length(2) serial(2) flag(1) cmd(1) payload crc(1)
 */
public class BlePackage {

    private int head;
    /**
     * Stored as given; nothing checks it against the payload's actual length.
     */
    private int length;
    private int serial;
    private int flag;
    private int cmd;
    /**
     * Stored as received; no check against the other fields is made here.
     */
    private int crc;
    private byte[] payload;

    public int getHead() {
        return head;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
