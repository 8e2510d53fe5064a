/*
 * Carries one enable flag fixed at construction; there is no setter to change it afterwards.
 */
package com.yc.nadalsdk.bean;

public class FindMyPhoneNotify {
    private boolean enable;

    public FindMyPhoneNotify(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }
}
