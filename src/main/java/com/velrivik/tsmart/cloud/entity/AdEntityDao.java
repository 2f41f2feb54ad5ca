/*
 * Maps AdEntity objects to rows of a SQLite table keyed by a text id, with two nullable text path
 * columns, by plugging into greenDAO's AbstractDao. The library calls bindValues to fill insert
 * and update statements, readKey and readEntity to turn cursor rows back into objects, and getKey
 * and hasKey to track identity. Every method shares one column order: Property ordinal n is cursor
 * column offset+n and statement parameter n+1. createTable and dropTable are static, so they run
 * against a Database without a DAO instance.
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
 * DAO for table "AD_ENTITY".
*/
public class AdEntityDao extends AbstractDao<AdEntity, String> {

    public static final String TABLENAME = "AD_ENTITY";

    /**
     * Properties of entity AdEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal must match the column position used in createTable, bindValues and
         * readEntity.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ImagePath = new Property(1, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
    }

    public AdEntityDao(DaoConfig config) {
        super(config);
    }

    public AdEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this builds CREATE TABLE IF NOT EXISTS "AD_ENTITY" (...), so a
        // repeat call does nothing. With false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"IMAGE_PATH\" TEXT," + // 1: imagePath
                "\"FILE_PATH\" TEXT );"); // 2: filePath

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdEntity entity) {
        // The statement can be reused across entities, so clearing first resets every parameter to
        // NULL. Without it, a null field would keep the previous entity's value.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
            stmt.bindString(1, id);
        }

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(2, imagePath);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdEntity entity) {
        // This overload binds the platform SQLiteStatement exactly as the DatabaseStatement
        // overload does; both must keep the same parameter order.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(2, imagePath);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset; SQL NULL becomes a
        // Java null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public AdEntity readEntity(Cursor cursor, int offset) {
        AdEntity entity = new AdEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AdEntity entity, int offset) {
        // Refreshes an existing object in place rather than allocating one, reading columns in the
        // same order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImagePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final String updateKeyAfterInsert(AdEntity entity, long rowId) {
        // rowId is ignored because the key is the caller-set text id, which must already be
        // assigned before insert.
        return entity.getId();
    }

    @Override
    public String getKey(AdEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
