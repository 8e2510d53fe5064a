/*
 * Mutable container for one day's weather snapshot: a city name plus twelve int fields, among them
 * unit, current, highest and lowest temperature, aqi, pm25, direction, level, hum and uv. Callers
 * fill it field by field; no setter validates a value or relates it to another.
 */
package com.yc.nadalsdk.bean;

public class TodayWeatherConfig {
    /**
     * A bare int; the temperature fields are stored as given, with no conversion when unit
     * changes.
     */
    private int unit;
    private int aqi;
    /**
     * The only reference field, null until setCityName runs, while every int field starts at 0.
     */
    private String cityName;
    private int currentTemperature;
    /**
     * No check keeps highest at or above lowest, or currentTemperature between them; highest 18
     * with lowest 25 is stored unchanged.
     */
    private int highest;
    private int lowest;
    /**
     * Holds an int code for which this class defines no mapping.
     */
    private int phenomenon;
    private int pm25;
    /**
     * Stored as a plain int with no conversion, whatever time encoding the caller uses.
     */
    private int publishTime;
    private int direction;
    private int level;
    private int hum;
    private int uv;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public int getHighest() {
        return highest;
    }

    public void setHighest(int highest) {
        this.highest = highest;
    }

    public int getLowest() {
        return lowest;
    }

    public void setLowest(int lowest) {
        this.lowest = lowest;
    }

    public int getPhenomenon() {
        return phenomenon;
    }

    public void setPhenomenon(int phenomenon) {
        this.phenomenon = phenomenon;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(int publishTime) {
        this.publishTime = publishTime;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHum() {
        return hum;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }
}
