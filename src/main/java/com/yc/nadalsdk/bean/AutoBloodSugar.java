/*
 * Wraps one on/off flag; the one-argument constructor sets it directly, while the no-argument
 * constructor leaves it false.
 */
package com.yc.nadalsdk.bean;

public class AutoBloodSugar {
    private boolean enable;

    public AutoBloodSugar(boolean enable) {
        this.enable = enable;
    }

    public AutoBloodSugar() {
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
