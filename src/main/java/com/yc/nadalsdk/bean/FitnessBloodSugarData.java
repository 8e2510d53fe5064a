/*
 * Holds one exercise-mode blood sugar sample: a float value, a timestamp in seconds, and two
 * preformatted date and time strings.
 */
package com.yc.nadalsdk.bean;

/**
 * 运动模式下血糖实体类
 */
public class FitnessBloodSugarData {
    private float    bloodSugarValue; //血糖值 mmol/L
    private int      time;            //时间戳,精确到秒
    /**
     * These two String fields are package-private, unlike the others, so code in this package can
     * use them without the accessors; both stay null until set.
     */
    String calendarTime;      //当前年月日
    String calendar;          //当前时间

    public float getBloodSugarValue() {
        return bloodSugarValue;
    }

    public String getCalendar() {
        return calendar;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public int getTime() {
        return time;
    }

    public void setBloodSugarValue(float bloodSugarValue) {
        this.bloodSugarValue = bloodSugarValue;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public void setCalendarTime(String calendarTime) {
        this.calendarTime = calendarTime;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
