/*
 * Pairs a district's id and name with a WeatherNow snapshot, as plain data with no logic. now
 * stays null until setNow is called, so readers must check it before use.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 地区天气
 */
public class DistrictWeatherEntity {

    private String districtId;
    private String districtName;
    private WeatherNow now;

    public DistrictWeatherEntity() {
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public WeatherNow getNow() {
        return now;
    }

    public void setNow(WeatherNow now) {
        this.now = now;
    }

}
