/*
 * Holds one int state, 0 until set.
 */
package com.yc.nadalsdk.bean;

public class NaviNotifyState {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
