package com.yc.nadalsdk.bean;

/**
 * Holds a start and an end int. Nothing checks that startTime is at most endTime, and both start
 * at 0.
 */
public class StressFileRequest {
    private int startTime;
    private int endTime;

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
}
