/*
 * Maps SceneListCache onto the SCENE_LIST_CACHE table for greenDAO, with the same layout as the
 * other per-family list caches. The table has an auto-assigned _id primary key, user and family id
 * columns under a unique index, and a LIST text column. Writes go through the bindValues pair,
 * which converts the scene list to a String via SceneListCache's converter. Reads decode columns
 * from a cursor offset in Properties ordinal order, and updateKeyAfterInsert stores SQLite's new
 * row id back into the entity.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.SceneEntity;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCENE_LIST_CACHE".
*/
public class SceneListCacheDao extends AbstractDao<SceneListCache, Long> {

    public static final String TABLENAME = "SCENE_LIST_CACHE";

    /**
     * Properties of entity SceneListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the Long primary key; readKey reads it at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FamilyId = new Property(2, String.class, "familyId", false, "FAMILY_ID");
        /**
         * String-typed because the converter turns the scene list into text.
         */
        public final static Property List = new Property(3, String.class, "list", false, "LIST");
    }

    /**
     * A single converter instance is shared by every bind and read in this DAO.
     */
    private final SceneListCache.ListConverter listConverter = new SceneListCache.ListConverter();

    public SceneListCacheDao(DaoConfig config) {
        super(config);
    }

    public SceneListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY on _id makes SQLite assign the id whenever an insert leaves it
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"SCENE_LIST_CACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"FAMILY_ID\" TEXT," + // 2: familyId
                "\"LIST\" TEXT );"); // 3: list

        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SCENE_LIST_CACHE_USER_ID_FAMILY_ID ON \"SCENE_LIST_CACHE\"" +
                " (\"USER_ID\" ASC,\"FAMILY_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCENE_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SceneListCache entity) {
        // Null fields are skipped, so clearing first keeps an earlier entity's values out of this
        // statement.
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

        List<SceneEntity> list = entity.getList();
        if (list != null) {
            // Conversion to text happens on each bind, so every write pays for serializing the
            // whole list.
            stmt.bindString(4, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SceneListCache entity) {
        // Same binding as the DatabaseStatement variant; positions 1 to 4 must stay aligned with
        // the ordinals.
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

        List<SceneEntity> list = entity.getList();
        if (list != null) {
            stmt.bindString(4, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL _id gives a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SceneListCache readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + ordinal, and LIST is decoded only when it is not NULL.
        SceneListCache entity = new SceneListCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 3))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SceneListCache entity, int offset) {
        // Refreshes an existing entity in place instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFamilyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setList(cursor.isNull(offset + 3) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 3)));
     }

    @Override
    protected final Long updateKeyAfterInsert(SceneListCache entity, long rowId) {
        // For example, an insert that receives row id 12 leaves getId() returning 12, so later
        // updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SceneListCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SceneListCache entity) {
        // An entity without an id is treated as not yet persisted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
