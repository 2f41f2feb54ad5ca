/*
 * Integer result codes for socket operations, with SUCCESS as zero and FAIL as one.
 */
package com.velrivik.lib.mina.socket.impl;

public interface SocketErrorCode {
    int SUCCESS = 0;
    int FAIL = 1;
    int SOCKET_EXCEPTION = 0X102;
    int COMMAND_EMPTY = 0X103;
    int TIMEOUT = 0X104;
    int SOCKET_DISPOSING = 0X105;

}
