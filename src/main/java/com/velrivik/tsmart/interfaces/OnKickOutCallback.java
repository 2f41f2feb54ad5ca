/*
 * Parameterless notification hook that, unlike the On*Callback types here, does not extend
 * OnBaseCallback.
 */
package com.velrivik.tsmart.interfaces;

public interface OnKickOutCallback {
    void onKickOut();
}
