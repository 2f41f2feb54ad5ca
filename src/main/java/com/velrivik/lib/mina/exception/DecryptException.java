/*
 * Checked exception that AESCoder.decrypt throws when key setup or decryption fails.
 */
package com.velrivik.lib.mina.exception;

/**
 * 解密异常
 *
 */
public class DecryptException extends Exception {

    private static final long serialVersionUID = -962886729490162797L;

    public DecryptException(String message) {
        super(message);
    }

}
