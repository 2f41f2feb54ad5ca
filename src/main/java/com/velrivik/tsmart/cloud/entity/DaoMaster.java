/*
 * Sets up the greenDAO database for thirteen entity tables. It creates or drops every table,
 * registers each DAO class under the schema version, and hands out DaoSession objects that share
 * the opened Database. The open helper runs table creation when the database file is first made,
 * and the dev helper rebuilds every table whenever the stored version is older than
 * SCHEMA_VERSION. The create, drop and register lists must name the same DAOs, or a session will
 * not find a config or a table will be missing.
 */
package com.velrivik.tsmart.cloud.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrivik.tsmart.cloud.entity.cache.CurrentFamilyEntityDao;
import com.velrivik.tsmart.cloud.entity.cache.DeviceListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.DomainListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.LinkageListCacheDao;
import com.velrivik.tsmart.cloud.entity.cache.SceneListCacheDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to the open helpers, so raising it sends an existing database
     * with a lower stored version through onUpgrade the next time a helper opens it.
     */
    public static final int SCHEMA_VERSION = 10;

    /**
     * With ifNotExists false, each CREATE TABLE fails if that table is already present, so false
     * suits only a fresh or just-emptied database.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AdEntityDao.createTable(db, ifNotExists);
        CountryEntityDao.createTable(db, ifNotExists);
        FamilyEntityDao.createTable(db, ifNotExists);
        RnVersionEntityDao.createTable(db, ifNotExists);
        SelectRegionEntityDao.createTable(db, ifNotExists);
        TBBigCategoryDao.createTable(db, ifNotExists);
        TBProductCategoryDao.createTable(db, ifNotExists);
        TBUserDao.createTable(db, ifNotExists);
        CurrentFamilyEntityDao.createTable(db,ifNotExists);
        DeviceListCacheDao.createTable(db, ifNotExists);
        DomainListCacheDao.createTable(db, ifNotExists);
        LinkageListCacheDao.createTable(db, ifNotExists);
        SceneListCacheDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists true, a missing table is skipped instead of raising an error, so this also
     * works on a partly built database.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        AdEntityDao.dropTable(db, ifExists);
        CountryEntityDao.dropTable(db, ifExists);
        FamilyEntityDao.dropTable(db, ifExists);
        RnVersionEntityDao.dropTable(db, ifExists);
        SelectRegionEntityDao.dropTable(db, ifExists);
        TBBigCategoryDao.dropTable(db, ifExists);
        TBProductCategoryDao.dropTable(db, ifExists);
        TBUserDao.dropTable(db, ifExists);
        CurrentFamilyEntityDao.dropTable(db,ifExists);
        DeviceListCacheDao.dropTable(db, ifExists);
        DomainListCacheDao.dropTable(db, ifExists);
        LinkageListCacheDao.dropTable(db, ifExists);
        SceneListCacheDao.dropTable(db, ifExists);
    }

    /**
     * Opens a writable database through DevOpenHelper, so a file at an older schema version has
     * all its tables dropped and recreated before the session is returned. The helper object is
     * not kept.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registration builds the DaoConfig that DaoSession later clones; a DAO left out here
        // makes the session constructor fail when it looks that class up.
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdEntityDao.class);
        registerDaoClass(CountryEntityDao.class);
        registerDaoClass(FamilyEntityDao.class);
        registerDaoClass(RnVersionEntityDao.class);
        registerDaoClass(SelectRegionEntityDao.class);
        registerDaoClass(TBBigCategoryDao.class);
        registerDaoClass(TBProductCategoryDao.class);
        registerDaoClass(TBUserDao.class);
        registerDaoClass(CurrentFamilyEntityDao.class);
        registerDaoClass(DeviceListCacheDao.class);
        registerDaoClass(DomainListCacheDao.class);
        registerDaoClass(LinkageListCacheDao.class);
        registerDaoClass(SceneListCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Each call builds a separate session with its own identity caches, so two sessions
        // loading the same key hand back different objects.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * False is enough here because this runs for a database with no tables yet, or right after
         * DevOpenHelper has dropped them all.
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping must come before onCreate, because onCreate creates tables without IF NOT
            // EXISTS and would fail on any table still present. Rows in every table are lost on
            // each upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
