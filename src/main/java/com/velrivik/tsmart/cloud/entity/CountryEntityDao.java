/*
 * Stores CountryEntity objects in a SQLite table through greenDAO, with a required text id and
 * nullable name and code columns. Objects go out through the two bindValues overloads and come
 * back through readEntity, using one fixed column order in every method. For example, CountryCode
 * has ordinal 2, so it is bound as parameter 3 and read from cursor column offset+2. The text key
 * comes from the entity itself, so no generated row id ever reaches the object.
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
 * DAO for table "COUNTRY_ENTITY".
*/
public class CountryEntityDao extends AbstractDao<CountryEntity, String> {

    public static final String TABLENAME = "COUNTRY_ENTITY";

    /**
     * Properties of entity CountryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only this property has the primary-key flag set, which is why the DAO's key type is
         * String.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CountryName = new Property(1, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property CountryCode = new Property(2, String.class, "countryCode", false, "COUNTRY_CODE");
    }

    public CountryEntityDao(DaoConfig config) {
        super(config);
    }

    public CountryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted so they are taken literally as identifiers; the order
        // here defines the ordinals used everywhere else.
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"COUNTRY_NAME\" TEXT," + // 1: countryName
                "\"COUNTRY_CODE\" TEXT );"); // 2: countryCode

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails; with true it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUNTRY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CountryEntity entity) {
        // Clearing matters because a skipped null field must end up NULL, not keep a value left by
        // an earlier use of the same statement.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String countryName = entity.getCountryName();
        if (countryName != null) {
            // Null strings are simply not bound, so after clearBindings they are stored as SQL
            // NULL.
            stmt.bindString(2, countryName);
        }

        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(3, countryCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CountryEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; change both
        // together or the two paths will write different columns.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(2, countryName);
        }

        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(3, countryCode);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CountryEntity readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before getString, so a NULL in the name or code column gives
        // a null field rather than a string.
        CountryEntity entity = new CountryEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CountryEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCountryName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountryCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final String updateKeyAfterInsert(CountryEntity entity, long rowId) {
        // The rowId from the insert is not used; the id the caller set is returned as the key.
        return entity.getId();
    }

    @Override
    public String getKey(CountryEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CountryEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
