/*
 * Maps TBUser objects to rows of the TBUSER table through greenDAO's AbstractDao with a string
 * primary key. createTable and dropTable manage the schema. bindValues writes an entity into a
 * statement by 1-based parameter index. readKey and the readEntity methods rebuild keys and
 * entities from a cursor by 0-based column offset. Column order is shared by Properties, the
 * CREATE TABLE text, both bindValues overloads and both readEntity methods, so a change to one
 * needs the same change in all. Nested objects pass through the two TBUser JSON converters held as
 * fields.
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
 * DAO for table "TBUSER".
*/
public class TBUserDao extends AbstractDao<TBUser, String> {

    /**
     * Table name; the SQL strings in createTable and dropTable spell it out literally, so renaming
     * needs all three changed.
     */
    public static final String TABLENAME = "TBUSER";

    /**
     * Properties of entity TBUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal equals the cursor offset used in readEntity and is one less than the
         * bind index, for example Admin is ordinal 11, bound at 12 and read at offset+11.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Brand = new Property(2, String.class, "brand", false, "BRAND");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property RefreshToken = new Property(4, String.class, "refreshToken", false, "REFRESH_TOKEN");
        /**
         * Typed String although the entity field is RegistryAreaInfo, because the column holds the
         * converter's JSON text; queries against it compare that text.
         */
        public final static Property RegistryAreaInfo = new Property(5, String.class, "registryAreaInfo", false, "REGISTRY_AREA_INFO");
        public final static Property CompanyId = new Property(6, String.class, "companyId", false, "COMPANY_ID");
        public final static Property Phone = new Property(7, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property AppUserInfo = new Property(9, String.class, "appUserInfo", false, "APP_USER_INFO");
        public final static Property Country = new Property(10, String.class, "country", false, "COUNTRY");
        public final static Property Admin = new Property(11, boolean.class, "admin", false, "ADMIN");
        public final static Property LoginMode = new Property(12, int.class, "loginMode", false, "LOGIN_MODE");
        public final static Property RegisterType = new Property(13, int.class, "registerType", false, "REGISTER_TYPE");
        public final static Property UserType = new Property(14, Integer.class, "userType", false, "USER_TYPE");
        public final static Property LoginAccountType = new Property(15, int.class, "loginAccountType", false, "LOGIN_ACCOUNT_TYPE");
        public final static Property City = new Property(16, int.class, "city", false, "CITY");
        public final static Property Province = new Property(17, int.class, "province", false, "PROVINCE");
        public final static Property Prefecture = new Property(18, int.class, "prefecture", false, "PREFECTURE");
        public final static Property Idc = new Property(19, int.class, "idc", false, "IDC");
        public final static Property Ip = new Property(20, String.class, "ip", false, "IP");
        public final static Property Os = new Property(21, String.class, "os", false, "OS");
    }

    /**
     * One converter instance per DAO, reused for every row bound or read; each conversion call
     * still creates its own Gson.
     */
    private final TBUser.RegistryAreaInfoConverter registryAreaInfoConverter = new TBUser.RegistryAreaInfoConverter();
    private final TBUser.AppUserInfoConverter appUserInfoConverter = new TBUser.AppUserInfoConverter();

    /**
     * Config-only constructor, with no session attached.
     */
    public TBUserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning DaoSession to AbstractDao along with the config.
     */
    public TBUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and object fields nullable ones, matching which
        // values bindValues may leave unbound; USER_TYPE is nullable because userType is an
        // Integer.
        db.execSQL("CREATE TABLE " + constraint + "\"TBUSER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: userId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"BRAND\" TEXT," + // 2: brand
                "\"TOKEN\" TEXT," + // 3: token
                "\"REFRESH_TOKEN\" TEXT," + // 4: refreshToken
                "\"REGISTRY_AREA_INFO\" TEXT," + // 5: registryAreaInfo
                "\"COMPANY_ID\" TEXT," + // 6: companyId
                "\"PHONE\" TEXT," + // 7: phone
                "\"EMAIL\" TEXT," + // 8: email
                "\"APP_USER_INFO\" TEXT," + // 9: appUserInfo
                "\"COUNTRY\" TEXT," + // 10: country
                "\"ADMIN\" INTEGER NOT NULL," + // 11: admin
                "\"LOGIN_MODE\" INTEGER NOT NULL," + // 12: loginMode
                "\"REGISTER_TYPE\" INTEGER NOT NULL," + // 13: registerType
                "\"USER_TYPE\" INTEGER," + // 14: userType
                "\"LOGIN_ACCOUNT_TYPE\" INTEGER NOT NULL," + // 15: loginAccountType
                "\"CITY\" INTEGER NOT NULL," + // 16: city
                "\"PROVINCE\" INTEGER NOT NULL," + // 17: province
                "\"PREFECTURE\" INTEGER NOT NULL," + // 18: prefecture
                "\"IDC\" INTEGER NOT NULL," + // 19: idc
                "\"IP\" TEXT," + // 20: ip
                "\"OS\" TEXT );"); // 21: os

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBUser entity) {
        // Clearing first matters because a statement can be reused: any nullable field skipped by
        // the checks below must end up NULL, not keep the value bound for the previous entity.
        stmt.clearBindings();


        String userId = entity.getUserId();
        if (userId != null) {
            // Bind indices are 1-based, so userId at property ordinal 0 goes to index 1.
            stmt.bindString(1, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }

        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(5, refreshToken);
        }

        RegistryAreaInfo registryAreaInfo = entity.getRegistryAreaInfo();
        if (registryAreaInfo != null) {
            // Nested objects go in as the converter's JSON text; a null object is skipped and so
            // stays NULL after clearBindings.
            stmt.bindString(6, registryAreaInfoConverter.convertToDatabaseValue(registryAreaInfo));
        }

        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(7, companyId);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }

        AppUserInfo appUserInfo = entity.getAppUserInfo();
        if (appUserInfo != null) {
            // appUserInfo is handled like registryAreaInfo, with index 10 matching ordinal 9.
            stmt.bindString(10, appUserInfoConverter.convertToDatabaseValue(appUserInfo));
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(11, country);
        }
        // SQLite has no boolean type, so admin is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(12, entity.getAdmin() ? 1L: 0L);
        stmt.bindLong(13, entity.getLoginMode());
        stmt.bindLong(14, entity.getRegisterType());

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(15, userType);
        }
        stmt.bindLong(16, entity.getLoginAccountType());
        stmt.bindLong(17, entity.getCity());
        stmt.bindLong(18, entity.getProvince());
        stmt.bindLong(19, entity.getPrefecture());
        stmt.bindLong(20, entity.getIdc());

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(21, ip);
        }

        String os = entity.getOs();
        if (os != null) {
            // os is the last of 22 parameters, matching the 22 columns declared in createTable.
            stmt.bindString(22, os);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the two
     * must stay identical in index and order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TBUser entity) {
        stmt.clearBindings();


        // Indices and the skip-when-null rule match the other overload, from 1 for userId through
        // 22 for os.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }

        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(5, refreshToken);
        }

        RegistryAreaInfo registryAreaInfo = entity.getRegistryAreaInfo();
        if (registryAreaInfo != null) {
            stmt.bindString(6, registryAreaInfoConverter.convertToDatabaseValue(registryAreaInfo));
        }

        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(7, companyId);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(8, phone);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }

        AppUserInfo appUserInfo = entity.getAppUserInfo();
        if (appUserInfo != null) {
            stmt.bindString(10, appUserInfoConverter.convertToDatabaseValue(appUserInfo));
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(11, country);
        }
        // Same 1/0 encoding for admin as in the other overload.
        stmt.bindLong(12, entity.getAdmin() ? 1L: 0L);
        stmt.bindLong(13, entity.getLoginMode());
        stmt.bindLong(14, entity.getRegisterType());

        Integer userType = entity.getUserType();
        if (userType != null) {
            stmt.bindLong(15, userType);
        }
        stmt.bindLong(16, entity.getLoginAccountType());
        stmt.bindLong(17, entity.getCity());
        stmt.bindLong(18, entity.getProvince());
        stmt.bindLong(19, entity.getPrefecture());
        stmt.bindLong(20, entity.getIdc());

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(21, ip);
        }

        String os = entity.getOs();
        if (os != null) {
            stmt.bindString(22, os);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the USER_ID column at the given offset; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TBUser readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so offset+5 is
        // REGISTRY_AREA_INFO; arguments follow the TBUser constructor order, and primitive columns
        // are read without a NULL check because the schema declares them NOT NULL.
        TBUser entity = new TBUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : registryAreaInfoConverter.convertToEntityProperty(cursor.getString(offset + 5)),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : appUserInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getShort(offset + 11) != 0,
            cursor.getInt(offset + 12),
            cursor.getInt(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14),
            cursor.getInt(offset + 15),
            cursor.getInt(offset + 16),
            cursor.getInt(offset + 17),
            cursor.getInt(offset + 18),
            cursor.getInt(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21)
        );
        return entity;
    }

    /**
     * Refills an existing TBUser in place through its setters, using the same offsets as the
     * constructor form, so both readers must change together.
     */
    @Override
    public void readEntity(Cursor cursor, TBUser entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBrand(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRefreshToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRegistryAreaInfo(cursor.isNull(offset + 5) ? null : registryAreaInfoConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setCompanyId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppUserInfo(cursor.isNull(offset + 9) ? null : appUserInfoConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setCountry(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any nonzero ADMIN value reads back as true, mirroring the 1/0 written by bindValues.
        entity.setAdmin(cursor.getShort(offset + 11) != 0);
        entity.setLoginMode(cursor.getInt(offset + 12));
        entity.setRegisterType(cursor.getInt(offset + 13));
        // USER_TYPE is the one INTEGER column checked for NULL, because userType is a boxed
        // Integer; a NULL gives null rather than 0.
        entity.setUserType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLoginAccountType(cursor.getInt(offset + 15));
        entity.setCity(cursor.getInt(offset + 16));
        entity.setProvince(cursor.getInt(offset + 17));
        entity.setPrefecture(cursor.getInt(offset + 18));
        entity.setIdc(cursor.getInt(offset + 19));
        entity.setIp(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOs(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }

    /**
     * rowId is ignored: the key is the string userId already set on the entity, not SQLite's
     * internal row id.
     */
    @Override
    protected final String updateKeyAfterInsert(TBUser entity, long rowId) {
        return entity.getUserId();
    }

    @Override
    public String getKey(TBUser entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBUser entity) {
        // Unlike getKey, this dereferences entity, so it must not be null; an entity with a null
        // userId counts as having no key.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks TBUser rows as updatable through this DAO.
        return true;
    }

}
