/*
 * Wraps one int interval, set through the constructor or the setter; the no-argument constructor
 * leaves it 0, and no range is checked.
 */
package com.yc.nadalsdk.bean;

public class AutoBloodSugarInterval {
    private int interval;

    public AutoBloodSugarInterval(int interval) {
        this.interval = interval;
    }

    public AutoBloodSugarInterval() {
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
