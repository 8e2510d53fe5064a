/*
 * The int active state is set once in the constructor and can only be read afterwards, since no
 * setter exists.
 */
package com.yc.nadalsdk.bean;

public class DeviceActiveInfo {
    private int activeState;

    public DeviceActiveInfo(int activeState) {
        this.activeState = activeState;
    }

    public int getActiveState() {
        return activeState;
    }
}
