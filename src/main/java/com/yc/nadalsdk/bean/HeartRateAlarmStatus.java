/*
 * Holds enable and limit as ints set once in the constructor; enable is an int code here, not a
 * boolean.
 */
package com.yc.nadalsdk.bean;

public class HeartRateAlarmStatus {
    private int enable;
    private int limit;

    public HeartRateAlarmStatus(int enable, int limit) {
        this.enable = enable;
        this.limit = limit;
    }

    public int getEnable() {
        return enable;
    }

    public int getLimit() {
        return limit;
    }
}
