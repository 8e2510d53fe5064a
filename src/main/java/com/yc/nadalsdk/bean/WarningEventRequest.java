/*
 * Mutable query parameters holding an int start time, end time and type; no check keeps startTime
 * at or before endTime.
 */
package com.yc.nadalsdk.bean;

public class WarningEventRequest {
    private int startTime;
    private int endTime;
    private int type;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
