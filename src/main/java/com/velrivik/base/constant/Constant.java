/*
 * Values are matched by exact string, so sender and receiver must use the same constant; all share
 * one long dotted prefix so they stay distinct from keys and actions defined elsewhere.
 */
package com.velrivik.base.constant;

/**
 * 公共常量：页面间传参的key和EventBus事件的action
 */
public class Constant {
    // 通用网页页面的标题、地址、是否隐藏标题栏
    public static final String KEY_FOR_WEB_PAGE_TITLE = "com.velrivik.tsmart.base.KEY_FOR_WEB_PAGE_TITLE";
    public static final String KEY_FOR_WEB_PAGE_URL = "com.velrivik.tsmart.base.KEY_FOR_WEB_PAGE_URL";
    public static final String KEY_FOR_WEB_PAGE_TITLE_HINT = "com.velrivik.tsmart.base.KEY_FOR_WEB_PAGE_TITLE_HINT";

    // 删除操作栏的显示、隐藏、全选、全不选
    public static final String EVENT_ACTION_FOR_DELETE_OPERATION_HIDE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE";
    /**
     * The four delete-bar actions are separate strings; a receiver needs a branch for each one it
     * reacts to.
     */
    public static final String EVENT_ACTION_FOR_DELETE_OPERATION_SHOW = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW";
    public static final String EVENT_ACTION_FOR_DELETE_OPERATION_SELECT = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT";
    public static final String EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT";
    // 设备固件升级
    public static final String EVENT_ACTION_FOR_DEVICE_FIRMWARE_UPDATE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DEVICE_FIRMWARE_UPDATE";
    // 设备加载（推送消息打开设备页面）
    public static final String EVENT_ACTION_FOR_DEVICE_LOADING = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_DEVICE_LOADING";
    // 温度单位切换
    public static final String EVENT_ACTION_FOR_TEMP_CHANGE = "com.velrivik.tsmart.base.EVENT_ACTION_FOR_TEMP_CHANGE";
}
