/*
 * Mutable pair of int codes for date format and time format; the class assigns no meaning to the
 * values and accepts any int.
 */
package com.yc.nadalsdk.bean;

public class TimeDisplay {
    private int dateFormat;
    private int timeFormat;

    public int getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }
}
