/*
 * Holds six independent on/off flags that choose which items a morning news notification includes.
 * Each flag has its own getter and setter, and no flag affects another. Every flag starts false,
 * so a new instance has all items disabled until the matching setters are called. Primitive
 * booleans are used, so a flag can never be null or left undefined.
 */
package com.yc.nadalsdk.bean;

/**
 * 晨间资讯内容通知消息开关
 */
public class MorningNewsContentSwitch {
    /**
     * 电池状态
     */
    private boolean batteryEnable;
    /**
     * 生理期
     */
    private boolean menstrualEnable;
    /**
     * 日曆
     */
    private boolean scheduleEnable;
    /**
     * 睡眠信息
     */
    private boolean sleepEnable;
    /**
     * 步数
     */
    private boolean stepEnable;
    /**
     * 昨日活动
     */
    private boolean yesterdayActivityEnable;

    /**
     * Returns false unless setBatteryEnable(true) has been called.
     */
    public boolean getBatteryEnable() {
        return batteryEnable;
    }

    public boolean getMenstrualEnable() {
        return menstrualEnable;
    }

    public boolean getScheduleEnable() {
        return scheduleEnable;
    }

    public boolean getSleepEnable() {
        return sleepEnable;
    }

    public boolean getStepEnable() {
        return stepEnable;
    }

    public boolean getYesterdayActivityEnable() {
        return yesterdayActivityEnable;
    }

    public void setBatteryEnable(boolean batteryEnable) {
        this.batteryEnable = batteryEnable;
    }

    public void setMenstrualEnable(boolean menstrualEnable) {
        this.menstrualEnable = menstrualEnable;
    }

    /**
     * Controls the calendar item; it has no link to the other flags.
     */
    public void setScheduleEnable(boolean scheduleEnable) {
        this.scheduleEnable = scheduleEnable;
    }

    public void setSleepEnable(boolean sleepEnable) {
        this.sleepEnable = sleepEnable;
    }

    public void setStepEnable(boolean stepEnable) {
        this.stepEnable = stepEnable;
    }

    public void setYesterdayActivityEnable(boolean yesterdayActivityEnable) {
        this.yesterdayActivityEnable = yesterdayActivityEnable;
    }
}
