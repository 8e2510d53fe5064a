/*
 * Holds a control code and a volume as two independent ints. The volume is stored whatever the
 * control value is, and both start at 0.
 */
package com.yc.nadalsdk.bean;

public class MusicDeviceControl {
    private int control;
    private int volume;

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
