/*
 * Maps RnVersionEntity to RN_VERSION_ENTITY through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity into a prepared statement, and readKey
 * and readEntity rebuild it from a cursor. Every one of these uses the same column order:
 * productId at 0, version at 1 and url at 2, with statement parameters one higher (1 to 3). The
 * key is the string product id that the caller sets, not an id that SQLite generates.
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
 * DAO for table "RN_VERSION_ENTITY".
*/
public class RnVersionEntityDao extends AbstractDao<RnVersionEntity, String> {

    public static final String TABLENAME = "RN_VERSION_ENTITY";

    /**
     * Properties of entity RnVersionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the cursor offsets in readEntity and the column order in
         * createTable; the true flag marks productId as the primary key.
         */
        public final static Property ProductId = new Property(0, String.class, "productId", true, "PRODUCT_ID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
    }

    public RnVersionEntityDao(DaoConfig config) {
        super(config);
    }

    public RnVersionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RN_VERSION_ENTITY\" (" + //
                "\"PRODUCT_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: productId
                "\"VERSION\" TEXT," + // 1: version
                "\"URL\" TEXT );"); // 2: url

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RN_VERSION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RnVersionEntity entity) {
        // Statements are reused, so clearing first makes a field skipped below for being null bind
        // as NULL rather than keep the previous entity's value.
        stmt.clearBindings();


        String productId = entity.getProductId();
        if (productId != null) {
            // Parameter indexes start at 1, so column 0 (productId) binds at index 1.
            stmt.bindString(1, productId);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RnVersionEntity entity) {
        stmt.clearBindings();


        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(1, productId);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway into a wider row; for example, offset
        // 3 reads the key from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public RnVersionEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked for SQL NULL, so a missing value becomes a null field.
        RnVersionEntity entity = new RnVersionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RnVersionEntity entity, int offset) {
        // Fills an existing instance in place, using the same column layout as the
        // constructor-based readEntity.
        entity.setProductId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final String updateKeyAfterInsert(RnVersionEntity entity, long rowId) {
        // rowId is ignored because the key is the product id the caller already set, so nothing
        // has to be written back after an insert.
        return entity.getProductId();
    }

    @Override
    public String getKey(RnVersionEntity entity) {
        if(entity != null) {
            return entity.getProductId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RnVersionEntity entity) {
        // Expects a non-null entity; unlike getKey, it does not check for null.
        return entity.getProductId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
