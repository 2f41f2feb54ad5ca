/*
 * Opens the cloud database at startup through DaoManager, which ignores repeat calls.
 */
package com.velrivik.tsmart.cloud.db;

import android.app.Application;

/**
 * App 启动时打开云端数据库（SDK 初始化时已打开则不重复打开）
 */
public class GreenDaoHelper {

    public static void init(Application application) {
        DaoManager.getInstance().init(application);
    }
}
