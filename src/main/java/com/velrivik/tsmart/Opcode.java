/*
 * Integer opcodes for messages, grouped as network setup, attribute get/set/status, transparent
 * messages, custom commands, time operations and scene-id lookup.
 */
package com.velrivik.tsmart;

public class Opcode {
    /**
     * Each reply code is its request code plus one, as with SET_NETWORK_INFO and
     * SET_NETWORK_INFO_ACK.
     */
    public static final int SET_NETWORK_INFO = 0x5442E8;
    public static final int SET_NETWORK_INFO_ACK = 0x5442E9;

    /**
     * All constants are distinct consecutive values in one range, so a new code must not reuse any
     * of them.
     */
    public static final int ATTRIBUTE_GET = 0x5442F0;
    public static final int ATTRIBUTE_SET = 0x5442F1;
    public static final int ATTRIBUTE_SET_UNACKNOWLEDGED = 0x5442F2;
    public static final int ATTRIBUTE_STATUS = 0x5442F3;
    public static final int ATTRIBUTE_INDICATION = 0x5442F4;
    public static final int ATTRIBUTE_CONFIRMATION = 0x5442F5;

    public static final int TRANSPARENT_MSG = 0x5442F6;
    public static final int TRANSPARENT_INDICATION = 0x5442F7;
    public static final int TRANSPARENT_ACK = 0x5442F8;

    public static final int CUSTOM_SET = 0x5442F9;
    public static final int CUSTOM_ACK = 0x5442FA;
    public static final int CUSTOM_TRIGGER = 0x5442FB;

    public static final int TIME_OPE = 0x5442FC;
    public static final int TIME_ACK = 0x5442FD;

    public static final int GET_SCENCEID_MADRESS = 0x5442FE;
    public static final int GET_SCENCEID_MADRESS_ACK = 0x5442FF;

}
