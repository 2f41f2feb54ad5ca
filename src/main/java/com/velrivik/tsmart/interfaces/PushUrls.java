/*
 * Holds the relative path of the push settings endpoint as a shared constant.
 */
package com.velrivik.tsmart.interfaces;

/**
 * Fields declared here are implicitly public static final, so implementers inherit them.
 */
public interface PushUrls {
    /**
     * 设备信息注册上传、关联账号解除绑定
     */
    String PUSH_SETTING = "/push/setting";
}
