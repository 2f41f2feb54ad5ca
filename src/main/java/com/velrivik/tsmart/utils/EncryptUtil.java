package com.velrivik.tsmart.utils;

public class EncryptUtil {
    /**
     * Initialize
     */
    public static native void init();

    /**
     * Encrypt
     *
     * @param srcBytes   Original data
     * @param paramBytes Extra parameter
     * @return encrypted data
     */
    public native static byte[] encrypt(byte[] srcBytes, byte[] paramBytes);

    /**
     * Decrypt
     *
     * @param srcBytes Original data
     * @return decrypted data
     */
    public native static byte[] decrypt(byte[] srcBytes);
}
