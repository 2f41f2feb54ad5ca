/*
 * Integer codes 1 to 5 naming the kinds of events reported.
 */
package com.velrivik.tsmart.tcp;

/**
 * 事件类型
 */
public interface EventType {
    int TYPE_SESSION = 1;
    int TYPE_SEND = 2;
    int TYPE_TIMEOUT = 3;
    int TYPE_TCP = 4;
    int TYPE_RECEIVE_DATA = 5;
}
