/*
 * Maps CurrentFamilyEntity onto the CURRENT_FAMILY_ENTITY table for greenDAO's AbstractDao. The
 * static createTable and dropTable run raw SQL during schema setup. The two bindValues variants
 * write an entity into an insert or update statement, and readKey and readEntity rebuild it from a
 * cursor row starting at a given column offset. Column order is fixed by the Properties ordinals,
 * USER_ID at 0 as the String primary key and FAMILY_ID at 1, and every bind and read follows that
 * order.
 */
package com.velrivik.tsmart.cloud.entity.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.velrivik.tsmart.cloud.entity.DaoSession;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CURRENT_FAMILY_ENTITY".
*/
public class CurrentFamilyEntityDao extends AbstractDao<CurrentFamilyEntity, String> {

    public static final String TABLENAME = "CURRENT_FAMILY_ENTITY";

    /**
     * Properties of entity CurrentFamilyEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set makes userId the key; the ordinal must match
         * offset + 0 in readKey and readEntity.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property FamilyId = new Property(1, String.class, "familyId", false, "FAMILY_ID");
    }

    public CurrentFamilyEntityDao(DaoConfig config) {
        super(config);
    }

    public CurrentFamilyEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeated
        // call does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CURRENT_FAMILY_ENTITY\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: userId
                "\"FAMILY_ID\" TEXT );"); // 1: familyId

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is already gone is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CURRENT_FAMILY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CurrentFamilyEntity entity) {
        // Clearing first is needed because null fields are skipped rather than bound, so a value
        // left over from an earlier entity would otherwise stay in place. Bind indexes are
        // 1-based: ordinal 0 binds at 1.
        stmt.clearBindings();


        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CurrentFamilyEntity entity) {
        // Same binding as the DatabaseStatement variant, for the plain Android SQLiteStatement
        // path; the two must stay in step.
        stmt.clearBindings();


        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String familyId = entity.getFamilyId();
        if (familyId != null) {
            stmt.bindString(2, familyId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the key be read when these columns do not start at column 0; for
        // example, offset 3 reads USER_ID from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CurrentFamilyEntity readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields instead of going through getString.
        CurrentFamilyEntity entity = new CurrentFamilyEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CurrentFamilyEntity entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final String updateKeyAfterInsert(CurrentFamilyEntity entity, long rowId) {
        // The key is the user id itself, so the SQLite rowId is ignored.
        return entity.getUserId();
    }

    @Override
    public String getKey(CurrentFamilyEntity entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CurrentFamilyEntity entity) {
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update() on existing rows, matched by USER_ID.
        return true;
    }

}
