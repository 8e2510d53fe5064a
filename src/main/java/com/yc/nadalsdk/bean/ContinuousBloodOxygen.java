/*
 * Holds a single enable flag, which stays false until setEnable(true) is called.
 */
package com.yc.nadalsdk.bean;

public class ContinuousBloodOxygen {
    private boolean enable;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
