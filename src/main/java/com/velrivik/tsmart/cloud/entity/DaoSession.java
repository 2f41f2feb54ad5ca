/*
 * Holds one DAO per table for a single unit of work. The constructor copies each DaoConfig from
 * the master's map and gives the copy an identity scope of the requested type. It then builds the
 * DAO on that copy with a reference back to this session and registers the DAO under its entity
 * class. The config fields hold the per-session caches that clear() empties, and the getters
 * return the DAOs built in the constructor.
 */
package com.velrivik.tsmart.cloud.entity;

import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntity;
import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntityDao;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCache;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCache;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCache;
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.SceneListCache;
import com.velrivik.tsmart.cloud.entity.cache.SceneListCacheDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each one holds the identity scope that caches
     * entities loaded through the matching DAO.
     */
    private final DaoConfig adEntityDaoConfig;
    private final DaoConfig countryEntityDaoConfig;
    private final DaoConfig familyEntityDaoConfig;
    private final DaoConfig rnVersionEntityDaoConfig;
    private final DaoConfig selectRegionEntityDaoConfig;
    private final DaoConfig tBBigCategoryDaoConfig;
    private final DaoConfig tBProductCategoryDaoConfig;
    private final DaoConfig tBUserDaoConfig;
    private final DaoConfig currentFamilyEntityDaoConfig;
    private final DaoConfig deviceListCacheDaoConfig;
    private final DaoConfig domainListCacheDaoConfig;
    private final DaoConfig linkageListCacheDaoConfig;
    private final DaoConfig sceneListCacheDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters for the life of the
     * session.
     */
    private final AdEntityDao adEntityDao;
    private final CountryEntityDao countryEntityDao;
    private final FamilyEntityDao familyEntityDao;
    private final RnVersionEntityDao rnVersionEntityDao;
    private final SelectRegionEntityDao selectRegionEntityDao;
    private final TBBigCategoryDao tBBigCategoryDao;
    private final TBProductCategoryDao tBProductCategoryDao;
    private final TBUserDao tBUserDao;
    private final CurrentFamilyEntityDao currentFamilyEntityDao;
    private final DeviceListCacheDao deviceListCacheDao;
    private final DomainListCacheDao domainListCacheDao;
    private final LinkageListCacheDao linkageListCacheDao;
    private final SceneListCacheDao sceneListCacheDao;

    /**
     * daoConfigMap comes from DaoMaster and is only read here; it must contain every DAO class
     * this constructor looks up.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // Stores the database that every DAO built below will run its statements against.
        super(db);

        // Cloning keeps the identity scope private to this session; initialising the master's own
        // config would make every session share one cache. get returns null for a DAO class that
        // DaoMaster never registered, and clone then throws NullPointerException.
        adEntityDaoConfig = daoConfigMap.get(AdEntityDao.class).clone();
        // The type controls caching: with Session, loading the same key twice through this session
        // yields the same object, and with None no cache is kept.
        adEntityDaoConfig.initIdentityScope(type);

        countryEntityDaoConfig = daoConfigMap.get(CountryEntityDao.class).clone();
        countryEntityDaoConfig.initIdentityScope(type);

        familyEntityDaoConfig = daoConfigMap.get(FamilyEntityDao.class).clone();
        familyEntityDaoConfig.initIdentityScope(type);

        rnVersionEntityDaoConfig = daoConfigMap.get(RnVersionEntityDao.class).clone();
        rnVersionEntityDaoConfig.initIdentityScope(type);

        selectRegionEntityDaoConfig = daoConfigMap.get(SelectRegionEntityDao.class).clone();
        selectRegionEntityDaoConfig.initIdentityScope(type);

        tBBigCategoryDaoConfig = daoConfigMap.get(TBBigCategoryDao.class).clone();
        tBBigCategoryDaoConfig.initIdentityScope(type);

        tBProductCategoryDaoConfig = daoConfigMap.get(TBProductCategoryDao.class).clone();
        tBProductCategoryDaoConfig.initIdentityScope(type);

        tBUserDaoConfig = daoConfigMap.get(TBUserDao.class).clone();
        tBUserDaoConfig.initIdentityScope(type);

        currentFamilyEntityDaoConfig = daoConfigMap.get(CurrentFamilyEntityDao.class).clone();
        currentFamilyEntityDaoConfig.initIdentityScope(type);

        // The cache tables go through the same clone-then-scope steps as the entity tables above.
        deviceListCacheDaoConfig = daoConfigMap.get(DeviceListCacheDao.class).clone();
        deviceListCacheDaoConfig.initIdentityScope(type);
        domainListCacheDaoConfig = daoConfigMap.get(DomainListCacheDao.class).clone();
        domainListCacheDaoConfig.initIdentityScope(type);
        linkageListCacheDaoConfig = daoConfigMap.get(LinkageListCacheDao.class).clone();
        linkageListCacheDaoConfig.initIdentityScope(type);
        sceneListCacheDaoConfig = daoConfigMap.get(SceneListCacheDao.class).clone();
        sceneListCacheDaoConfig.initIdentityScope(type);


        // The DAOs must be built after their configs are scoped, because each DAO takes its config
        // and caches through that config's scope.
        adEntityDao = new AdEntityDao(adEntityDaoConfig, this);
        countryEntityDao = new CountryEntityDao(countryEntityDaoConfig, this);
        familyEntityDao = new FamilyEntityDao(familyEntityDaoConfig, this);
        rnVersionEntityDao = new RnVersionEntityDao(rnVersionEntityDaoConfig, this);
        selectRegionEntityDao = new SelectRegionEntityDao(selectRegionEntityDaoConfig, this);
        tBBigCategoryDao = new TBBigCategoryDao(tBBigCategoryDaoConfig, this);
        tBProductCategoryDao = new TBProductCategoryDao(tBProductCategoryDaoConfig, this);
        tBUserDao = new TBUserDao(tBUserDaoConfig, this);
        currentFamilyEntityDao = new CurrentFamilyEntityDao(currentFamilyEntityDaoConfig, this);
        deviceListCacheDao = new DeviceListCacheDao(deviceListCacheDaoConfig,this);
        domainListCacheDao = new DomainListCacheDao(domainListCacheDaoConfig,this);
        linkageListCacheDao = new LinkageListCacheDao(linkageListCacheDaoConfig,this);
        sceneListCacheDao = new SceneListCacheDao(sceneListCacheDaoConfig,this);

        // Maps each entity class to its DAO so that the session's generic calls such as insert,
        // update or load, which receive only an entity or its class, can reach the right DAO.
        registerDao(AdEntity.class, adEntityDao);
        registerDao(CountryEntity.class, countryEntityDao);
        registerDao(FamilyEntity.class, familyEntityDao);
        registerDao(RnVersionEntity.class, rnVersionEntityDao);
        registerDao(SelectRegionEntity.class, selectRegionEntityDao);
        registerDao(TBBigCategory.class, tBBigCategoryDao);
        registerDao(TBProductCategory.class, tBProductCategoryDao);
        registerDao(TBUser.class, tBUserDao);
        registerDao(CurrentFamilyEntity.class, currentFamilyEntityDao);
        registerDao(DeviceListCache.class, deviceListCacheDao);
        registerDao(DomainListCache.class, domainListCacheDao);
        registerDao(LinkageListCache.class, linkageListCacheDao);
        registerDao(SceneListCache.class, sceneListCacheDao);
    }

    /**
     * Empties every identity cache, so later loads build fresh objects from the database. Stored
     * rows are not touched, and objects already handed out keep their current state.
     */
    public void clear() {
        adEntityDaoConfig.clearIdentityScope();
        countryEntityDaoConfig.clearIdentityScope();
        familyEntityDaoConfig.clearIdentityScope();
        rnVersionEntityDaoConfig.clearIdentityScope();
        selectRegionEntityDaoConfig.clearIdentityScope();
        tBBigCategoryDaoConfig.clearIdentityScope();
        tBProductCategoryDaoConfig.clearIdentityScope();
        tBUserDaoConfig.clearIdentityScope();
        currentFamilyEntityDaoConfig.clearIdentityScope();
        deviceListCacheDaoConfig.clearIdentityScope();
        domainListCacheDaoConfig.clearIdentityScope();
        linkageListCacheDaoConfig.clearIdentityScope();
        sceneListCacheDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same DAO instance on every call within this session.
     */
    public AdEntityDao getAdEntityDao() {
        return adEntityDao;
    }

    public CountryEntityDao getCountryEntityDao() {
        return countryEntityDao;
    }

    public FamilyEntityDao getFamilyEntityDao() {
        return familyEntityDao;
    }

    public RnVersionEntityDao getRnVersionEntityDao() {
        return rnVersionEntityDao;
    }

    public SelectRegionEntityDao getSelectRegionEntityDao() {
        return selectRegionEntityDao;
    }

    public TBBigCategoryDao getTBBigCategoryDao() {
        return tBBigCategoryDao;
    }

    public TBProductCategoryDao getTBProductCategoryDao() {
        return tBProductCategoryDao;
    }

    public TBUserDao getTBUserDao() {
        return tBUserDao;
    }

    public CurrentFamilyEntityDao getCurrentFamilyEntityDao() {
        return currentFamilyEntityDao;
    }

    public DeviceListCacheDao getDeviceListCacheDao() {
        return deviceListCacheDao;
    }

    public DomainListCacheDao getDomainListCacheDao() {
        return domainListCacheDao;
    }

    public LinkageListCacheDao getLinkageListCacheDao() {
        return linkageListCacheDao;
    }

    public SceneListCacheDao getSceneListCacheDao() {
        return sceneListCacheDao;
    }
}
