/*
 * Mutable record of one temperature test: an int state, an int timestamp and a float reading, each
 * set and read independently.
 */
package com.yc.nadalsdk.bean;

public class TemperatureTestResult {
    private int state;
    private int timesStamp;
    private float temperature;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTimesStamp() {
        return timesStamp;
    }

    public void setTimesStamp(int timesStamp) {
        this.timesStamp = timesStamp;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * An unset reading returns 0.0, the same as an explicit zero.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
