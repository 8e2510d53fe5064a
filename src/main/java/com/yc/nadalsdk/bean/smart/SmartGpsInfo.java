/*
 * Mutable longitude and latitude pair held as doubles; neither setter checks ranges, so any
 * double, including NaN, is stored.
 */
package com.yc.nadalsdk.bean.smart;

public class SmartGpsInfo {
    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
