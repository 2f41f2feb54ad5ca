/*
 * Stores TBProductCategory objects through greenDAO, and folds their product list into a single
 * TEXT column. A ProductListConverter turns the List<TBProduct> into a string on bind and back
 * into a list on read, so the list never has its own table. A null list skips the converter both
 * ways and is stored as SQL NULL. The id and type name are plain text columns, and the id is the
 * caller-supplied key.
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
 * DAO for table "TBPRODUCT_CATEGORY".
*/
public class TBProductCategoryDao extends AbstractDao<TBProductCategory, String> {

    public static final String TABLENAME = "TBPRODUCT_CATEGORY";

    /**
     * Properties of entity TBProductCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TypeName = new Property(1, String.class, "typeName", false, "TYPE_NAME");
        /**
         * This is declared String.class even though the entity field is a list, because the
         * property describes the stored column, which holds the converted string.
         */
        public final static Property ProductList = new Property(2, String.class, "productList", false, "PRODUCT_LIST");
    }

    /**
     * One converter instance per DAO is shared by both bindValues overloads and both readEntity
     * methods.
     */
    private final TBProductCategory.ProductListConverter productListConverter = new TBProductCategory.ProductListConverter();

    public TBProductCategoryDao(DaoConfig config) {
        super(config);
    }

    public TBProductCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRODUCT_LIST is ordinary TEXT; any structure in it exists only in the converter's
        // encoding.
        db.execSQL("CREATE TABLE " + constraint + "\"TBPRODUCT_CATEGORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"TYPE_NAME\" TEXT," + // 1: typeName
                "\"PRODUCT_LIST\" TEXT );"); // 2: productList

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBPRODUCT_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBProductCategory entity) {
        // Clearing first means a null list leaves parameter 3 NULL rather than keeping an earlier
        // encoded list.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(2, typeName);
        }

        // The converter is called only for a non-null list, so it never receives null on the write
        // path.
        List<TBProduct> productList = entity.getProductList();
        if (productList != null) {
            stmt.bindString(3, productListConverter.convertToDatabaseValue(productList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBProductCategory entity) {
        // This does the same work as the overload above for the platform statement, and both must
        // encode the list with the same converter.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(2, typeName);
        }

        List<TBProduct> productList = entity.getProductList();
        if (productList != null) {
            stmt.bindString(3, productListConverter.convertToDatabaseValue(productList));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TBProductCategory readEntity(Cursor cursor, int offset) {
        TBProductCategory entity = new TBProductCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : productListConverter.convertToEntityProperty(cursor.getString(offset + 2))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TBProductCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // An in-place refresh replaces the whole list with a newly decoded one, rather than
        // merging into the old list.
        entity.setProductList(cursor.isNull(offset + 2) ? null : productListConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }

    @Override
    protected final String updateKeyAfterInsert(TBProductCategory entity, long rowId) {
        // The rowId is ignored; the caller-set text id is the key.
        return entity.getId();
    }

    @Override
    public String getKey(TBProductCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBProductCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
