/*
 * Plain holder of public, nullable user-detail fields; nothing here validates, copies or parcels
 * them.
 */
package com.velrivik.tsmart.cloud.entity;

public class ModifyUserInfo {

    public String userId;
    public String userName;

    public Integer userType;
    public String companyId;
    public Integer country;
    public Integer province;
    public Integer city;
    public Integer idc;
    public String phone;
    public String email;
    public AppUserInfo appUserInfo;

}
