/*
 * Contract for AES-encrypting and decrypting byte arrays with either a caller-supplied key or a
 * built-in default key.
 */
package com.velrivik.lib.mina.codec;

import com.velrivik.lib.mina.exception.DecryptException;
import com.velrivik.lib.mina.exception.EncryptException;

public interface IAESCoder {
    byte[] encrypt(byte[] data, String key, boolean useDefault) throws EncryptException;

    byte[] decrypt(byte[] data, String key, boolean useDefault) throws DecryptException;
}
