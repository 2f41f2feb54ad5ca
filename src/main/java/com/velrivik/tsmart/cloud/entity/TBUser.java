/*
 * Logged-in user record persisted by greenDAO under the string key userId and exposed to the rest
 * of the app through the ITBUser interface it implements. Plain fields map to their own columns.
 * registryAreaInfo and appUserInfo are nested objects that the two inner converters turn into JSON
 * text on write and parse back on read. The all-arguments constructor is what TBUserDao.readEntity
 * uses to rebuild a row, so its parameter order must follow the table's column order.
 */
package com.velrivik.tsmart.cloud.entity;

import com.google.gson.Gson;
import com.velrivik.tsmart.interfaces.ITBUser;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 登录用户，保存在本地数据库（只保留一条）
 */
@Entity
public class TBUser implements ITBUser {

    /**
     * userId is the primary key; TBUserDao binds it first and declares its column TEXT PRIMARY KEY
     * NOT NULL, so each stored user needs a non-null id and there is one row per id.
     */
    @Id
    public String userId;
    public String userName;
    public String brand;
    public String token;
    public String refreshToken;
    /**
     * Held in memory as an object but stored as JSON text by RegistryAreaInfoConverter; the DAO's
     * property for it is typed String.
     */
    @Convert(converter = RegistryAreaInfoConverter.class, columnType = String.class)
    public RegistryAreaInfo registryAreaInfo;
    public String companyId;
    public String phone;
    public String email;
    /**
     * Same treatment as registryAreaInfo, using AppUserInfoConverter.
     */
    @Convert(converter = AppUserInfoConverter.class, columnType = String.class)
    public AppUserInfo appUserInfo;
    public String country;
    public boolean admin;
    /** 1：账号登录 */
    public int loginMode;
    public int registerType;
    /**
     * Boxed so the column can hold NULL; the DAO reads a NULL USER_TYPE back as a null value here.
     */
    public Integer userType;
    public int loginAccountType;
    public int city;
    public int province;
    public int prefecture;
    public int idc;
    public String ip;
    public String os;

    /**
     * Parameter order matches the column order that TBUserDao.readEntity reads, from userId at
     * offset 0 to os at offset 21; reordering parameters without changing the DAO would silently
     * swap same-typed fields such as token and refreshToken.
     */
    public TBUser(String userId, String userName, String brand, String token, String refreshToken,
            RegistryAreaInfo registryAreaInfo, String companyId, String phone, String email,
            AppUserInfo appUserInfo, String country, boolean admin, int loginMode, int registerType,
            Integer userType, int loginAccountType, int city, int province, int prefecture, int idc,
            String ip, String os) {
        this.userId = userId;
        this.userName = userName;
        this.brand = brand;
        this.token = token;
        this.refreshToken = refreshToken;
        this.registryAreaInfo = registryAreaInfo;
        this.companyId = companyId;
        this.phone = phone;
        this.email = email;
        this.appUserInfo = appUserInfo;
        this.country = country;
        this.admin = admin;
        this.loginMode = loginMode;
        this.registerType = registerType;
        this.userType = userType;
        this.loginAccountType = loginAccountType;
        this.city = city;
        this.province = province;
        this.prefecture = prefecture;
        this.idc = idc;
        this.ip = ip;
        this.os = os;
    }

    public TBUser() {
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public RegistryAreaInfo getRegistryAreaInfo() {
        return registryAreaInfo;
    }

    public void setRegistryAreaInfo(RegistryAreaInfo registryAreaInfo) {
        this.registryAreaInfo = registryAreaInfo;
    }

    @Override
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public AppUserInfo getAppUserInfo() {
        return appUserInfo;
    }

    public void setAppUserInfo(AppUserInfo appUserInfo) {
        this.appUserInfo = appUserInfo;
    }

    @Override
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean isAdmin() {
        return admin;
    }

    /**
     * Returns the same value as isAdmin; TBUserDao calls this form when binding the ADMIN column.
     */
    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    @Override
    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    @Override
    public int getUserType() {
        // Maps a null userType to 0, so callers through ITBUser always get a plain int; for
        // example, a row with NULL USER_TYPE reports 0 here.
        return userType == null ? 0 : userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Override
    public int getLoginAccountType() {
        return loginAccountType;
    }

    public void setLoginAccountType(int loginAccountType) {
        this.loginAccountType = loginAccountType;
    }

    @Override
    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    @Override
    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    @Override
    public int getPrefecture() {
        return prefecture;
    }

    public void setPrefecture(int prefecture) {
        this.prefecture = prefecture;
    }

    @Override
    public int getIdc() {
        return idc;
    }

    public void setIdc(int idc) {
        this.idc = idc;
    }

    @Override
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /** 用户资料以 JSON 存入数据库 */
    public static class AppUserInfoConverter implements PropertyConverter<AppUserInfo, String> {
        @Override
        public AppUserInfo convertToEntityProperty(String databaseValue) {
            // Gson maps the JSON object onto AppUserInfo fields; a null column value gives a null
            // field rather than an empty object.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, AppUserInfo.class);
        }

        @Override
        public String convertToDatabaseValue(AppUserInfo entityProperty) {
            // Null stays null, so the column is left as SQL NULL; otherwise the whole object is
            // serialized on each save.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }

    /** 注册地区以 JSON 存入数据库 */
    public static class RegistryAreaInfoConverter implements PropertyConverter<RegistryAreaInfo, String> {
        @Override
        public RegistryAreaInfo convertToEntityProperty(String databaseValue) {
            // Same JSON mapping for RegistryAreaInfo; null in, null out.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, RegistryAreaInfo.class);
        }

        @Override
        public String convertToDatabaseValue(RegistryAreaInfo entityProperty) {
            // Serializes the whole area object on each save; null gives null.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}
