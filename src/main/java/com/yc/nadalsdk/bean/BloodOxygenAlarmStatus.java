/*
 * Describes one blood-oxygen alarm: its kind, low or high as given by the two constants, and the
 * current oxygen reading. Values come from the two-argument constructor or from setters after the
 * empty constructor.
 */
package com.yc.nadalsdk.bean;

public class BloodOxygenAlarmStatus {
    /**
     *低血氧
     */
    public static final int LOW_BLOOD_OXYGEN = 0;
    /**
     *高血氧
     */
    public static final int HIGH_BLOOD_OXYGEN = 1;

    /**
     * 血氧报警状态，0：低血氧，1：高血氧
     */
    private int alarmStatus;

    /**
     * 当前血氧值
     */
    private int currentBloodOxygen;

    /**
     * Leaves both fields at 0, which reads as LOW_BLOOD_OXYGEN with a reading of 0 until setters
     * run.
     */
    public BloodOxygenAlarmStatus() {
    }

    public BloodOxygenAlarmStatus(int alarmStatus, int currentBloodOxygen) {
        this.alarmStatus = alarmStatus;
        this.currentBloodOxygen = currentBloodOxygen;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public int getCurrentBloodOxygen() {
        return currentBloodOxygen;
    }

    /**
     * No range check is made, so values other than 0 and 1 are stored as given.
     */
    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public void setCurrentBloodOxygen(int currentBloodOxygen) {
        this.currentBloodOxygen = currentBloodOxygen;
    }
}
