/*
 * Computes the CRC32 of a byte array as an 8-character uppercase hex string, left-padded with
 * zeros; null input yields null.
 */
package com.velrivik.lib.mina.codec.impl;

import com.velrivik.lib.mina.codec.ICrc32;

import java.util.zip.CRC32;

public final class Crc32 implements ICrc32 {

    Crc32() {
    }

    @Override
    public String getCrc32(byte[] data) {
        if (data == null) return null;

        CRC32 crc32 = new CRC32();
        crc32.update(data);
        String ret = Long.toHexString(crc32.getValue()).toUpperCase();
        StringBuffer buffer = new StringBuffer();
        // For example, CRC 0x1A2B3C gives 6 digits, so two zeros are prepended: 001A2B3C.
        int len = 8 - ret.length();
        for (int i = 0; i < len; i++) {
            buffer.append("0");
        }

        buffer.append(ret);
        return buffer.toString();
    }
}
