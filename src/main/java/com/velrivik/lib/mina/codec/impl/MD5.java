/*
 * Implements IMD5 with the JDK's MessageDigest: the UTF-8 bytes of data are hashed, and the
 * 16-byte digest is written as two hex digits per byte.
 */
package com.velrivik.lib.mina.codec.impl;

import com.velrivik.lib.mina.codec.IMD5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 implements IMD5 {

    //返回32位小写的MD5摘要
    @Override
    public String encryptMD5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
