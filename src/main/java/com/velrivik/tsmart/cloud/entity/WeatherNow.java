/*
 * Current-conditions record nested under WeatherResult. Every value, temperature and humidity
 * included, is kept as a String, so callers must parse the numbers themselves and cope with null
 * or non-numeric text.
 */
package com.velrivik.tsmart.cloud.entity;


/**
 * 实况天气
 */
public class WeatherNow {

    /** 天气现象代码 */
    private String code;
    /**
     * Readable description that goes with the code above.
     */
    private String text;
    private String temperature;
    private String humidity;

    public WeatherNow() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

}
