/*
 * Maps TBBigCategory to TBBIG_CATEGORY through greenDAO's AbstractDao, keyed by the entity's
 * string id. The productCategories list passes through one ProductCategoriesConverter instance:
 * bindValues turns it into JSON for parameter 3, and both readEntity methods parse column offset+2
 * back into a list. Properties, createTable, bindValues and readEntity all share the column order
 * id, name, categories.
 */
package com.velrivik.tsmart.cloud.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBBIG_CATEGORY".
*/
public class TBBigCategoryDao extends AbstractDao<TBBigCategory, String> {

    public static final String TABLENAME = "TBBIG_CATEGORY";

    /**
     * Properties of entity TBBigCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CategorName = new Property(1, String.class, "categorName", false, "CATEGOR_NAME");
        /**
         * Declared as String because the column holds the converted JSON, not the list itself.
         */
        public final static Property ProductCategories = new Property(2, String.class, "productCategories", false, "PRODUCT_CATEGORIES");
    }

    /**
     * The converter has no fields, so a single instance is reused for every row this DAO handles.
     */
    private final TBBigCategory.ProductCategoriesConverter productCategoriesConverter = new TBBigCategory.ProductCategoriesConverter();

    public TBBigCategoryDao(DaoConfig config) {
        super(config);
    }

    public TBBigCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose id is null fails; the
        // categories column is plain TEXT holding JSON.
        db.execSQL("CREATE TABLE " + constraint + "\"TBBIG_CATEGORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"CATEGOR_NAME\" TEXT," + // 1: categorName
                "\"PRODUCT_CATEGORIES\" TEXT );"); // 2: productCategories

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBBIG_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBBigCategory entity) {
        // Statements are reused, so clearing first makes a field left unbound for being null store
        // NULL rather than the previous row's value.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String categorName = entity.getCategorName();
        if (categorName != null) {
            stmt.bindString(2, categorName);
        }

        List<TBProductCategory> productCategories = entity.getProductCategories();
        if (productCategories != null) {
            // The list is serialized at bind time, so changes made to it after a save are stored
            // only when the entity is saved again; a null list leaves the column NULL.
            stmt.bindString(3, productCategoriesConverter.convertToDatabaseValue(productCategories));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBBigCategory entity) {
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String categorName = entity.getCategorName();
        if (categorName != null) {
            stmt.bindString(2, categorName);
        }

        List<TBProductCategory> productCategories = entity.getProductCategories();
        if (productCategories != null) {
            stmt.bindString(3, productCategoriesConverter.convertToDatabaseValue(productCategories));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TBBigCategory readEntity(Cursor cursor, int offset) {
        // Column offset+2 holds JSON and is parsed only when it is not NULL, so a NULL column
        // gives a null list without calling Gson.
        TBBigCategory entity = new TBBigCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : productCategoriesConverter.convertToEntityProperty(cursor.getString(offset + 2))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TBBigCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCategorName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Refreshing an existing instance replaces its list with a newly parsed one rather than
        // updating the old list in place.
        entity.setProductCategories(cursor.isNull(offset + 2) ? null : productCategoriesConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }

    @Override
    protected final String updateKeyAfterInsert(TBBigCategory entity, long rowId) {
        // rowId is not used, because the string id set by the caller is the key.
        return entity.getId();
    }

    @Override
    public String getKey(TBBigCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBBigCategory entity) {
        // Expects a non-null entity; a null id means it has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
