/*
 * Immutable wrapper for a single int state set at construction.
 */
package com.yc.nadalsdk.bean;

public class TimeFollowsAppSwitch {
    private int state;

    public TimeFollowsAppSwitch(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
