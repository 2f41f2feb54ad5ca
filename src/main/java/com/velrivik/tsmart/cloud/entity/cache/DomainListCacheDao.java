/*
 * Caches lists of DomainEntity per text id in SQLite through greenDAO, with each row holding an
 * int host type and the list encoded into one TEXT column. DomainListCache.ListConverter encodes
 * the list on bind and decodes it on read, and a null list bypasses it and is stored as NULL. The
 * cache row is addressed only by its caller-set id, so saving the same id again targets the same
 * row. The two bindValues overloads and two readEntity methods share one column order.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.velrivik.tsmart.cloud.entity.DaoSession;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOMAIN_LIST_CACHE".
*/
public class DomainListCacheDao extends AbstractDao<DomainListCache, String> {

    public static final String TABLENAME = "DOMAIN_LIST_CACHE";

    /**
     * Properties of entity DomainListCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * hostType is a primitive int, so its column is NOT NULL and it is always written, with 0
         * stored as 0.
         */
        public final static Property HostType = new Property(1, int.class, "hostType", false, "HOST_TYPE");
        /**
         * A field named List does not clash with the java.util.List type used below, because Java
         * keeps variable and type names apart.
         */
        public final static Property List = new Property(2, String.class, "list", false, "LIST");
    }

    /**
     * This converter is created once and reused for every row this DAO reads or writes.
     */
    private final DomainListCache.ListConverter listConverter = new DomainListCache.ListConverter();

    public DomainListCacheDao(DaoConfig config) {
        super(config);
    }

    public DomainListCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Ordinals 0 to 2 map to ID, HOST_TYPE and LIST, and bind parameters 1 to 3.
        db.execSQL("CREATE TABLE " + constraint + "\"DOMAIN_LIST_CACHE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"HOST_TYPE\" INTEGER NOT NULL," + // 1: hostType
                "\"LIST\" TEXT );"); // 2: list

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOMAIN_LIST_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DomainListCache entity) {
        // Clearing resets all parameters, so the null id and null list cases below leave their
        // parameters NULL.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The int is bound unconditionally and widened to long.
        stmt.bindLong(2, entity.getHostType());

        List<DomainEntity> list = entity.getList();
        if (list != null) {
            // Only a non-null list reaches the converter, and its string result becomes parameter
            // 3.
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DomainListCache entity) {
        // Identical logic for the platform statement; keep both overloads in step.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getHostType());

        List<DomainEntity> list = entity.getList();
        if (list != null) {
            stmt.bindString(3, listConverter.convertToDatabaseValue(list));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DomainListCache readEntity(Cursor cursor, int offset) {
        DomainListCache entity = new DomainListCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DomainListCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHostType(cursor.getInt(offset + 1));
        // The list is decoded again on every refresh, so the entity receives a new list object
        // each time.
        entity.setList(cursor.isNull(offset + 2) ? null : listConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }

    @Override
    protected final String updateKeyAfterInsert(DomainListCache entity, long rowId) {
        // No generated row id is used; the key is the id set on the entity.
        return entity.getId();
    }

    @Override
    public String getKey(DomainListCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DomainListCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
