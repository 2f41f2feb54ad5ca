// Stand-in for the Telink BLE SIG-mesh SDK (TelinkBleMeshLib, not on Maven Central):
// byte helpers.
package com.telink.ble.mesh.util;

public final class Arrays {

    private Arrays() {
    }

    public static String bytesToHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
