/*
 * Wraps one enable flag; the one-argument constructor sets it, and the no-argument constructor
 * leaves it false.
 */
package com.yc.nadalsdk.bean;

public class AutoBp {
    private boolean enable;

    public AutoBp(boolean enable) {
        this.enable = enable;
    }

    public AutoBp() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
