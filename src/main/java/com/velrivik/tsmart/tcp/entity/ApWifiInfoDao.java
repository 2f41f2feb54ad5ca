/*
 * Maps ApWifiInfo objects to rows of the AP_WIFI_INFO SQLite table through greenDAO, keyed by the
 * bssid string. Column positions agree across the Properties ordinals, createTable, the 1-based
 * bind indexes (ordinal plus one) and the cursor offsets, so adding or moving a field means
 * changing all four together. DaoSession constructs it with a cloned config and registers it for
 * ApWifiInfo.
 */
package com.velrivik.tsmart.tcp.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AP_WIFI_INFO".
 */
public class ApWifiInfoDao extends AbstractDao<ApWifiInfo, String> {

    public static final String TABLENAME = "AP_WIFI_INFO";

    /**
     * Properties of entity ApWifiInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, and the fourth flags the primary key,
         * which is set only for Bssid.
         */
        public final static Property Ssid = new Property(0, String.class, "ssid", false, "SSID");
        public final static Property Bssid = new Property(1, String.class, "bssid", true, "BSSID");
        public final static Property Auth = new Property(2, String.class, "auth", false, "AUTH");
        public final static Property Channel = new Property(3, int.class, "channel", false, "CHANNEL");
        public final static Property Rssi = new Property(4, int.class, "rssi", false, "RSSI");
        public final static Property Pwd = new Property(5, String.class, "pwd", false, "PWD");
        public final static Property SaveTime = new Property(6, long.class, "saveTime", false, "SAVE_TIME");
        public final static Property Frequency = new Property(7, int.class, "frequency", false, "FREQUENCY");
    }


    public ApWifiInfoDao(DaoConfig config) {
        super(config);
    }

    public ApWifiInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does not throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns because their getters can never yield null, while
        // every string column other than BSSID accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AP_WIFI_INFO\" (" + //
                "\"SSID\" TEXT," + // 0: ssid
                "\"BSSID\" TEXT PRIMARY KEY NOT NULL ," + // 1: bssid
                "\"AUTH\" TEXT," + // 2: auth
                "\"CHANNEL\" INTEGER NOT NULL ," + // 3: channel
                "\"RSSI\" INTEGER NOT NULL ," + // 4: rssi
                "\"PWD\" TEXT," + // 5: pwd
                "\"SAVE_TIME\" INTEGER NOT NULL ," + // 6: saveTime
                "\"FREQUENCY\" INTEGER NOT NULL );"); // 7: frequency
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AP_WIFI_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApWifiInfo entity) {
        // Clearing first matters because null strings below are skipped rather than bound: a
        // cleared parameter stays SQL NULL instead of holding a value left from an earlier bind on
        // the same statement.
        stmt.clearBindings();

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(1, ssid);
        }

        // A null bssid leaves parameter 2 as NULL, which the NOT NULL primary key column rejects
        // on insert.
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(2, bssid);
        }

        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(3, auth);
        }
        // Primitive fields are always bound; for example channel, ordinal 3, goes to parameter 4.
        stmt.bindLong(4, entity.getChannel());
        stmt.bindLong(5, entity.getRssi());

        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(6, pwd);
        }
        stmt.bindLong(7, entity.getSaveTime());
        stmt.bindLong(8, entity.getFrequency());
    }

    /**
     * Same binding for the Android SQLiteStatement type; both overloads must keep identical
     * indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ApWifiInfo entity) {
        stmt.clearBindings();

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(1, ssid);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(2, bssid);
        }

        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(3, auth);
        }
        stmt.bindLong(4, entity.getChannel());
        stmt.bindLong(5, entity.getRssi());

        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(6, pwd);
        }
        stmt.bindLong(7, entity.getSaveTime());
        stmt.bindLong(8, entity.getFrequency());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the bssid column, one past the row's starting offset.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ApWifiInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: with offset 0, bssid is
        // column 1, and with offset 8 it is column 9. Each nullable string is checked with isNull
        // first, while the primitive columns are read directly since they are NOT NULL.
        ApWifiInfo entity = new ApWifiInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ssid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bssid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // auth
                cursor.getInt(offset + 3), // channel
                cursor.getInt(offset + 4), // rssi
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pwd
                cursor.getLong(offset + 6), // saveTime
                cursor.getInt(offset + 7) // frequency
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity in place, using the same offsets as the
     * overload that constructs a new entity.
     */
    @Override
    public void readEntity(Cursor cursor, ApWifiInfo entity, int offset) {
        entity.setSsid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBssid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuth(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannel(cursor.getInt(offset + 3));
        entity.setRssi(cursor.getInt(offset + 4));
        entity.setPwd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSaveTime(cursor.getLong(offset + 6));
        entity.setFrequency(cursor.getInt(offset + 7));
    }

    /**
     * The SQLite rowId is ignored because the key is the bssid the entity already carries.
     */
    @Override
    protected final String updateKeyAfterInsert(ApWifiInfo entity, long rowId) {
        return entity.getBssid();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(ApWifiInfo entity) {
        if (entity != null) {
            return entity.getBssid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ApWifiInfo entity) {
        return entity.getBssid() != null;
    }

    /**
     * Returning true lets greenDAO update existing rows by key, not only insert them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
