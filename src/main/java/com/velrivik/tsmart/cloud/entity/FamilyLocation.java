/*
 * Carries a family's longitude and latitude as strings, plus a location text. It is plain mutable
 * data with no parsing or validation, so any numeric conversion is left to the caller.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 家庭位置
 */
public class FamilyLocation {

    private String longitude;
    private String latitude;
    private String location;

    public FamilyLocation() {
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
