/*
 * Holds the single greenDAO session for the cloud database file. init opens or creates the
 * database once under a lock; getDaoSession throws until init has run, so init must be called
 * first.
 */
package com.velrivik.tsmart.cloud.db;

import android.content.Context;

import com.velrivik.tsmart.cloud.entity.DaoMaster;
import com.velrivik.tsmart.cloud.entity.DaoSession;

/**
 * 云端数据（用户、家庭、缓存等）数据库
 */
public class DaoManager {

    private static final String DB_NAME = "tsmart_cloud.db";

    private static volatile DaoManager mInstance;

    private DaoSession mDaoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        if (mInstance == null) {
            synchronized (DaoManager.class) {
                if (mInstance == null) {
                    mInstance = new DaoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 打开数据库，重复调用只打开一次
     */
    public synchronized void init(Context context) {
        if (mDaoSession == null) {
            // The application context keeps a passed-in Activity from being held for the app's
            // lifetime; DevOpenHelper drops and recreates all tables when the schema version
            // changes.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
    }

    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            throw new IllegalStateException("DaoManager is not initialized, call init(Context) first");
        }
        return mDaoSession;
    }
}
