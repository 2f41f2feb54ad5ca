package com.velrivik.lib.mqtt;

public interface MqttErrorCode {
    int SUCCESS = 0;
    int FAIL = -1;
    int PASSWORD_ERROR = 4;                         /*MQTT Server authentication fail code, password error*/
    int DISCONNCECT = 10002;                        /*客户端断开连接*/
    int ARGUMENT_EMPTY = 10003;                    /* Send data argument empty*/
    int EXCEPTION = 10004;                         /*MQTT exception*/
    int TIMEOUT = 10005;                            /*发送超时*/
}
