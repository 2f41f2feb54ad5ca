package com.velrivik.tsmart.mesh;

public abstract class AppSettings {

    /**
     * Enable or disable Online Status indication by default
     */
    public static boolean ONLINE_STATUS_ENABLE = false;
}
