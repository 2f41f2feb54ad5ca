package com.velrivik.lib.httplib;

public final class R {
    private R() {

    }

}
