/*
 * Wraps one enable flag; the one-argument constructor sets it, and the no-argument constructor
 * leaves it false for a later setEnable.
 */
package com.yc.nadalsdk.bean;

public class ContinuousHeartRate {
    private boolean enable;

    public ContinuousHeartRate(boolean enable) {
        this.enable = enable;
    }

    public ContinuousHeartRate() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
