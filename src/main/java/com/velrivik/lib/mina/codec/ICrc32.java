/*
 * Contract for computing a CRC32 checksum of a byte array as a string.
 */
package com.velrivik.lib.mina.codec;

public interface ICrc32 {
    String getCrc32(byte[] data);
}
