package com.yc.nadalsdk.bean;

/**
 * Holds one reading: two strings and two ints.
 */
public class StressData {
    /**
     * The two string fields are stored as given and are never derived from time. If time changes,
     * they must be updated separately to stay consistent.
     */
    private String calendarTime;
    private String calendar;
    private int time;
    /**
     * Any int is accepted and stored; the default is 0.
     */
    private int pressureValue;

    public String getCalendarTime() {
        return calendarTime;
    }

    public void setCalendarTime(String calendarTime) {
        this.calendarTime = calendarTime;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getPressureValue() {
        return pressureValue;
    }

    public void setPressureValue(int pressureValue) {
        this.pressureValue = pressureValue;
    }
}
