/*
 * Declares integer command codes as named public constants so callers can pass a command by name
 * instead of a bare number. The fields are not in numeric order (11 and 13 follow 21, 29 follows
 * 32) and the numbering has gaps, so a new code must be checked against every value here; as
 * written, no two fields share a number.
 */
package com.velrivik.tsmart.tcp.constant;

public class Cmd {

    /**
     * The lowest code is 0, which is also the default int value, so the cmd field of a Command
     * that was never given a code reads as this constant.
     */
    public final static int VIHOME_CMD_RK = 0;
    public final static int VIHOME_CMD_HB = 3;
    public final static int VIHOME_BIND_DEVICE = 5;
    public final static int VIHOME_CMD_NICKNAME = 20;
    public final static int VIHOME_CMD_MP = 21;
    public final static int VIHOME_CMD_UDP = 11;
    public final static int VIHOME_CMD_CL = 13;
    public final static int VIHOME_CMD_CSC = 30;
    public final static int VIHOME_CMD_RST = 31;
    public final static int VIHOME_CMD_FP = 32;
    public final static int VIHOME_BIND_DEVICE_STATUS = 29;
    public final static int VIHOME_GET_TEMPORARY_PASSWORD = 24;
    public final static int VIHOME_CANCEL_TEMPORARY_PASSWORD = 25;
    public final static int VIHOME_DELETE_USER = 26;
    public final static int VIHOME_QUERY_DATA = 27;
    public final static int VIHOME_SHARE_DEVICE = 36;
    public final static int VIHOME_INFO_PUSH = 37;
    public final static int VIHOME_REPORT_TOKEN = 38;
    public final static int VIHOME_ACCEPT_SHARE_DEVIC = 39;
    public final static int VIHOME_REPORT_LOCK_REMIND = 40;
    public final static int VIHOME_UPLOAD_HEAD_IMAGE = 41;
    public final static int VIHOME_GET_HEAD_IMAGE = 42;
    public final static int VIHOME_CMD_LO = 43;
    public final static int VIHOME_MODIFY_ACCOUNT = 44;
    public final static int VIHOME_READ_TAB = 45;
    public final static int VIHOME_UPDATE_DEVICE_NAME = 46;
    public final static int VIHOME_DELETE_DEVICE = 47;
    public final static int VIHOME_FACTORY_RESETTING = 50;
    public final static int VIHOME_PUSH_DATA_POINT_BASE64_UPDATE = 51;
    public final static int VIHOME_PUSH_DATA_POINT_UPDATE = 52;
    public final static int VIHOME_DATA_BASE64_TO_DEVICE = 57;
    public final static int VIHOME_DATA_TO_DEVICE = 60;
    public final static int VIHOME_UPDATE_LOCKUSER_NICKNAME = 62;
    public final static int VIHOME_UPDATE_FIRMWARE = 63;

    /**
     * The three AP codes sit in their own block at 80, 81 and 82, well above the highest other
     * code, 63.
     */
    public final static int VIHOME_AP_SCAN_WIFI_LIST = 80;
    public final static int VIHOME_AP_SEND_WIFI_LIST = 81;
    public final static int VIHOME_AP_STEUP_NET = 82;

}
