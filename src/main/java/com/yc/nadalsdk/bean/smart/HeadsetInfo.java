/*
 * Holds two headset settings, a sound mode and a brightness level, as plain ints with no range
 * checks.
 */
package com.yc.nadalsdk.bean.smart;

public class HeadsetInfo {
    private int soundMode;
    private int brightnessLevel;

    public int getSoundMode() {
        return soundMode;
    }

    public int getBrightnessLevel() {
        return brightnessLevel;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }
}
