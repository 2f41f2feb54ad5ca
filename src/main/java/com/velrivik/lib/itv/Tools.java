/*
 * Static conversions between bytes, numbers, UTF-8 strings and hex text. Readers take an array and
 * a start index and build big-endian values from 1, 2 or 4 bytes, the 4-byte ones from two 2-byte
 * reads. itob writes big-endian; itoReverseB and float2byte write little-endian.
 */
package com.velrivik.lib.itv;

import java.nio.charset.StandardCharsets;

/**
 * 字节与数值、十六进制字符串之间的转换；读取方法按大端读取
 */
public class Tools {

    public static int byte2Int1(byte[] b, int index) {
        // Masked, so 0xFF reads as 255, while signedByte2Int1 gives -1.
        return b[index] & 0xFF;
    }

    public static int signedByte2Int1(byte[] b, int index) {
        return b[index];
    }

    public static int byte2Int2(byte[] b, int index) {
        // Bytes 0x12 0x34 give 0x1234, which is 4660.
        return ((b[index] & 0xFF) << 8) | (b[index + 1] & 0xFF);
    }

    public static int byte2Int21(byte[] b, int index) {
        return byte2Int2(b, index);
    }

    public static int signedByte2Int2(byte[] b, int index) {
        // The short cast restores the sign: 0xFF 0xFE gives -2.
        return (short) byte2Int2(b, index);
    }

    public static int bytes2Int21(byte[] b, int index) {
        // Bytes 00 01 00 02 give 0x00010002, which is 65538. With the top bit set the int is
        // negative, and getUnsignedIntt masks it into 0..4294967295.
        return (byte2Int2(b, index) << 16) | byte2Int2(b, index + 2);
    }

    public static long getUnsignedIntt(byte[] b, int index) {
        return bytes2Int21(b, index) & 0xFFFFFFFFL;
    }

    public static float byte2float(byte[] b, int index) {
        return Float.intBitsToFloat(bytes2Int21(b, index));
    }

    //小端字节序，与itoReverseB一致
    public static byte[] float2byte(float f) {
        return itoReverseB(Float.floatToIntBits(f), 4);
    }

    //大端：高位在前
    public static byte[] itob(long value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // itob(0x1234, 2) gives 0x12 0x34; bits beyond len bytes are dropped.
            b[i] = (byte) (value >> (8 * (len - 1 - i)));
        }
        return b;
    }

    //小端：低位在前
    public static byte[] itoReverseB(long value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // itoReverseB(0x1234, 2) gives 0x34 0x12.
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    public static String bytesToString(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] StringToByte(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            sb.append(String.format("%02x", value & 0xFF));
        }
        return sb.toString();
    }

    public static String BinaryToHexString(byte[] b) {
        String hex = bytesToHexString(b);
        return hex == null ? null : hex.toUpperCase();
    }

    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Two digits make one byte; an odd trailing digit is ignored, and non-hex text makes
        // parseInt throw.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
