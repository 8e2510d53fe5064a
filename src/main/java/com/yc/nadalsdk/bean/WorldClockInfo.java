/*
 * Mutable pair of a city name and a float time zone; the float can hold fractional values such as
 * 5.5.
 */
package com.yc.nadalsdk.bean;

public class WorldClockInfo {
    private String cityName;
    private float timeZone;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        this.timeZone = timeZone;
    }
}
