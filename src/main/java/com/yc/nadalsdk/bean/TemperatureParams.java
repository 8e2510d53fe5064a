/*
 * Mutable settings bag with three switches and their values: an alert switch with low and high
 * float thresholds, a scheduled-test switch with start and end ints, and an auto-test switch with
 * an interval.
 */
package com.yc.nadalsdk.bean;

public class TemperatureParams {
    /**
     * Boolean fields default to false and numeric ones to 0, so a fresh instance has every switch
     * false and every number 0.
     */
    private boolean temperatureAlertEnable;
    /**
     * No check keeps lowTemperatureValue below highTemperatureValue; a caller passing 38.5 and
     * 35.0 gets both stored exactly as given.
     */
    private float lowTemperatureValue;
    private float highTemperatureValue;
    private boolean scheduledTestEnable;
    /**
     * startTime and endTime are independent ints, and no ordering between them is enforced.
     */
    private int startTime;
    private int endTime;
    private boolean autoTestEnable;
    /**
     * Stored as given, so 0 or a negative interval is accepted without complaint.
     */
    private int autoTestInterval;

    public boolean getTemperatureAlertEnable() {
        return temperatureAlertEnable;
    }

    public void setTemperatureAlertEnable(boolean temperatureAlertEnable) {
        this.temperatureAlertEnable = temperatureAlertEnable;
    }

    public float getLowTemperatureValue() {
        return lowTemperatureValue;
    }

    public void setLowTemperatureValue(float lowTemperatureValue) {
        this.lowTemperatureValue = lowTemperatureValue;
    }

    public float getHighTemperatureValue() {
        return highTemperatureValue;
    }

    public void setHighTemperatureValue(float highTemperatureValue) {
        this.highTemperatureValue = highTemperatureValue;
    }

    public boolean getScheduledTestEnable() {
        return scheduledTestEnable;
    }

    public void setScheduledTestEnable(boolean scheduledTestEnable) {
        this.scheduledTestEnable = scheduledTestEnable;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean getAutoTestEnable() {
        return autoTestEnable;
    }

    public void setAutoTestEnable(boolean autoTestEnable) {
        this.autoTestEnable = autoTestEnable;
    }

    public int getAutoTestInterval() {
        return autoTestInterval;
    }

    public void setAutoTestInterval(int autoTestInterval) {
        this.autoTestInterval = autoTestInterval;
    }
}
