/*
 * Reads BLE scan data. parseData walks the advertising record structure by structure and copies
 * the types it knows into a ParsedUuid, where a later structure of the same kind replaces an
 * earlier one. bytes2HexString prints bytes as uppercase hex.
 */
package com.velrivik.lib.ble.util;

import com.velrivik.lib.ble.entity.ParsedUuid;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class BleBaseUtil {
    /**
     * A 16-bit UUID 1234 expands to 00001234 followed by this suffix.
     */
    private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";

    /**
     * 解析广播包：由若干 [长度][类型][数据] 组成
     */
    public static ParsedUuid parseData(byte[] scanRecord) {
        ParsedUuid parsed = new ParsedUuid();
        int index = 0;
        // Each structure is a length byte that counts the type and data, then a type byte, then
        // length-1 data bytes. A null record, a zero length, or a structure running past the end
        // stops the walk.
        while (scanRecord != null && index < scanRecord.length - 1) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            switch (type) {
                case 0x01:
                    parsed.flags = data[0];
                    break;
                case 0x02:
                case 0x03:
                    // Uses only the first 16-bit UUID, read little-endian: data 0x34 0x12 gives
                    // 1234.
                    parsed.uuids = UUID.fromString(String.format("0000%04x", ((data[1] & 0xFF) << 8) | (data[0] & 0xFF)) + BASE_UUID);
                    break;
                case 0x06:
                case 0x07:
                    // 128-bit UUIDs are little-endian too: bytes 0-7 build the low half and bytes
                    // 8-15 the high half.
                    long lsb = 0, msb = 0;
                    for (int i = 0; i < 8; i++) {
                        lsb |= (data[i] & 0xFFL) << (8 * i);
                        msb |= (data[i + 8] & 0xFFL) << (8 * i);
                    }
                    parsed.uuids = new UUID(msb, lsb);
                    break;
                case 0x08:
                case 0x09:
                    parsed.localName = new String(data, StandardCharsets.UTF_8);
                    break;
                case 0x16:
                    parsed.serviceData = data;
                    break;
                case 0xFF:
                    parsed.manufacturer = data;
                    break;
                default:
                    break;
            }
            // Skips the length byte and the length bytes after it: 02 01 06 moves index from 0 to
            // 3.
            index += length + 1;
        }
        return parsed;
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
