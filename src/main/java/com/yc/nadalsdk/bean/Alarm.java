/*
 * Mutable record of one alarm: index, cycle, enable flag, hour, minute, name and sound mode.
 * Setters store values as given, so hour and minute ranges are not checked here, and the class
 * gives no meaning to the cycle or sound mode codes. A fresh instance reads as disabled, with 0
 * for every int and a null name.
 */
package com.yc.nadalsdk.bean;

public class Alarm {
    private int index;
    private int cycle;
    private boolean enable;
    private int hour;
    private int minute;
    private String name;
    private int soundMode;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSoundMode() {
        return soundMode;
    }

    public void setSoundMode(int soundMode) {
        this.soundMode = soundMode;
    }
}
