/*
 * Mutable reminder setting with an enable flag plus hour and minute ints, which default to false,
 * 0 and 0. No range check is made, so hour 25 or minute 70 is stored as given.
 */
package com.yc.nadalsdk.bean.aiplan;

public class AITrainPlanReminderTime {
    private boolean enable;
    private int reminderHour;
    private int reminderMinute;

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getReminderHour() {
        return reminderHour;
    }

    public void setReminderHour(int reminderHour) {
        this.reminderHour = reminderHour;
    }

    public int getReminderMinute() {
        return reminderMinute;
    }

    public void setReminderMinute(int reminderMinute) {
        this.reminderMinute = reminderMinute;
    }
}
