/*
 * Holds an int ability value and an enable flag, which start at 0 and false.
 */
package com.yc.nadalsdk.bean;

public class MenstrualNotify {
    private int notifyAbility;
    private boolean enable;

    public int getNotifyAbility() {
        return notifyAbility;
    }

    public void setNotifyAbility(int notifyAbility) {
        this.notifyAbility = notifyAbility;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
