package com.velrivik.lib.mina.socket;

/**
 * Class:R
 */
public final class R {
    private R() {
    }
}
