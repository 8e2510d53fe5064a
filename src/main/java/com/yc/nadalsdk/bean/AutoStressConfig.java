/*
 * Combines an int interval and an enable flag in one mutable object; they start at 0 and false and
 * are stored without validation.
 */
package com.yc.nadalsdk.bean;

public class AutoStressConfig {
    private int interval;
    private boolean enable;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
