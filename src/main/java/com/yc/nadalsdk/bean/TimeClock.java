/*
 * Mutable holder for a clock value made of an int seconds count, an int time zone and an int
 * minute offset, with plain getters and setters.
 */
package com.yc.nadalsdk.bean;

public class TimeClock {
    private int timeSeconds;
    private int timeZone;
    /**
     * Kept separate from timeZone; nothing in this class combines the two.
     */
    private int minuteOffset;

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public void setTimeSeconds(int timeSeconds) {
        this.timeSeconds = timeSeconds;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getMinuteOffset() {
        return minuteOffset;
    }

    public void setMinuteOffset(int minuteOffset) {
        this.minuteOffset = minuteOffset;
    }
}
