/*
 * Logged-in user contract covering ids, tokens, contact details, region, and a profile through
 * IAppUserInfo. Login mode, register, user and account types, and location fields are plain
 * integer codes.
 */
package com.velrivik.tsmart.interfaces;

public interface ITBUser {

    String getUserId();

    String getUserName();

    String getBrand();

    String getToken();

    String getRefreshToken();

    IRegistryAreaInfo getRegistryAreaInfo();

    String getCompanyId();

    String getPhone();

    String getEmail();

    IAppUserInfo getAppUserInfo();

    String getCountry();

    boolean isAdmin();

    int getLoginMode();

    int getRegisterType();

    int getUserType();

    int getLoginAccountType();

    int getCity();

    int getProvince();

    int getPrefecture();

    int getIdc();

    String getIp();

    String getOs();
}
