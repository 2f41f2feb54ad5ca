/*
 * Builds a greenDAO session that owns a single ApWifiInfoDao. The constructor copies the DAO's
 * config from the map, sets up an identity scope of the requested type, creates the DAO and
 * registers it for ApWifiInfo; clear empties that identity scope.
 */
package com.velrivik.tsmart.tcp.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Class for session.
 */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig apWifiInfoDaoConfig;
    private final ApWifiInfoDao apWifiInfoDao;


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The map must contain an entry for ApWifiInfoDao.class, or get returns null and clone
        // throws a NullPointerException.
        apWifiInfoDaoConfig = daoConfigMap.get(ApWifiInfoDao.class).clone();
        apWifiInfoDaoConfig.initIdentityScope(type);


        apWifiInfoDao = new ApWifiInfoDao(apWifiInfoDaoConfig, this);


        registerDao(ApWifiInfo.class, apWifiInfoDao);
    }

    public void clear() {
        apWifiInfoDaoConfig.clearIdentityScope();
    }

    public ApWifiInfoDao getApWifiInfoDao() {
        return apWifiInfoDao;
    }

}
