/*
 * Holds one int interval and has only the default constructor, so the value starts at 0.
 */
package com.yc.nadalsdk.bean;

public class AutoMoodIntervalInfo {
    private int interval;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
