/*
 * Maps SelectRegionEntity to SELECT_REGION_ENTITY through greenDAO's AbstractDao. createTable
 * builds the table plus a unique index on USER_ID and DEVICE_ID. bindValues writes fields into
 * statement parameters 1 to 6, and readEntity reads cursor columns offset+0 to offset+5 in the
 * same order. The key is SQLite's integer row id, which updateKeyAfterInsert copies back into the
 * entity after an insert.
 */
package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SELECT_REGION_ENTITY".
*/
public class SelectRegionEntityDao extends AbstractDao<SelectRegionEntity, Long> {

    public static final String TABLENAME = "SELECT_REGION_ENTITY";

    /**
     * Properties of entity SelectRegionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is the usual Android row-id column name; ordinals 0 to 5 fix the order shared by
         * createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Province = new Property(3, int.class, "province", false, "PROVINCE");
        public final static Property City = new Property(4, int.class, "city", false, "CITY");
        public final static Property Area = new Property(5, int.class, "area", false, "AREA");
    }

    public SelectRegionEntityDao(DaoConfig config) {
        super(config);
    }

    public SelectRegionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which makes it SQLite's rowid, so an insert that leaves it
        // unbound gets a new row id. The unique index reuses the same constraint prefix, and it
        // makes a plain insert of a second row with the same user and device fail.
        db.execSQL("CREATE TABLE " + constraint + "\"SELECT_REGION_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"PROVINCE\" INTEGER NOT NULL," + // 3: province
                "\"CITY\" INTEGER NOT NULL," + // 4: city
                "\"AREA\" INTEGER NOT NULL );"); // 5: area

        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SELECT_REGION_ENTITY_USER_ID_DEVICE_ID ON \"SELECT_REGION_ENTITY\"" +
                " (\"USER_ID\" ASC,\"DEVICE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SELECT_REGION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SelectRegionEntity entity) {
        // Statements are reused, so clearing first makes a skipped null field bind as NULL instead
        // of the previous entity's value.
        stmt.clearBindings();


        Long id = entity.getId();
        if (id != null) {
            // When id is null nothing binds at index 1, the column receives NULL, and SQLite
            // assigns the row id.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        // The primitive ints are always bound, with no null check, matching their NOT NULL
        // columns.
        stmt.bindLong(4, entity.getProvince());
        stmt.bindLong(5, entity.getCity());
        stmt.bindLong(6, entity.getArea());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SelectRegionEntity entity) {
        stmt.clearBindings();


        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getProvince());
        stmt.bindLong(5, entity.getCity());
        stmt.bindLong(6, entity.getArea());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check turns a NULL key column into null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SelectRegionEntity readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 3, 4 and 5 are province, city and area; these are read without a
        // NULL check because their columns are NOT NULL.
        SelectRegionEntity entity = new SelectRegionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SelectRegionEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvince(cursor.getInt(offset + 3));
        entity.setCity(cursor.getInt(offset + 4));
        entity.setArea(cursor.getInt(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(SelectRegionEntity entity, long rowId) {
        // Writes the new row id into the entity so it can later be updated or deleted by key; for
        // example, row id 7 becomes id 7L.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SelectRegionEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SelectRegionEntity entity) {
        // Expects a non-null entity; one whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
