package com.velrivik.lib.mqtt;

public final class R {

    private R() {
    }
}
