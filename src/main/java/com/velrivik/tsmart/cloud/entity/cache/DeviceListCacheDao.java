/*
 * Maps DeviceListCache onto the DEVICE_LIST_CACHE table for greenDAO. createTable builds four
 * columns plus a unique index on USER_ID and FAMILY_ID. The bindValues pair writes the id, the two
 * ids and the JSON form of the list at bind positions 1 to 4, and the read methods decode the same
 * columns from a cursor offset, running LIST back through the shared converter. After an insert,
 * updateKeyAfterInsert copies SQLite's row id into the entity so that later updates and deletes
 * can find the row.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.TBDevice;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_LIST_CACHE".
*/
public class DeviceListCacheDao extends AbstractDao<DeviceListCache, Long> {

    public static final String TABLENAME = "DEVICE_LIST_CACHE";

    /**
     * Properties of entity DeviceListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column _id is the Long primary key; ordinal 0 matches offset + 0 in readKey.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(2, String.class, "familyId", false, "FAMILY_ID");
        /**
         * Typed String because the converter stores the list as JSON text.
         */
        public final static Property List = new Property(3, String.class, "list", false, "LIST");
    }

    /**
     * One converter per DAO, reused for every bind and read of the LIST column.
     */
    private final DeviceListCache.ListConverter listConverter = new DeviceListCache.ListConverter();

    public DeviceListCacheDao(DaoConfig config) {
        super(config);
    }

    public DeviceListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes SQLite assign a row id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_LIST_CACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"FAMILY_ID\" TEXT," + // 2: familyId
                "\"LIST\" TEXT );"); // 3: list

        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DEVICE_LIST_CACHE_USER_ID_FAMILY_ID ON \"DEVICE_LIST_CACHE\"" +
                " (\"USER_ID\" ASC,\"FAMILY_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceListCache entity) {
        // Clearing matters because null fields are skipped. With id left unbound, SQLite picks the
        // next row id on insert.
        stmt.clearBindings();


        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(3, familyId);
        }

        List<TBDevice> list = entity.getList();
        if (list != null) {
            // The list is serialized to JSON on each bind, which costs one Gson pass per write.
            stmt.bindString(4, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceListCache entity) {
        // Mirrors the DatabaseStatement variant column for column; a change to one must be made to
        // both.
        stmt.clearBindings();


        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(3, familyId);
        }

        List<TBDevice> list = entity.getList();
        if (list != null) {
            stmt.bindString(4, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset + 0, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceListCache readEntity(Cursor cursor, int offset) {
        // A NULL LIST column stays null instead of passing through the converter.
        DeviceListCache entity = new DeviceListCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 3))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceListCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFamilyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setList(cursor.isNull(offset + 3) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 3)));
     }

    @Override
    protected final Long updateKeyAfterInsert(DeviceListCache entity, long rowId) {
        // Writes the new row id back into the entity; for example, an insert that gets row id 7
        // leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceListCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceListCache entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
