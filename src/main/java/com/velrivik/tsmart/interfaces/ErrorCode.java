/*
 * Integer status codes that the HTTP callbacks compare against the status field of each response.
 * For example, SUCCESS (0) selects the success path, and the other values are passed on to
 * onFailure.
 */
package com.velrivik.tsmart.interfaces;

public interface ErrorCode {

    /**
     * Reported by both HTTP callbacks when a response body cannot be parsed; the exception text is
     * sent as the message.
     */
    int DATA_FORMAT_EXCEPTION = 264;
    int SESSION_INVALID = 261;

    /**
     * The only status that HttpFormatCallback treats as success; HttpPageDataCallback also treats
     * NO_DATA as success.
     */
    int SUCCESS = 0;
    int FAIL = 1;
    int UNLOGIN = 2;
    int SIGNATURE_ERROE = 301;
    int TIMEOUT = 260;
    int NET_EXCEPTION = 259; // 网络异常

    int ARGUMENT_EMPTY = 262;

    int ACCOUNT_DEL = 50;
    /**
     * HttpPageDataCallback reports status 46 as a successful empty page with count 0, not as a
     * failure.
     */
    int NO_DATA = 46;


    int E_200101 = 200101;

    int E_200103 = 200103;
    int E_200104 = 200104;
    int E_200105 = 200105;
    int E_200106 = 200106;
    int E_200108 = 200108;
    int E_200109 = 200109;
    int E_200110 = 200110;
    int E_200114 = 200114;
    int E_200112 = 200112;

    // 添加家庭
    int QR_ALREADY_IN_FAMILY = 200143;
    int QR_CODE_INVALIDE = 200140;
    int QR_CAN_NOT_INVITE_SELF = 200146;

    // 绑定接口通用返回
    int DEVICE_WAS_BIND = 200215;
    int DEVICE_NOT_EXIT = 200203;

    // 设备在线返回
    int DEVICE_NOT_ONLINE = 200221;

    /**
     * Both HTTP callbacks turn this status, and SESSIONID_FAILURE (200303), into FAIL (1) before
     * calling onFailure, so subclasses never see either value.
     */
    int E_200124 = 200124;
    int E_200125 = 200125;
    int E_200126 = 200126;
    int E_200127 = 200127;

    int E_200130 = 200130;

    int E_200147 = 200147;
    int E_200149 = 200149;

    int E_200132 = 200132;
    int E_200133 = 200133;
    int E_200134 = 200134;

    int E_200151 = 200151;
    int E_200135 = 200135;

    int E_200107 = 200107;
    int E_200111 = 200111;
    int E_200113 = 200113;

    int E_200115 = 200115;
    int E_200116 = 200116;
    int E_200117 = 200117;
    int E_200118 = 200118;
    int E_200119 = 200119;
    int E_200120 = 200120;
    int E_200121 = 200121;
    int E_200122 = 200122;
    int E_200123 = 200123;

    int E_200128 = 200128;
    int E_200129 = 200129;
    int E_200131 = 200131;

    int E_200102 = 200102;

    int E_500103 = 500103;
    int E_500102 = 500102;

    /**
     * 用户注销
     */
    int ACCOUNT_CANCELLATION = 200301;

    /**
     * 用户被踢下线
     */
    int ACCOUNT_KIKT = 200302;

    /**
     * 本地SessionId异常
     */
    int SESSIONID_FAILURE = 200303;
}
