/*
 * Wraps one int fixed at construction; with no setter, changing it needs a new instance.
 */
package com.yc.nadalsdk.bean;

public class LanguageFollowsAppSwitch {
    private int state;

    public LanguageFollowsAppSwitch(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
