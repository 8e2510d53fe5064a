/*
 * Describes do-not-disturb settings: an all-day flag, a timed flag with a start and end each given
 * as separate hour and minute ints, and flags for closing vibration and message reminders. The
 * class stores these as set. It does not check that hours and minutes are in range, does not
 * reconcile the two mode flags, and does not handle a window that crosses midnight, such as 22:00
 * to 07:00, where the end hour is below the start hour.
 */
package com.yc.nadalsdk.bean;

public class DoNotDisturbInfo {
    private boolean allDayEnable;
    private boolean timingEnable;
    private int fromTimeHour;
    private int fromTimeMinute;
    private int toTimeHour;
    private int toTimeMinute;
    private boolean closeVibration;
    private boolean closeMessageRemind;

    public boolean getAllDayEnable() {
        return allDayEnable;
    }

    public void setAllDayEnable(boolean allDayEnable) {
        this.allDayEnable = allDayEnable;
    }

    public boolean getTimingEnable() {
        return timingEnable;
    }

    public void setTimingEnable(boolean timingEnable) {
        this.timingEnable = timingEnable;
    }

    public int getFromTimeHour() {
        return fromTimeHour;
    }

    public void setFromTimeHour(int fromTimeHour) {
        this.fromTimeHour = fromTimeHour;
    }

    public int getFromTimeMinute() {
        return fromTimeMinute;
    }

    public void setFromTimeMinute(int fromTimeMinute) {
        this.fromTimeMinute = fromTimeMinute;
    }

    public int getToTimeHour() {
        return toTimeHour;
    }

    public void setToTimeHour(int toTimeHour) {
        this.toTimeHour = toTimeHour;
    }

    public int getToTimeMinute() {
        return toTimeMinute;
    }

    public void setToTimeMinute(int toTimeMinute) {
        this.toTimeMinute = toTimeMinute;
    }

    public boolean getCloseVibration() {
        return closeVibration;
    }

    public void setCloseVibration(boolean closeVibration) {
        this.closeVibration = closeVibration;
    }

    public boolean getCloseMessageRemind() {
        return closeMessageRemind;
    }

    public void setCloseMessageRemind(boolean closeMessageRemind) {
        this.closeMessageRemind = closeMessageRemind;
    }
}
