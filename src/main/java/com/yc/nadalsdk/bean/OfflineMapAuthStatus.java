/*
 * Wraps one int state. The no-argument constructor leaves it 0, and there is no setter to change
 * it afterwards.
 */
package com.yc.nadalsdk.bean;

public class OfflineMapAuthStatus {
    private int state;

    public OfflineMapAuthStatus(int state) {
        this.state = state;
    }

    public OfflineMapAuthStatus() {
    }

    public int getState() {
        return state;
    }
}
