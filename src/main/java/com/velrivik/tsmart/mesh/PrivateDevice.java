/*
 * Recognizes devices by the vendor and product ids read from the first four bytes of the device
 * UUID. For a matching constant it returns that constant's stored composition data.
 */
package com.velrivik.tsmart.mesh;

/**
 * 私有模式下默认已绑定的设备（按设备 UUID 中的厂商id、产品id识别），绑定时直接使用其 composition data。
 * 本版本没有此类设备，filter 总是返回 null。
 */
public enum PrivateDevice {
    ;

    private final int vid;
    private final int pid;
    private final byte[] cpsData;

    PrivateDevice(int vid, int pid, byte[] cpsData) {
        this.vid = vid;
        this.pid = pid;
        this.cpsData = cpsData;
    }

    /**
     * Returns the stored array itself, so a caller that changes it alters the constant's data.
     */
    public byte[] getCpsData() {
        return cpsData;
    }

    /**
     * @param deviceUUID 设备 UUID：厂商id(2 LE) 产品id(2 LE) ...
     */
    public static PrivateDevice filter(byte[] deviceUUID) {
        // A UUID shorter than four bytes cannot hold both ids and is rejected with null.
        if (deviceUUID == null || deviceUUID.length < 4) {
            return null;
        }
        // Ids are little-endian: bytes 0x34 0x12 give vid 0x1234. Masking with 0xFF stops bytes
        // above 0x7F from sign-extending.
        int vid = (deviceUUID[0] & 0xFF) | ((deviceUUID[1] & 0xFF) << 8);
        int pid = (deviceUUID[2] & 0xFF) | ((deviceUUID[3] & 0xFF) << 8);
        for (PrivateDevice device : values()) {
            if (device.vid == vid && device.pid == pid) {
                return device;
            }
        }
        return null;
    }
}
