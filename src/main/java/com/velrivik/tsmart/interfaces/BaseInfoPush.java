package com.velrivik.tsmart.interfaces;

public interface BaseInfoPush {

    /**
     * 告警消息
     */
    int TYPE_WARNING = 1;
    /**
     * 通知消息
     */
    int TYPE_NOTICE = 2;
    /**
     * 共享消息
     */
    int TYPE_SHARE = 3;

    /**
     * 获取消息类型，{@link #TYPE_WARNING}{@link #TYPE_NOTICE}{@link #TYPE_SHARE}
     * @return 消息类型
     */
    int getTypePush();
}
