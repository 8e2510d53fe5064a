/*
 * Mutable screen settings: a brightness int, three enable values kept as ints and a list of
 * Integer brightness values. Each is stored as given with no cross-checks.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class ScreenInfoConfig {
    private int brightness;
    /**
     * The enable values are ints rather than booleans, and nothing limits them to 0 or 1.
     */
    private int autoBrightnessEnable;
    /**
     * Null until set and kept by reference. The brightness field is not checked against this list,
     * so a value that is not in the list is still accepted.
     */
    private List<Integer> brightnessList;
    private int touchScreenEnable;
    private int coverOffScreenEnable;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getAutoBrightnessEnable() {
        return autoBrightnessEnable;
    }

    public void setAutoBrightnessEnable(int autoBrightnessEnable) {
        this.autoBrightnessEnable = autoBrightnessEnable;
    }

    public List<Integer> getBrightnessList() {
        return brightnessList;
    }

    public void setBrightnessList(List<Integer> brightnessList) {
        this.brightnessList = brightnessList;
    }

    public int getTouchScreenEnable() {
        return touchScreenEnable;
    }

    public void setTouchScreenEnable(int touchScreenEnable) {
        this.touchScreenEnable = touchScreenEnable;
    }

    public int getCoverOffScreenEnable() {
        return coverOffScreenEnable;
    }

    public void setCoverOffScreenEnable(int coverOffScreenEnable) {
        this.coverOffScreenEnable = coverOffScreenEnable;
    }
}
