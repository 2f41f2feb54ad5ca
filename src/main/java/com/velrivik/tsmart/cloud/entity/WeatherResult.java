/*
 * One entry of WeatherEntity's result list. It holds the current conditions and an update time;
 * the time is raw text and is never parsed here.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 天气查询结果
 */
public class WeatherResult {

    private WeatherNow now;
    private String last_update;

    public WeatherResult() {
    }

    public WeatherNow getNow() {
        return now;
    }

    public void setNow(WeatherNow now) {
        this.now = now;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

}
