/*
 * Contract for a single string-to-string method, encryptMD5, reached through AESCFactory.getMd5.
 */
package com.velrivik.lib.mina.codec;

public interface IMD5 {
    String encryptMD5(String data);
}
