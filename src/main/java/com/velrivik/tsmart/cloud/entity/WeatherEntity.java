/*
 * Top-level holder for a weather response: a list of WeatherResult entries that is null until set,
 * with no size or order checks.
 */
package com.velrivik.tsmart.cloud.entity;

import java.util.List;

/**
 * 家庭所在地天气
 */
public class WeatherEntity {

    private List<WeatherResult> results;

    public WeatherEntity() {
    }

    public List<WeatherResult> getResults() {
        return results;
    }

    public void setResults(List<WeatherResult> results) {
        this.results = results;
    }

}
