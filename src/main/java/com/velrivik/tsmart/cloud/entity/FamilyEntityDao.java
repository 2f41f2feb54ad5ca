/*
 * Persists FamilyEntity objects in a ten-column SQLite table through greenDAO, mixing nullable
 * text fields with three int fields. The int fields map to INTEGER NOT NULL columns, so they are
 * always bound and read without null checks, while text fields are bound only when non-null. The
 * bindValues overloads, the constructor-based readEntity and the in-place readEntity all rely on
 * the same ordinal order. The text id is the only key and must be set by the caller before insert.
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
 * DAO for table "FAMILY_ENTITY".
*/
public class FamilyEntityDao extends AbstractDao<FamilyEntity, String> {

    public static final String TABLENAME = "FAMILY_ENTITY";

    /**
     * Properties of entity FamilyEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals run from 0 to 9 and must stay in step with the createTable column list, the
         * bind indices 1 to 10 and the cursor offsets offset+0 to offset+9.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property FamilyName = new Property(1, String.class, "familyName", false, "FAMILY_NAME");
        /**
         * This property is declared int.class because the entity field is a primitive; that is why
         * its column is NOT NULL and why it has no null branch in bind or read.
         */
        public final static Property Flag = new Property(2, int.class, "flag", false, "FLAG");
        public final static Property InviteId = new Property(3, String.class, "inviteId", false, "INVITE_ID");
        public final static Property RoomNum = new Property(4, int.class, "roomNum", false, "ROOM_NUM");
        public final static Property Sender = new Property(5, String.class, "sender", false, "SENDER");
        public final static Property UserType = new Property(6, int.class, "userType", false, "USER_TYPE");
        public final static Property Longitude = new Property(7, String.class, "longitude", false, "LONGITUDE");
        /**
         * The field and column are spelled Latotide/LATOTIDE, and queries must use that exact
         * name.
         */
        public final static Property Latotide = new Property(8, String.class, "latotide", false, "LATOTIDE");
        /**
         * UserId is the last ordinal, 9, so it binds to parameter 10 and reads from offset+9.
         */
        public final static Property UserId = new Property(9, String.class, "userId", false, "USER_ID");
    }

    public FamilyEntityDao(DaoConfig config) {
        super(config);
    }

    public FamilyEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive int properties become INTEGER NOT NULL, while String properties stay nullable
        // TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"FAMILY_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"FAMILY_NAME\" TEXT," + // 1: familyName
                "\"FLAG\" INTEGER NOT NULL," + // 2: flag
                "\"INVITE_ID\" TEXT," + // 3: inviteId
                "\"ROOM_NUM\" INTEGER NOT NULL," + // 4: roomNum
                "\"SENDER\" TEXT," + // 5: sender
                "\"USER_TYPE\" INTEGER NOT NULL," + // 6: userType
                "\"LONGITUDE\" TEXT," + // 7: longitude
                "\"LATOTIDE\" TEXT," + // 8: latotide
                "\"USER_ID\" TEXT );"); // 9: userId

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAMILY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FamilyEntity entity) {
        // Resetting bindings first is what lets null strings be skipped below without leaking
        // values from a previous bind.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String familyName = entity.getFamilyName();
        if (familyName != null) {
            stmt.bindString(2, familyName);
        }
        // The primitive is widened to long and always bound, so a default 0 is stored as 0, never
        // NULL.
        stmt.bindLong(3, entity.getFlag());

        String inviteId = entity.getInviteId();
        if (inviteId != null) {
            stmt.bindString(4, inviteId);
        }
        // The bind indices follow ordinal plus one: RoomNum is ordinal 4, so it binds to parameter
        // 5.
        stmt.bindLong(5, entity.getRoomNum());

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, sender);
        }
        stmt.bindLong(7, entity.getUserType());

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(8, longitude);
        }

        String latotide = entity.getLatotide();
        if (latotide != null) {
            stmt.bindString(9, latotide);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(10, userId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FamilyEntity entity) {
        // This has the same sequence as the DatabaseStatement overload; any column added or
        // reordered must change both.
        stmt.clearBindings();


        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String familyName = entity.getFamilyName();
        if (familyName != null) {
            stmt.bindString(2, familyName);
        }
        stmt.bindLong(3, entity.getFlag());

        String inviteId = entity.getInviteId();
        if (inviteId != null) {
            stmt.bindString(4, inviteId);
        }
        stmt.bindLong(5, entity.getRoomNum());

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, sender);
        }
        stmt.bindLong(7, entity.getUserType());

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(8, longitude);
        }

        String latotide = entity.getLatotide();
        if (latotide != null) {
            stmt.bindString(9, latotide);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(10, userId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public FamilyEntity readEntity(Cursor cursor, int offset) {
        FamilyEntity entity = new FamilyEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FamilyEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFamilyName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Setters run in ordinal order, but each one reads its own offset, so the order of these
        // calls does not affect the result.
        entity.setFlag(cursor.getInt(offset + 2));
        entity.setInviteId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRoomNum(cursor.getInt(offset + 4));
        entity.setSender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserType(cursor.getInt(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLatotide(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    @Override
    protected final String updateKeyAfterInsert(FamilyEntity entity, long rowId) {
        // The rowId is discarded, and the key stays the text id the entity already carries.
        return entity.getId();
    }

    @Override
    public String getKey(FamilyEntity entity) {
        // Returns null for a null entity; otherwise it returns the id, which can itself be null
        // before assignment.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FamilyEntity entity) {
        // The entity counts as keyed only when its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
