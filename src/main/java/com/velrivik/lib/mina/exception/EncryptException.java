/*
 * Checked exception that AESCoder.encrypt throws when key setup or encryption fails.
 */
package com.velrivik.lib.mina.exception;

/**
 * 加密异常
 *
 */
public class EncryptException extends Exception {

    private static final long serialVersionUID = 304404285086189335L;
    public EncryptException(String message){
        super(message);
    }

}
