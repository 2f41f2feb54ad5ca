/*
 * Single-method callback that delivers an integer code and a message string.
 */
package com.velrivik.tsmart.interfaces;

public interface AccountKickCallback {
    void onAccountKick(int code, String message);
}
