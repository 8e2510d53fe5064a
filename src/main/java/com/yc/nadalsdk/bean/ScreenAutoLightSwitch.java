package com.yc.nadalsdk.bean;

/**
 * Holds two independent ints, a switch type and a switch state, which start at 0.
 */
public class ScreenAutoLightSwitch {
    private int switchType;
    private int switchState;

    public int getSwitchType() {
        return switchType;
    }

    public void setSwitchType(int switchType) {
        this.switchType = switchType;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }
}
