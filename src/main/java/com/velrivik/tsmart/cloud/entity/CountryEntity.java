/*
 * Country or region row stored by greenDAO with a string primary key, holding a display name and a
 * code; unlike AdEntity it is not Parcelable, so it cannot go into an Intent directly.
 */
package com.velrivik.tsmart.cloud.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 国家/地区
 */
@Entity
public class CountryEntity {

    @Id
    private String id;
    private String countryName;
    private String countryCode;

    /**
     * Sets all three fields in one call; the no-arg constructor leaves them null.
     */
    public CountryEntity(String id, String countryName, String countryCode) {
        this.id = id;
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    public CountryEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

}
