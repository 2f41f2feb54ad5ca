/*
 * Declares two native instance methods whose behaviour lies entirely in native code.
 */
package com.velrivik.tsmart.utils;

import android.content.Context;

/**
 * 签名验证
 */
public class SignatureVerification {
    public native int checkSignature(Context context);

    public native String getPassword();
}
