/*
 * Mutable holder for one int error info type, 0 until set.
 */
package com.yc.nadalsdk.bean;

public class WeatherErrorConfig {
    private int errorInfoType;

    public int getErrorInfoType() {
        return errorInfoType;
    }

    public void setErrorInfoType(int errorInfoType) {
        this.errorInfoType = errorInfoType;
    }
}
