/*
 * Snapshot of battery state as plain mutable fields: percents, status, otherPercents, three int
 * time values about charging, and a low-battery alert flag. The class only stores what callers
 * set. It does not compute charge levels, check a 0 to 100 range or interpret the status code, so
 * all of that is decided wherever instances are filled or read.
 */
package com.yc.nadalsdk.bean;

public class BatteryInfo {
    private int percents;
    private int status;
    private int otherPercents;
    /**
     * The three charging times are ints with no unit or epoch fixed here, so the code that fills
     * them and the code that reads them must agree on one meaning.
     */
    private int lastFullChargedTime;
    private int lastChargedDurationTime;
    private int lastChargedTime;
    private boolean lowBatteryAlert;

    public int getPercents() {
        return percents;
    }

    public void setPercents(int percents) {
        this.percents = percents;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOtherPercents() {
        return otherPercents;
    }

    public void setOtherPercents(int otherPercents) {
        this.otherPercents = otherPercents;
    }

    public int getLastFullChargedTime() {
        return lastFullChargedTime;
    }

    public void setLastFullChargedTime(int lastFullChargedTime) {
        this.lastFullChargedTime = lastFullChargedTime;
    }

    public int getLastChargedDurationTime() {
        return lastChargedDurationTime;
    }

    public void setLastChargedDurationTime(int lastChargedDurationTime) {
        this.lastChargedDurationTime = lastChargedDurationTime;
    }

    public int getLastChargedTime() {
        return lastChargedTime;
    }

    public void setLastChargedTime(int lastChargedTime) {
        this.lastChargedTime = lastChargedTime;
    }

    public boolean getLowBatteryAlert() {
        return lowBatteryAlert;
    }

    public void setLowBatteryAlert(boolean lowBatteryAlert) {
        this.lowBatteryAlert = lowBatteryAlert;
    }
}
