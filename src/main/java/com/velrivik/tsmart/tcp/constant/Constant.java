/*
 * Shared defaults for the TCP layer: a local address and port, version strings, request timing
 * values and the "-1" marker that Command uses as its unset serial.
 */
package com.velrivik.tsmart.tcp.constant;

public class Constant {

    public static final int LOCAL_PORT = 10086;
    public static String OS = "android";
    public static final String VER_CURRENT = "3.1.0";
    public static final String VER_VOICE_V2_AND_NEW_DISTRIBUTIONBOX = "3.1.0";

    public static String LOCAL_DEFAULT_IP = "192.168.0.1";
    public static final int TIMEOUT_TIME = 10 * 1000;
    public static final int INTERVAL_TIME = 200;
    public static final String INVALID_NUM = "-1";
}
